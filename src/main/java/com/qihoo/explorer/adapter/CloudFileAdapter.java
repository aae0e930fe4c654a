/*
 * Binds a list of YunFileItem cloud entries to list rows or grid rows, with the current
 * FileShowStyle choosing the row type for every position. Each bind sets the name, a folder or
 * file-type icon, the select or download icon and, for image files with a thumb URL, an image
 * requested from thumbLoader. When that request returns nothing at once, the URL and thumb name
 * are stored by position in listThumbTasks or gridThumbTasks. ListThumbCallback, GridThumbCallback
 * and flushPendingThumbs later find the row by its "icon" + url + position tag, set the picture
 * and remove the entry. The fragment supplies the list and grid views, the selection state and the
 * item click handling.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CloudFileAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Package-visible so the click listeners can pass the list to the fragment; setItems and
     * clearItems change its contents in place.
     */
    List<YunFileItem> items = new ArrayList<YunFileItem>();

    BrowseCloudFragment fragment;

    public AsyncImageLoader thumbLoader;

    /**
     * Pending list-row thumbnails keyed by position, each holding {thumb URL, thumb name}.
     */
    HashMap<Integer, String[]> listThumbTasks = new HashMap<Integer, String[]>();

    /**
     * Pending grid-row thumbnails in the same form; the list and grid sets are kept apart because
     * their tags are searched in different views.
     */
    HashMap<Integer, String[]> gridThumbTasks = new HashMap<Integer, String[]>();

    public CloudFileAdapter(final Context context, BrowseCloudFragment fragment) {
        super();

        this.context = context;

        this.fragment = fragment;

        inflater = LayoutInflater.from(context);

        thumbLoader = new AsyncImageLoader();
    }

    /**
     * Tag for a row's select icon, keyed by the cloud file's name so findSelectIcon can reach it.
     */
    private static String selectKey(String filename) {

        return "selectIcon" + filename;
    }

    /**
     * Tag for a thumbnail view; appending the position gives the same URL bound at two positions
     * two different tags.
     */
    private static String thumbKey(String url, int position) {

        return "icon" + url + position;
    }

    @Override
    public final int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {

        // Returns null for positions outside the list.
        return (position < 0 || position >= getCount()) ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position) {

        return position;
    }

    @Override
    public final boolean isEnabled(int position) {

        return true;
    }

    @Override
    public final int getViewTypeCount() {

        // Two recycling pools, one for list rows and one for grid rows.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {

        // The type depends only on the current show style and not on the position, so at any
        // moment every row has the same type: 0 for list, 1 for grid.
        return FileShowStyle.checkCurShowIsList() ? 0 : 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        if (type == 0) {

            return buildListItem(position, convertView);

        } else {

            return buildGridItem(position, convertView);
        }
    }

    /**
     * Inflates a list row, stores its child views in holder and tags the row with it; the
     * thumbnail starts as the default file icon.
     */
    private View createListItemView(ViewHolder holder) {

        View convertView = inflater.inflate(R.layout.file_item, null);

        holder.thumbView = (ImageView) convertView.findViewById(R.id.icon);

        holder.thumbView.setImageResource(R.drawable.default_fileicon);

        holder.nameText = (TextView) convertView.findViewById(R.id.file_name);

        holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);

        holder.dateText = (TextView) convertView.findViewById(R.id.file_date);

        holder.selectIcon = (ImageView) convertView.findViewById(R.id.file_selected_icon);

        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Grid rows have no size or date text, so those holder fields are not set here.
     */
    private View createGridItemView(ViewHolder holder) {

        View convertView = inflater.inflate(R.layout.dir_grid_item, null);

        holder.thumbView = (ImageView) convertView.findViewById(R.id.icon_img);

        holder.nameText = (TextView) convertView.findViewById(R.id.name_text);

        holder.selectIcon = (ImageView) convertView.findViewById(R.id.file_selected_icon);

        convertView.setTag(holder);

        return convertView;
    }

    private View buildListItem(final int position, View convertView) {

        ViewHolder holder = new ViewHolder(this);

        if (convertView == null) {

            convertView = createListItemView(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if (position >= 0 && position < items.size()) {

            final YunFileItem fi = items.get(position);

            YunFile yunFile = fi.getYunFile();

            String fileName = yunFile.getFname();

            // Tagging the select icon lets findSelectIcon reach this row later by file name.
            holder.selectIcon.setTag(selectKey(yunFile.name));

            // show file select icon
            if (fragment.selectedCountMap.containsKey(yunFile.name)) {

                // A name present in the fragment's selectedCountMap shows the download status icon
                // with clicks removed. Otherwise the icon is hidden while selecting-and-pasting,
                // or it shows the selection state with a click listener.
                holder.selectIcon.setImageResource(R.drawable.status_download);
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setOnClickListener(null);

            } else if (BrowseCloudFragment.isSelectingAndPasting()) {

                holder.selectIcon.setVisibility(View.GONE);

            } else {

                holder.selectIcon.setImageResource(fi.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);

                holder.selectIcon.setVisibility(View.VISIBLE);

                // The listener captures this position and row, and each rebind installs a new one.
                holder.selectIcon.setOnClickListener(new ListItemClickListener(this, position, convertView));
            }

            // set file thumbnail
            try {

                // Clearing the tag first keeps a folder or non-image row from still matching an
                // earlier thumbnail key when a late callback searches by tag.
                holder.thumbView.setTag(null);

                // type 1 is a directory
                if (1 == yunFile.type) {

                    holder.sizeText.setVisibility(View.GONE);

                    holder.thumbView.setImageResource(R.drawable.folder);

                } else {

                    holder.sizeText.setText(FileUtils.formatSizeWithDigits(yunFile.count_size, 2));

                    holder.sizeText.setVisibility(View.VISIBLE);

                    // get the file type icon
                    holder.thumbView.setImageBitmap(FileUtils.getFileIcon(fileName));

                    String thumbUrl = null;

                    // get thumbnail image url
                    if (FileUtils.isImageFile(fileName) && !TextUtils.isEmpty(thumbUrl = yunFile.thumb)) {

                        // thumbName is the key that both the loader request and
                        // FileUtils2.loadThumb in the flush methods use for this thumbnail.
                        String thumbName = FileUtils2.buildSuffixedName(fileName, yunFile.file_hash);

                        String key = thumbKey(thumbUrl, position);

                        holder.thumbView.setTag(key);

                        // A drawable returned at once is shown directly. A null result records the
                        // request in listThumbTasks so that ListThumbCallback or
                        // flushPendingThumbs can fill the row later.
                        Drawable drawable = thumbLoader.loadImageWithCallback(thumbUrl,
                                thumbName,
                                position,
                                new ListThumbCallback(this, key, position));

                        if (drawable != null) {

                            holder.thumbView.setImageDrawable(drawable);

                        } else {

                            listThumbTasks.put(position, new String[] {
                                    thumbUrl, thumbName
                            });
                        }
                    }
                }

                holder.nameText.setText(fileName);

                // Multiplying by 1000L does the math in long; a value of 1,500,000,000 would give
                // 1,500,000,000,000, which is beyond the int range.
                holder.dateText.setText(FileUtils.formatDate(yunFile.modify_time * 1000L));

            } catch (Exception e) {
                // Any exception while binding is printed, and the row is returned partly filled.
                e.printStackTrace();
            }

        } else {

            convertView = null;
        }

        return convertView;
    }

    private View buildGridItem(final int position, View convertView) {

        ViewHolder holder = new ViewHolder(this);

        // reuse the view only if it does not hold a list item
        if (convertView == null || (holder = (ViewHolder) convertView.getTag()) == null
                || (holder.sizeText != null && holder.sizeText.getVisibility() == View.VISIBLE)) {

            // Grid rows never set their size text, so a visible one can only come from
            // buildListItem.
            convertView = createGridItemView(holder);
        }

        if (position >= 0 && position < items.size()) {

            final YunFileItem fi = items.get(position);

            YunFile yunFile = fi.getYunFile();

            String fileName = yunFile.getFname();

            // In the grid the select icon starts hidden and is shown only for names in
            // selectedCountMap or while the fragment is selecting without pasting.
            holder.selectIcon.setVisibility(View.GONE);

            if (fragment.selectedCountMap.containsKey(yunFile.name)) {

                holder.selectIcon.setImageResource(R.drawable.status_download);
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setOnClickListener(null);

            } else if (BrowseCloudFragment.isSelecting() && !BrowseCloudFragment.isSelectingAndPasting()) {

                holder.selectIcon.setImageResource(fi.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setOnClickListener(new GridItemClickListener(this, position, convertView));
            }

            // set file thumbnail
            try {

                holder.thumbView.setTag(null);

                // type 1 is a directory
                if (1 == yunFile.type) {

                    holder.thumbView.setImageResource(R.drawable.folder);

                } else {

                    // get the file type icon
                    holder.thumbView.setImageBitmap(FileUtils.getFileIcon(fileName));

                    String thumbUrl = null;

                    // get thumbnail image url
                    if (FileUtils.isImageFile(fileName) && !TextUtils.isEmpty(thumbUrl = yunFile.thumb)) {

                        String thumbName = FileUtils2.buildSuffixedName(fileName, yunFile.file_hash);

                        String key = thumbKey(thumbUrl, position);

                        holder.thumbView.setTag(key);

                        // Uses the same pending-task scheme as list rows, recorded in
                        // gridThumbTasks and answered by GridThumbCallback.
                        Drawable drawable = thumbLoader.loadImageWithCallback(thumbUrl,
                                thumbName,
                                position,
                                new GridThumbCallback(this, key, position));

                        if (drawable != null) {

                            holder.thumbView.setImageDrawable(drawable);

                        } else {

                            gridThumbTasks.put(position, new String[] {
                                    thumbUrl, thumbName
                            });

                        }
                    }
                }

                holder.nameText.setText(fileName);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            convertView = null;
        }

        return convertView;
    }

    /**
     * Looks up a thumbnail view by its tag in the list view or the grid view, as the mode selects.
     */
    private ImageView findThumbView(String url, int position, boolean isListMode) {

        return isListMode ? (ImageView) fragment.listView2.findViewWithTag(thumbKey(url, position))
                : (ImageView) fragment.gridView2.findViewWithTag(thumbKey(url, position));
    }

    private boolean hasPendingThumb(int position, boolean isListMode) {

        return isListMode ? listThumbTasks.containsKey(position) : gridThumbTasks.containsKey(position);
    }

    private String[] getPendingThumb(int position, boolean isListMode) {

        return isListMode ? listThumbTasks.get(position) : gridThumbTasks.get(position);
    }

    private void removePendingThumb(int position, boolean isListMode) {

        if (isListMode) {
            listThumbTasks.remove(position);
        } else {
            gridThumbTasks.remove(position);
        }
    }

    public final List<YunFileItem> getItems() {

        return items;
    }

    public final void clearItems() {

        items.clear();
    }

    /**
     * Copies into the existing list rather than replacing it, so a list obtained from getItems
     * stays current.
     */
    public final void setItems(List<YunFileItem> fileItems) {

        items.clear();
        items.addAll(fileItems);
    }

    /**
     * position must lie within items, or List.get throws. Only the flag changes; no change
     * notification is sent from here.
     */
    public final void deselectItem(int position) {

        YunFileItem item = items.get(position);

        item.setSelected(false);
    }

    public final void deselectAll() {

        for (YunFileItem item : items) {

            item.setSelected(false);
        }

    }

    /** Find index of specified filename */
    public final int indexOfFile(String fileName) {

        // Compares against YunFile.name, the same key used for select-icon tags and
        // selectedCountMap. Returns the first match, or -1 when none matches.
        int pos = 0;

        for (YunFileItem item : items) {

            if (item.getYunFile().name.equals(fileName)) {
                return pos;
            }

            pos++;
        }

        return -1;
    }

    public final ImageView findSelectIcon(String filename) {
        // Searches only the list view, because grid rows never receive this tag.
        ImageView view = (ImageView) fragment.listView2.findViewWithTag(selectKey(filename));
        if (view == null) {
            return null;
        }
        return view;
    }

    /** load all thumbnails of visible image */
    public final void reloadVisibleThumbs() {

        // Hands the loader the visible range widened by one row on each side, then resumes it.
        boolean isListMode = FileShowStyle.checkCurShowIsList();

        int startPosi = getPreloadStart(isListMode);

        int endPosi = getPreloadEnd(isListMode);

        thumbLoader.setVisibleRange(startPosi, endPosi);

        thumbLoader.resume();
    }

    /** pause all thumb tasks */
    public final void pauseThumbLoads() {

        if (thumbLoader != null) {
            thumbLoader.pause();
        }
    }

    /** stop thumb loader */
    public final void clearThumbs() {

        // Stops the loader and drops all pending positions in both modes.
        if (thumbLoader != null) {
            thumbLoader.stop();
        }

        // clear pending thumb tasks
        listThumbTasks.clear();

        gridThumbTasks.clear();
    }

    /** flush all thumbnails of visible image */
    public final void flushPendingThumbs() {

        // For each pending position in the widened visible range, reads the bitmap by thumb name
        // through FileUtils2.loadThumb. The task is removed only when both the bitmap and the
        // tagged view exist; otherwise it stays for a later flush.
        boolean isListMode = FileShowStyle.checkCurShowIsList();

        int startPosi = getPreloadStart(isListMode);

        int endPosi = getPreloadEnd(isListMode);

        for (int i = startPosi; i <= endPosi; i++) {

            boolean pending = false;

            if (isListMode) {

                if (listThumbTasks.containsKey(i)) {
                    pending = true;
                }

            } else {

                if (gridThumbTasks.containsKey(i)) {
                    pending = true;
                }
            }

            if (!pending) {
                continue;
            }

            String[] args = isListMode ? listThumbTasks.get(i) : gridThumbTasks.get(i);

            if (args != null) {

                String url = args[0];

                String name = args[1];

                Bitmap bm = FileUtils2.loadThumb(name);

                if (bm != null) {

                    String key = thumbKey(url, i);

                    ImageView iconImg = isListMode ? (ImageView) fragment.listView2.findViewWithTag(key) : (ImageView) fragment.gridView2.findViewWithTag(key);

                    if (null != iconImg) {

                        iconImg.setImageBitmap(bm);

                        if (isListMode) {
                            listThumbTasks.remove(i);

                        } else {
                            gridThumbTasks.remove(i);
                        }
                    }
                }
            }
        }

    }

    /** load all thumbnails of visible image */
    private void preloadVisibleThumbs() {

        // Does the same as reloadVisibleThumbs: it sets the widened visible range and resumes the
        // loader.
        boolean isListMode = FileShowStyle.checkCurShowIsList();

        int startPosi = getPreloadStart(isListMode);

        int endPosi = getPreloadEnd(isListMode);

        thumbLoader.setVisibleRange(startPosi, endPosi);

        thumbLoader.resume();
    }

    /** load all thumbnails of pending image */
    private void loadPendingThumbs() {

        // Repeats the flushPendingThumbs pass over the widened visible range.
        boolean isListMode = FileShowStyle.checkCurShowIsList();

        int startPosi = getPreloadStart(isListMode);

        int endPosi = getPreloadEnd(isListMode);

        for (int i = startPosi; i <= endPosi; i++) {

            boolean pending = false;

            if (isListMode) {

                if (listThumbTasks.containsKey(i)) {
                    pending = true;
                }

            } else {

                if (gridThumbTasks.containsKey(i)) {
                    pending = true;
                }
            }

            if (!pending) {
                continue;
            }

            String[] args = isListMode ? listThumbTasks.get(i) : gridThumbTasks.get(i);

            if (args != null) {

                String url = args[0];

                String name = args[1];

                Bitmap bm = FileUtils2.loadThumb(name);

                if (bm != null) {

                    ImageView iconImg = isListMode ? (ImageView) fragment.listView2.findViewWithTag(thumbKey(url, i)) : (ImageView) fragment.gridView2
                            .findViewWithTag(thumbKey(url, i));

                    if (null != iconImg) {

                        iconImg.setImageBitmap(bm);

                        if (isListMode) {
                            listThumbTasks.remove(i);

                        } else {
                            gridThumbTasks.remove(i);
                        }
                    }
                }
            }
        }

    }

    private int getPreloadStart(boolean isListMode) {

        int startPosi = isListMode ? fragment.listView2.getFirstVisiblePosition() : fragment.gridView2.getFirstVisiblePosition();

        // Widens the range by one row above, clamped at 0: a first visible position of 0 stays 0,
        // and 5 becomes 4.
        startPosi = Math.max(startPosi - 1, 0);

        return startPosi;
    }

    private int getPreloadEnd(boolean isListMode) {

        int endPosi = isListMode ? fragment.listView2.getLastVisiblePosition() : fragment.gridView2.getLastVisiblePosition();

        // Widens the range by one row below, clamped to the last index. A last visible position of
        // 9 gives 9 with 10 items and 10 with 20 items. An empty adapter gives a negative end, so
        // the range loops run zero times.
        endPosi = Math.min(endPosi + 1, getCount() - 1);

        return endPosi;
    }

}
