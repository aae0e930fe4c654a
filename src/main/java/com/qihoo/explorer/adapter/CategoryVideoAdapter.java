/*
 * Supplies the rows of a video category grid from a list of FileItem objects held in items.
 * loadFiles builds that list from raw paths, and reloadCategory rebuilds it from the category's
 * cached items. Both drop files that no longer exist, paths with a dot-prefixed segment unless
 * hidden files are shown, and empty files while the category filter option is on. getView binds
 * each row to a name, a selection icon, a "new" badge for paths in the category's current path
 * set, and a thumbnail requested from thumbCache. A CategoryVideoThumbCallback later finds that
 * thumbnail view again through the path-plus-position tag set here. Selection flags live on the
 * FileItem objects, and selectItem also adds the path to the shared
 * BrowseBaseFragment.selectedPaths.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.imageloader.ThumbnailLoader;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Category adapter
 */
public final class CategoryVideoAdapter extends FileListAdapter2 {

    public final String TAG = "CategoryVideoAdapter";

    /**
     * Backing list for every adapter query; this class only clears and refills it and never
     * reassigns it, so a list obtained from getItems sees each reload.
     */
    private List<FileItem> items = new ArrayList<FileItem>();

    private LayoutInflater inflater = null;

    /**
     * Thumbnail width and height in pixels; both stay 0 until setItemSize is called.
     */
    private int itemWidth = 0;

    private int itemHeight = 0;

    /**
     * Padding removed from each side of the cell width in setItemSize.
     */
    private int padding = 18;

    private ThumbnailLoader thumbCache;

    public CategoryVideoAdapter(Context context) {

        super(context);

        inflater = LayoutInflater.from(context);

        thumbCache = new ThumbnailLoader();
    }

    /**
     * Derives a 4:3 thumbnail box from cell width p. For p = 300, width = 300 - 36 = 264 and
     * height = 264 * 3 / 4 = 198 with integer division.
     */
    public final void setItemSize(int p) {

        itemWidth = p - padding * 2;

        itemHeight = itemWidth * 3 / 4;
    }

    /**
     * Clears the flag of the first selected item whose absolute path equals that of file; a null
     * file does nothing.
     */
    private void deselectFile(File file) {

        if (file == null) {
            return;
        }

        String path = file.getAbsolutePath();

        for (FileItem item : items) {

            if (item.getSelected() && path.equals(item.getFile().getAbsolutePath())) {
                item.setSelected(false);
                break;
            }
        }
    }

    private void replaceItems(ArrayList<FileItem> newItems) {

        items.clear();
        items.addAll(newItems);
    }

    public final void loadFiles(List<String> paths) {

        // Unless set otherwise, the preferences hide hidden files and keep the empty-file filter
        // on.
        boolean showHidden = CommonPreferences.getInstance().getBoolean("need_to_show_hidden_files", false);

        boolean checkedFiltered = CommonPreferences.getInstance().getBoolean("is_checked_filter_category_option", true);

        ArrayList<FileItem> newItems = new ArrayList<FileItem>();

        for (int i = 0, size = paths.size(); i < size; i++) {

            File f = new File(paths.get(i));

            if (!f.exists()) {
                continue;
            }

            String path = f.getAbsolutePath();

            // Any path segment starting with a dot counts as hidden, so /sdcard/.cache/a.mp4 is
            // skipped even though the file name itself has no leading dot.
            if (!showHidden) {

                // filter the hidden files
                if (path.contains("/.")) {
                    continue;
                }
            }

            // With the filter option on, zero-length files are dropped as well.
            if (checkedFiltered) {

                if (f.length() == 0) {
                    continue;
                }
            }

            newItems.add(new FileItem(f));
        }

        // sort the new items
        BrowseBaseFragment.sortFileItemLists(newItems, new ArrayList<FileItem>());

        // replace the old file items
        replaceItems(newItems);

        items.clear();

        // add file items to the display collection
        items.addAll(newItems);
    }

    /** Select the file at the given position */
    public final void selectItem(int position) {

        // Positions outside the list are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }

        FileItem item = items.get(position);

        item.setSelected(true);

        // Besides the item flag, the path goes into the static selectedPaths collection, and the
        // fragment's counter is refreshed from its size; selectAll, deselectItem and deselectAll
        // change only the item flags.
        BrowseBaseFragment.selectedPaths.add(item.getFile().getAbsolutePath());

        activity.categoryFragment.showSelectedCount(BrowseBaseFragment.selectedPaths.size());
    }

    /** Select all of files */
    public final void selectAll() {

        for (int i = 0, count = items.size(); i < count; i++) {
            items.get(i).setSelected(true);
        }
    }

    /** Deselect the file at the given index */
    public final void deselectItem(int idx) {

        if (idx < 0 || idx >= items.size()) {
            return;
        }

        items.get(idx).setSelected(false);
    }

    /** deselect all of files */
    public final void deselectAll() {

        for (int i = 0, count = items.size(); i < count; i++) {

            items.get(i).setSelected(false);
        }
    }

    public final List<FileItem> getItems() {

        return items;
    }

