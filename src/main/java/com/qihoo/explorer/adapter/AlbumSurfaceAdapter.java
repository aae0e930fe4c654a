/*
 * Feeds a grid of photo folders. refresh rebuilds the rows from the shared category cache, filling
 * that cache from the scan database when it is empty, and keeps only existing, non-empty
 * directories. Folders in the shared new-image path set come first. getView draws each folder's
 * cover, title with count, new badge and check icon, and loads covers through an async loader. In
 * selection mode, the toggle and select-all methods keep each item's flag and the shared
 * selectedPaths list in step, and they update the owning AlbumActivity's edit button, select-all
 * button and title.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.AlbumActivity;
import com.qihoo.explorer.ItemViewHolder;
import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.ScrollPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AlbumSurfaceAdapter extends BaseAdapter {
    public static final String TAG = "AlbumSurfaceAdapter";
    private LayoutInflater inflater = null;
    AlbumActivity activity;
    /**
     * Rows in display order; refresh clears and refills this same list instead of replacing it.
     */
    private List<FileInfo> items = new ArrayList<FileInfo>();
    /**
     * Cover size in pixels, set in the constructor; the height is always three quarters of the
     * width.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int padding = 0;
    private AsyncImageLoader imageLoader;
    /**
     * While false, toggleSelection, selectAll and deselectAll do nothing and getView hides the
     * check icons.
     */
    public boolean selectionMode = false;

    /**
     * The cast throws ClassCastException when the context is not an AlbumActivity.
     */
    public AlbumSurfaceAdapter(Context context) {
        this.activity = (AlbumActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new AsyncImageLoader();
        ScrollPosition scale = AndroidUtils.getDisplayInfo();
        // Padding is 20 scaled by the display factor, and each cell is half of the display's
        // position value minus padding on both sides; with scale 2.0 and position 1080, padding is
        // 40, width is 540 - 80 = 460 and height is 460 * 3 / 4 = 345.
        this.padding = (int) (20.0f * scale.scale);
        this.itemWidth = (scale.position / 2) - (this.padding * 2);
        this.itemHeight = (this.itemWidth * 3) / 4;
    }

    /**
     * Marks as selected the first item whose absolute path matches each path in the shared
     * selectedPaths list; it runs only in selection mode with a non-empty list and never clears
     * existing flags.
     */
    private void restoreSelection(List<FileInfo> itemList) {
        if (this.selectionMode && !BrowseBaseFragment.selectedPaths.isEmpty()) {
            Iterator<String> pathIterator = BrowseBaseFragment.selectedPaths.iterator();
            while (pathIterator.hasNext()) {
                String path = pathIterator.next();
                Iterator<FileInfo> itemIterator = itemList.iterator();
                while (itemIterator.hasNext()) {
                    FileInfo info = itemIterator.next();
                    if (info.getAbsolutePath().equals(path)) {
                        info.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the constructor's rule for a given cell width; with width 300 and padding 40, itemWidth
     * is 220 and itemHeight is 165.
     */
    private void updateItemSize(int width) {
        this.itemWidth = width - (this.padding * 2);
        this.itemHeight = (this.itemWidth * 3) / 4;
    }

    /**
     * Reports false outside selection mode even if the item still carries its flag.
     */
    private boolean isSelected(int position) {
        return !this.selectionMode ? false : this.items.get(position).getSelected();
    }

    public final void pauseImageLoading() {
        if (this.imageLoader != null) {
            this.imageLoader.pause();
        }
    }

    private List<FileInfo> getItems() {
        return this.items;
    }

    /**
     * Counts items whose flag is set; outside selection mode it returns 0 without reading any
     * flags.
     */
    private int getSelectedCount() {
        int count = 0;
        if (this.selectionMode) {
            Iterator<FileInfo> iterator = this.items.iterator();
            while (true) {
                int current = count;
                if (!iterator.hasNext()) {
                    return current;
                }
                FileInfo info = iterator.next();
                count = info.getSelected() ? current + 1 : current;
            }
        } else {
            return 0;
        }
    }

    public final void resumeImageLoading() {
        if (this.imageLoader != null) {
            this.imageLoader.resume();
        }
    }

    /**
     * Flips one item's flag and mirrors the change in the shared selectedPaths list, then updates
     * the activity's right button, select-all or select-nothing button and title with the new
     * count.
     */
    public final void toggleSelection(int position) {
        if (this.selectionMode) {
            FileInfo fileInfo = this.items.get(position);
            String absolutePath = fileInfo.getAbsolutePath();
            if (fileInfo.getSelected()) {
                fileInfo.setSelected(false);
                int size = BrowseBaseFragment.selectedPaths.size();
                // Removes only the first entry equal to this path.
                for (int i = 0; i < size; i++) {
                    if (BrowseBaseFragment.selectedPaths.get(i).equals(absolutePath)) {
                        BrowseBaseFragment.selectedPaths.remove(i);
                        break;
                    }
                }
                // Clearing the last selection ends selection mode and redraws, so getView hides
                // every check icon.
                if (BrowseBaseFragment.selectedPaths.isEmpty()) {
                    this.selectionMode = false;
                    notifyDataSetChanged();
                }
            } else {
                fileInfo.setSelected(true);
                BrowseBaseFragment.selectedPaths.add(absolutePath);
            }
            int selectedSize = BrowseBaseFragment.selectedPaths.size();
            if (selectedSize > 0) {
                this.activity.mRightBtn.setText(R.string.cancel);
                // When the shared list holds as many paths as this adapter has rows, the
                // select-nothing button shows; with 5 rows, 5 selected shows select nothing and 4
                // selected shows select all.
                if (getCount() == selectedSize) {
                    this.activity.showSelectNothingButton();
                } else {
                    this.activity.showSelectAllButton();
                }
            } else {
                this.activity.mRightBtn.setText(R.string.edit);
            }
            this.activity.updateSelectionTitle(selectedSize);
        }
    }

    /**
     * Clears the shared list first, so afterwards it holds the paths of this adapter's items in
     * row order.
     */
    public final void selectAll() {
        if (this.selectionMode) {
            BrowseBaseFragment.selectedPaths.clear();
            Iterator<FileInfo> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                FileInfo info = iterator.next();
                info.setSelected(true);
                BrowseBaseFragment.selectedPaths.add(info.getAbsolutePath());
            }
            this.activity.mRightBtn.setText(R.string.cancel);
            this.activity.updateSelectionTitle(BrowseBaseFragment.selectedPaths.size());
        }
    }

    /**
     * Clears every item flag and the shared path list, then restores the edit label and a count of
     * 0.
     */
    public final void deselectAll() {
        if (this.selectionMode) {
            Iterator<FileInfo> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                iterator.next().setSelected(false);
            }
            BrowseBaseFragment.selectedPaths.clear();
            this.activity.mRightBtn.setText(R.string.edit);
            this.activity.updateSelectionTitle(0);
        }
    }

    /**
     * Rebuilds the folder list from the category cache, then shows either the grid or the empty
     * view. The cache is loaded from the scan database when it is null or empty.
     */
    public final void refresh() {
        // The cache is shared static state; once it is filled, later calls reuse it without
        // querying.
        if (BrowseCategoryFragment.fileItemCache == null || BrowseCategoryFragment.fileItemCache.isEmpty()) {
            BrowseCategoryFragment.fileItemCache = ScanNewDatabase.defaultDbName().queryAlbumSummaries();
        }
        // Walks a copy of the cache list, but the FileItem objects inside are the shared ones, so
        // the cover and size fixes below stay in the cache.
        ArrayList cachedItems = new ArrayList(BrowseCategoryFragment.fileItemCache);
        ArrayList<FileInfo> newItems = new ArrayList<FileInfo>();
        ArrayList<FileInfo> otherItems = new ArrayList<FileInfo>();
        Iterator iterator = cachedItems.iterator();
        // This outer loop runs once, because both branches after the item loop return.
        while (true) {
            while (iterator.hasNext()) {
                FileItem fileItem = (FileItem) iterator.next();
                File file = fileItem.getFile();
                // file.list() returns null for a non-directory or unreadable folder; the test
                // below treats that like an empty folder and skips the entry.
                String[] names = file != null ? file.list() : null;
                if (file != null && file.exists() && file.isDirectory() && names != null && names.length != 0) {
                    // The cover image is gone: pick a new one and recount the folder
                    if (!new File(fileItem.getSurfacePath()).exists()) {
                        String dirPath = fileItem.getFile().getAbsolutePath() + File.separator;
                        fileItem.setSurfacePath(MediaFileUtils.findFirstExisting(dirPath));
                        fileItem.setFileSize(MediaFileUtils.countExisting(dirPath));
                    }
                    // Folders whose count is 0 or less, for example after a recount that finds
                    // nothing, are dropped.
                    if (fileItem.getFileSize() <= 0) {
                        continue;
                    } else {
                        FileInfo fileInfo = new FileInfo(file.getParent(), file.getName(), fileItem.getFileSize(), fileItem.getSurfacePath());
                        // Membership is tested with the folder path plus a trailing separator; a
                        // match puts the folder in the leading group.
                        if (BrowseCategoryFragment.selectedImagePaths.contains(fileItem.getFile().getAbsolutePath() + File.separator)) {
                            newItems.add(fileInfo);
                        } else {
                            otherItems.add(fileInfo);
                        }
                    }
                }
            }
            // Both groups go through the shared sort helper before they are joined, so new folders
            // stay ahead of the rest.
            BrowseBaseFragment.sortFileInfoListsDesc(otherItems, newItems);
            this.items.clear();
            this.items.addAll(newItems);
            this.items.addAll(otherItems);
            // The rows are new FileInfo objects, so selection flags are reapplied from the shared
            // path list.
            restoreSelection(this.items);
            if (this.items.size() > 0) {
                // In these visibility values, 8 is GONE and 0 is VISIBLE.
                this.activity.mEmptyLayout.setVisibility(8);
                this.activity.mSurfaceGridView.setVisibility(0);
                this.activity.mRightBtn.setVisibility(0);
                this.imageLoader.resumeAndEnsurePool();
                return;
            } else {
                // On an empty result the edit button is removed.
                this.activity.mEmptyLayout.setVisibility(0);
                this.activity.mSurfaceGridView.setVisibility(8);
                this.activity.mRightBtn.setVisibility(8);
                return;
            }
        }
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Returns null instead of throwing for an out-of-range position.
        return (this.items == null || position < 0 || position >= this.items.size()) ? null : this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemViewHolder albumItemHolder = new ItemViewHolder();
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.album_surface_item, null);
            albumItemHolder.imageView = (ImageView) view.findViewById(R.id.surface_img);
            // Only newly inflated rows get this size; recycled rows keep it, so every cell has the
            // same 4:3 image area.
            albumItemHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight));
            albumItemHolder.titleView = (TextView) view.findViewById(R.id.surface_title);
            albumItemHolder.newBadge = (ImageView) view.findViewById(R.id.surface_new);
            albumItemHolder.selectIcon = (ImageView) view.findViewById(R.id.surface_img_select);
            view.setTag(albumItemHolder);
        } else {
            albumItemHolder = (ItemViewHolder) convertView.getTag();
            view = convertView;
        }
        // Out-of-range positions return null, and this check runs only after the view has been
        // prepared.
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        FileInfo fileInfo = (FileInfo) getItem(position);
        albumItemHolder.date = fileInfo.getName();
        albumItemHolder.size = fileInfo.length();
        TextView textView = albumItemHolder.titleView;
        textView.setText(AlbumActivity.appendCount(albumItemHolder.date, albumItemHolder.size.longValue()));
        if (BrowseCategoryFragment.selectedImagePaths.contains(fileInfo.getAbsolutePath() + File.separator)) {
            albumItemHolder.newBadge.setVisibility(0);
        } else {
            albumItemHolder.newBadge.setVisibility(8);
        }
        if (this.selectionMode) {
            albumItemHolder.selectIcon.setVisibility(0);
            albumItemHolder.selectIcon.setImageResource(fileInfo.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        } else {
            // 4 is INVISIBLE, which keeps the icon's space so the layout does not shift when
            // selection mode changes.
            albumItemHolder.selectIcon.setVisibility(4);
        }
        albumItemHolder.filePath = fileInfo.getSurface();
        // The tag joins cover path and position, so "/sdcard/DCIM/a.jpg" at position 3 becomes
        // "/sdcard/DCIM/a.jpg3", and a view found by that tag belongs to this row.
        albumItemHolder.imageView.setTag(albumItemHolder.filePath + position);
        Drawable drawable = this.imageLoader.loadImage(position, albumItemHolder.filePath, new AlbumSurfaceCallback(this, position));
        if (drawable != null) {
            albumItemHolder.imageView.setImageDrawable(drawable);
        } else {
            // When the loader returns null, the loading placeholder shows instead.
            albumItemHolder.imageView.setImageResource(R.drawable.gallery_load);
        }
        return view;
    }
}
