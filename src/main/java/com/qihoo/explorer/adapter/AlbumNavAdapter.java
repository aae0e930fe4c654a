/*
 * Supplies the rows of the album navigation list: each row is a folder thumbnail with its name and
 * count. The activity's selected folder gets a highlight, and the row under the point passed to
 * selectAt is drawn enlarged. reload rebuilds the rows from BrowseCategoryFragment's shared folder
 * cache and realigns the activity's selected index. addFolder and removeFolder insert or drop a
 * temporary folder at row 0 and shift that index to match. The adapter shares selectedNavIndex,
 * currentDirPath and viewMode with AlbumActivity, and the static cache, selection set and album
 * path with BrowseCategoryFragment. After addFolder, RefreshRunnable and then LoopRunnable run on
 * the handler to blink the background of the row 0 view that getView captured.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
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
import com.qihoo.explorer.ViewMode;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.ScrollPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AlbumNavAdapter extends BaseAdapter {
    private int itemHeight;
    private int itemWidth;
    View currentView;
    private int padding;
    private int selectedHeight;
    /**
     * Row drawn at the enlarged size, or -1 for none; only selectAt changes it.
     */
    public int selectedPosition;
    private int selectedWidth;
    private int spacing;

    /**
     * Posted 600 ms after addFolder, so row 0 has been bound and currentView set before the blink
     * starts.
     */
    private Runnable addFolderRunnable;
    AlbumActivity activity;
    /**
     * True while a blink runs, so a second RefreshRunnable does not start an overlapping one.
     */
    AtomicBoolean loading;
    /**
     * Counts blink steps and is reset to 0 when the blink ends.
     */
    int animTicks;
    /**
     * Milliseconds between blink steps.
     */
    int animDelay = 400;
    /**
     * True while row 0 holds a folder inserted by addFolder.
     */
    public boolean hasNewFolder;
    private LayoutInflater inflater;
    private List<FileInfo> items;
    private AsyncImageLoader imageLoader;

    Handler handler;
    Runnable animRunnable;

    public AlbumNavAdapter(Context context) {
        this.selectedPosition = -1;
        this.hasNewFolder = false;
        this.animTicks = 0;
        this.inflater = null;
        this.items = new ArrayList();
        this.itemWidth = 0;
        this.itemHeight = 0;
        this.selectedWidth = 0;
        this.selectedHeight = 0;
        this.padding = 0;
        this.spacing = 0;
        this.loading = new AtomicBoolean();
        this.handler = new UpdateHandler(this);
        this.addFolderRunnable = new RefreshRunnable(this);
        this.animRunnable = new LoopRunnable(this);
        this.activity = (AlbumActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new AsyncImageLoader();
        ScrollPosition dm = AndroidUtils.getDisplayInfo();
        // Padding is 4 and spacing 8 scaled units, and a cell takes a quarter of dm.position minus
        // both on each side. Example: scale 2 and position 1080 give padding 8, spacing 16,
        // itemWidth 270 - 16 - 32 = 222 and selectedWidth 238.
        this.padding = (int) (4.0f * dm.scale);
        this.spacing = (int) (8.0f * dm.scale);
        this.itemWidth = (int) (dm.position * 0.25d) - (this.padding * 2);
        this.itemWidth -= this.spacing * 2;
        this.itemHeight = this.itemWidth;
        this.selectedWidth = this.itemWidth + (this.padding * 2);
        this.selectedHeight = this.selectedWidth;
    }

    /**
     * Prefers the DCIM directory when it exists and otherwise falls back to the album path;
     * addFolder uses the result as the parent of new folders.
     */
    public static String getDefaultDir() {
        if (new File(AppConstants.DCIM_PATH).exists()) {
            return AppConstants.DCIM_PATH;
        }
        return AppConstants.ALBUM_PATH;
    }

    private void updateItemSize(int newSize) {
        this.itemWidth = (newSize - (this.padding * 2)) - (this.spacing * 2);
        this.itemHeight = this.itemWidth;
        this.selectedWidth = this.itemWidth + (this.padding * 2);
        this.selectedHeight = this.selectedWidth;
    }

    private void stopLoader() {
        if (this.imageLoader != null) {
            this.imageLoader.resumeAndEnsurePool();
        }
    }

    private List<FileInfo> getItems() {
        return this.items;
    }

    /**
     * Only row 0 is ever stored in currentView, so it gets the highlight colour exactly when the
     * activity's selected index is 0.
     */
    final void updateBackground() {
        this.currentView.setBackgroundResource(this.activity.selectedNavIndex == 0 ? R.color.image_color : R.color.bg);
    }

    // Blinks the background of the newly added folder a few times.
    final void animateBackground() {
        // Six steps run 400 ms apart. Ticks 0, 2 and 4 darken the row and ticks 1, 3 and 5 restore
        // it, so it blinks three times. After the sixth step ticks is 6, so the background is
        // restored once more, the counter resets and loading is cleared for the next blink.
        int mode = this.animTicks % 2;
        this.animTicks++;
        if (mode == 0) {
            this.currentView.setBackgroundResource(R.color.dark6);
        } else if (mode == 1) {
            updateBackground();
        }
        if (this.animTicks < 6) {
            this.handler.postDelayed(this.animRunnable, (long) this.animDelay);
            return;
        }
        updateBackground();
        this.animTicks = 0;
        this.loading.set(false);
    }

    public final int selectAt(int x, int y) {
        // An x below 30 is moved to 30 before the hit test, so points left of that column map to
        // the row at the same height.
        if (x < 30) {
            x = 30;
        }
        int pos = this.activity.mNavListView.pointToPosition(x, y);
        // Redraws only when the hit row differs from the enlarged row and from the activity's
        // selected folder. A miss gives ListView.INVALID_POSITION (-1), which clears the enlarged
        // row. The hit position is returned either way.
        if (!(pos == this.selectedPosition || pos == this.activity.selectedNavIndex)) {
            this.selectedPosition = pos;
            notifyDataSetChanged();
        }
        return pos;
    }

    /**
     * Returns the thumbnail path of a row, or an empty string for an out-of-range position.
     */
    public final String getSurfaceAt(int position) {
        FileInfo fileInfo = (FileInfo) getItem(position);
        if (fileInfo == null) {
            return "";
        }
        return fileInfo.getSurface();
    }

    public final void resumeLoading() {
        if (this.imageLoader != null) {
            this.imageLoader.stop();
        }
    }

    public final void addFolder(String dir) {
        if (this.items != null) {
            FileInfo fileInfo = new FileInfo(getDefaultDir(), dir, 0, "");
            // Only one temporary folder is kept. An earlier one is removed first, which steps
            // selectedNavIndex back before it is stepped forward again below.
            if (this.hasNewFolder && !this.items.isEmpty()) {
                removeFolder();
            }
            this.items.add(0, fileInfo);
            this.hasNewFolder = true;
            AlbumActivity albumActivity = this.activity;
            // Inserting at row 0 shifts every row down, so the activity's index is raised to keep
            // pointing at the same folder.
            albumActivity.selectedNavIndex++;
            this.handler.postDelayed(this.addFolderRunnable, 600);
        }
    }

    public final void removeFolder() {
        // Assumes row 0 is the temporary folder and the list is not empty; remove(0) throws on an
        // empty list.
        this.items.remove(0);
        this.hasNewFolder = false;
        // The index is lowered to follow the shift, but never below 0. The folder now at that
        // index becomes the activity's current path, with a trailing separator. If the index is
        // out of range, getItem returns null and the path stays unchanged.
        if (this.activity.selectedNavIndex > 0) {
            AlbumActivity albumActivity = this.activity;
            albumActivity.selectedNavIndex--;
        }
        FileInfo selected = (FileInfo) getItem(this.activity.selectedNavIndex);
        if (selected != null) {
            this.activity.currentDirPath = new StringBuilder(String.valueOf(selected.getAbsolutePath())).append(File.separator).toString();
            BrowseCategoryFragment.albumPath = this.activity.currentDirPath;
        }
    }

    public final void reload() {
        boolean found = false;
        String rootDir;
        // The cache is loaded from the database only when it is empty. The loop walks a shallow
        // copy, so recomputed surface paths and counts are set on the same item objects the cache
        // holds.
        if (BrowseCategoryFragment.fileItemCache.size() == 0) {
            BrowseCategoryFragment.fileItemCache = ScanNewDatabase.defaultDbName().queryAlbumSummaries();
        }
        List<FileItem> files = new ArrayList(BrowseCategoryFragment.fileItemCache);
        List<FileInfo> selectedList = new ArrayList();
        List<FileInfo> unselectedList = new ArrayList();
        for (FileItem item : files) {
            File dir = item.getFile();
            // Skips entries whose directory is gone, is not a directory or lists no entries.
            if (dir != null && dir.exists() && dir.isDirectory() && dir.list() != null && dir.list().length != 0) {
                // When the stored thumbnail file no longer exists, the first existing media file
                // and the file count are recomputed from the directory. Folders whose count ends
                // at 0 are dropped.
                if (!new File(item.getSurfacePath()).exists()) {
                    rootDir = new StringBuilder(String.valueOf(item.getFile().getAbsolutePath())).append(File.separator).toString();
                    item.setSurfacePath(MediaFileUtils.findFirstExisting(rootDir));
                    item.setFileSize(MediaFileUtils.countExisting(rootDir));
                }
                if (item.getFileSize() > 0) {
                    FileInfo fileInfo = new FileInfo(dir.getParent(), dir.getName(), item.getFileSize(), item.getSurfacePath());
                    // Selected folders are matched by absolute path plus separator, the form
                    // stored in selectedImagePaths.
                    if (BrowseCategoryFragment.selectedImagePaths.contains(new StringBuilder(String.valueOf(item.getFile().getAbsolutePath())).append(File.separator).toString())) {
                        selectedList.add(fileInfo);
                    } else {
                        unselectedList.add(fileInfo);
                    }
                }
            }
        }
        // Both lists are sorted; then folders found in selectedImagePaths come first, followed by
        // the rest.
        BrowseBaseFragment.sortFileInfoLists(unselectedList, selectedList);
        this.items.clear();
        this.items.addAll(selectedList);
        this.items.addAll(unselectedList);
        // With no folders, the activity switches to ViewMode.SURFACE and the loader is not
        // resumed.
        if (getCount() <= 0) {
            this.activity.viewMode = ViewMode.SURFACE;
        } else {
            // The activity's path is matched to a row by absolute path plus separator. When no row
            // matches, the old index is clamped to the last row and selected through the activity;
            // for example, index 7 with 5 rows becomes 4. An empty path skips this step.
            if (!TextUtils.isEmpty(this.activity.currentDirPath)) {
                for (int i = 0; i < this.items.size(); i++) {
                    if (this.activity.currentDirPath.equals(new StringBuilder(String.valueOf(this.items.get(i).getAbsolutePath())).append(File.separator).toString())) {
                        this.activity.selectedNavIndex = i;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.activity.selectedNavIndex = Math.min(this.activity.selectedNavIndex, this.items.size() - 1);
                    this.activity.selectNavItem(this.activity.selectedNavIndex);
                }
            }
            this.imageLoader.resumeAndEnsurePool();
        }
    }

    @Override
    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns null for any out-of-range index, including -1, so getSurfaceAt and removeFolder
        // can pass an unchecked index.
        if (this.items == null || i < 0 || i >= getCount()) {
            return null;
        }
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        // A fresh holder is built on each call but is replaced by the view's tag when a recycled
        // view is passed in.
        ItemViewHolder viewHolder = new ItemViewHolder();
        if (view == null) {
            view = this.inflater.inflate(R.layout.album_nav_item, null);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.gallery_img);
            viewHolder.rootView = (View) viewHolder.imageView.getParent();
            viewHolder.titleView = (TextView) view.findViewById(R.id.gallery_title);
            viewHolder.newBadge = (ImageView) view.findViewById(R.id.gallery_new);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
        }
        // The enlarged row trades its padding for image size, since selectedWidth is itemWidth
        // plus both paddings. Its cell therefore keeps the same outer size as the others.
        if (this.selectedPosition == i) {
            viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.selectedWidth, this.selectedHeight));
            viewHolder.rootView.setPadding(0, 0, 0, 0);
        } else {
            viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight));
            viewHolder.rootView.setPadding(this.padding, this.padding, this.padding, this.padding);
        }
        FileInfo fileInfo = (FileInfo) getItem(i);
        // Highlights the activity's selected folder, separately from the enlarged row.
        if (this.activity.selectedNavIndex == i) {
            viewHolder.rootView.setBackgroundResource(R.color.image_color);
        } else {
            viewHolder.rootView.setBackgroundResource(R.color.bg);
        }
        // Shows the badge (View.VISIBLE, 0) for folders in selectedImagePaths and hides it
        // (View.GONE, 8) otherwise. The path form matches the one reload uses.
        if (BrowseCategoryFragment.selectedImagePaths.contains(new StringBuilder(String.valueOf(fileInfo.getAbsolutePath())).append(File.separator).toString())) {
            viewHolder.newBadge.setVisibility(0);
        } else {
            viewHolder.newBadge.setVisibility(8);
        }
        String surface = fileInfo.getSurface();
        viewHolder.date = fileInfo.getName();
        viewHolder.size = Long.valueOf(fileInfo.length());
        // Tags the image with surface path plus row index, the key format that the image callbacks
        // in this package pass to findViewWithTag.
        viewHolder.imageView.setTag(new StringBuilder(String.valueOf(surface)).append(i).toString());
        TextView textView = viewHolder.titleView;
        textView.setText(AlbumActivity.appendCount(viewHolder.date, viewHolder.size.longValue()));
        // A drawable returned at once is shown. Otherwise the placeholder stays until the loader
        // reports back through the callback for this row.
        Drawable bitmap = this.imageLoader.loadImage(i, surface, new AlbumImageCallback(this, i));
        if (bitmap != null) {
            viewHolder.imageView.setImageDrawable(bitmap);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.gallery_load);
        }
        // Remembers row 0's view while a temporary folder exists, for the blink that addFolder
        // starts.
        if (fileInfo != null && this.hasNewFolder && i == 0) {
            this.currentView = view;
        }
        return view;
    }
}