    public final ThumbnailLoader getThumbnailLoader() {
        return thumbCache;
    }

    /**
     * Rebuilds items for BrowseCategoryFragment.currentCategory from the FileItems cached in
     * categoryInfoMap, and returns early when that category has no entry. Items pass the same
     * existence, hidden and empty-file filters as loadFiles. Those whose path is in
     * MediaFileUtils.getCategoryPaths go to displayItems, the rest to newItems, and the final list
     * is displayItems followed by newItems.
     */
    public final void reloadCategory() {

        FileCategory2 c = BrowseCategoryFragment.currentCategory;
        if (!BrowseCategoryFragment.categoryInfoMap.containsKey(c)) {
            return;
        }

        boolean showHidden = CommonPreferences.getInstance().getBoolean("need_to_show_hidden_files", false);

        boolean checkedFiltered = CommonPreferences.getInstance().getBoolean("is_checked_filter_category_option", true);

        // load the old items of category
        final List<FileItem> oldItems = new ArrayList<FileItem>(BrowseCategoryFragment.categoryInfoMap.get(c).getFileItems());

        List<String> newPaths = new ArrayList<String>(MediaFileUtils.getCategoryPaths(c));

        // Paths go into a hash set so each membership test in the loop is a hash lookup rather
        // than a scan of the path list.
        Set<String> newMap = new HashSet<String>(newPaths.size());

        // get all new file paths
        newMap.addAll(newPaths);

        ArrayList<FileItem> displayItems = new ArrayList<FileItem>();

        List<FileItem> newItems = new ArrayList<FileItem>();

        for (int i = 0, size = oldItems.size(); i < size; i++) {

            FileItem item = oldItems.get(i);

            File f = item.getFile();

            if (!f.exists()) {
                continue;
            }

            String path = f.getAbsolutePath();

            if (!showHidden) {

                // filter the hidden files
                if (path.contains("/.")) {
                    continue;
                }
            }

            if (checkedFiltered) {

                if (f.length() == 0) {
                    continue;
                }
            }

            // recently added files come first
            if (newMap.contains(item.getFile().getAbsolutePath())) {

                displayItems.add(item);

            } else {

                // the remaining files follow
                newItems.add(item);
            }
        }

        // sort both lists unless they are too large
        if (displayItems.size() + newItems.size() < 1000) {
            // With 1000 or more kept items, for example 600 + 400, this call is skipped and both
            // groups keep the cached order.
            BrowseBaseFragment.sortFileItemLists(newItems, displayItems);
        }

        // Appending after the sort keeps every item from the path set ahead of the others.
        displayItems.addAll(newItems);

        replaceItems(displayItems);

        items.clear();

        // add file items to the display collection
        items.addAll(displayItems);
    }

    @Override
    public final int getCount() {

        // When the list is empty, hideEmptyHint is invoked on every count request.
        int count = items.size();
        if (count == 0) {
            hideEmptyHint();
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {

        // Returns null rather than throwing for positions outside the list.
        if (items == null) {
            return null;
        }

        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {

        // The id is just the position, so ids change whenever the list is reloaded or reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // A fresh holder is used only for a newly inflated row; a recycled row supplies its own
        // holder from its tag.
        UriViewHolder holder = new UriViewHolder(this);

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.category_video_item, null);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_img);

            holder.titleView = (TextView) convertView.findViewById(R.id.video_title);

            holder.newBadge = (ImageView) convertView.findViewById(R.id.video_new);

            holder.selectIcon = (ImageView) convertView.findViewById(R.id.category_video_select);

            // The size from setItemSize is applied only here at inflation, so recycled rows keep
            // the size they were built with.
            holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

            convertView.setTag(holder);

        } else {

            holder = (UriViewHolder) convertView.getTag();
        }

        // A position outside items yields a null view.
        if (position >= 0 && position < items.size()) {

            if (selectionMode) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            FileItem fi = (FileItem) getItem(position);

            // set title
            holder.titleView.setText(fi.getFile().getName());

            // set selection state
            holder.selectIcon.setImageResource(fi.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);

            String path = fi.getFile().getAbsolutePath();

            // A row gets the badge when its path is in the current category's path set, the same
            // set reloadCategory uses to put items first; the set is fetched again for each bound
            // row.
            boolean isNew = MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory).contains(path);

            if (isNew) {

                holder.newBadge.setVisibility(View.VISIBLE);

            } else {

                holder.newBadge.setVisibility(View.GONE);
            }

            holder.uri = Uri.fromFile(fi.getFile());

            // CategoryVideoThumbCallback searches for this path + position tag, so a late
            // thumbnail reaches a row only while it still shows this item at this position.
            holder.thumbnail.setTag(path + position);

            // load thumbnail of video file
            Drawable drawable = thumbCache.getThumbnail(position, path, new CategoryVideoThumbCallback(this, position));

            if (drawable != null) {

                holder.thumbnail.setImageDrawable(drawable);

            } else {
                holder.thumbnail.setImageDrawable(null);
            }

        } else {
            convertView = null;
        }

        return convertView;
    }

}
