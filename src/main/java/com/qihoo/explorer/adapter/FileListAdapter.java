/*
 * Adapts one item list to an Android ListView or GridView for a file browser, showing either
 * storage categories or the entries of a directory. The static BrowseDirFragment.currentPath
 * decides which: when it equals myPhoneLabel2 the rows come from categories, otherwise from files.
 * File rows are filled in getView, and values that need slow work (thumbnails, app names for
 * folders, folder child counts) are requested from three background loaders. On a miss the row's
 * position and path go into a pending map, and refreshVisibleItems later retries only the
 * positions still on screen. refreshAll pushes the current visible range to the loaders and wakes
 * them, pauseLoaders halts them, and release resets them and empties the pending maps.
 */
package com.qihoo.explorer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.imageloader.AppNameLoader;
import com.qihoo.explorer.imageloader.ChildCountLoader;
import com.qihoo.explorer.imageloader.ThumbnailLoader;
import com.qihoo.explorer.model.DirCategory;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo.explorer.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {
    /**
     * Owning fragment; its listView, gridView, titleView and selectedDirCounts are read directly
     * for lookups, visible ranges and selection badges.
     */
    BrowseDirFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Directory entries shown when not at the category root; replaced in place by setFiles so the
     * list object itself stays the same.
     */
    private ArrayList<FileInfo> files = new ArrayList<FileInfo>();
    private List<DirCategory> categories = new ArrayList<DirCategory>();
    public ThumbnailLoader iconLoader;
    public ChildCountLoader childCountLoader;
    public AppNameLoader appNameLoader;
    private String rootPath;

    /**
     * Positions whose list-mode thumbnail was not ready when the row was bound, mapped to the file
     * path; reloadVisibleIcons drains entries once the loader returns a drawable.
     */
    HashMap<Integer, String> listIconPaths = new HashMap<Integer, String>();
    /**
     * Same as listIconPaths but for grid-mode rows, whose icon tags use a different format.
     */
    HashMap<Integer, String> gridIconPaths = new HashMap<Integer, String>();
    /**
     * Positions whose folder app name was not ready, mapped to the volume-relative path used as
     * the loader key.
     */
    HashMap<Integer, String> pendingAppNamePaths = new HashMap<Integer, String>();
    HashMap<Integer, String> pendingChildCountPaths = new HashMap<Integer, String>(); //文件夹下子文件总数

    /**
     * Both fields are read by isScrollingFast; nothing in this class writes them, so the caller
     * must update them as scrolling proceeds.
     */
    public long lastScrollTime = 0;
    public int lastFirstVisible = 0;

    /**
     * Six density-independent pixels converted once to pixels when the adapter is built.
     */
    private final int itemSpacing = AndroidUtils.dpToPx(6.0F);

    /**
     * Each adapter owns its own three loaders, created here and never replaced, so the null checks
     * in release and pauseLoaders only guard against later external assignment.
     */
    public FileListAdapter(Context context, BrowseDirFragment frag) {
        super();
        this.context = context;
        this.fragment = frag;
        this.inflater = LayoutInflater.from(context);
        this.appNameLoader = new AppNameLoader();
        this.iconLoader = new ThumbnailLoader();
        this.childCountLoader = new ChildCountLoader();
    }

    private int getItemSpacing() {
        return itemSpacing;
    }

    /**
     * Linear scan by absolute path; returns the index of the first match, or -1 when the path is
     * absent or the list is empty.
     */
    public final int indexOfPath(String filePath) {
        int i = 0;
        for (FileInfo file : files) {
            if (file.getAbsolutePath().equals(filePath)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public final int getCount() {
        // The row source depends on static fragment state, so the count can change without this
        // adapter being told when currentPath moves to or from the category root.
        String path = BrowseDirFragment.currentPath;
        if (AppConstants.myPhoneLabel2.equals(path))
            return categories.size();
        else
            return files.size();
    }

    public final void deselectAll() {
        for (FileInfo info : files) {
            info.setSelected(false);
        }
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    /**
     * Returns null for any position outside 0 to getCount()-1 instead of throwing, which
     * setChildCount relies on for positions that are stale after a reload.
     */
    @Override
    public final Object getItem(int position) {
        Object item = null;
        int count = getCount();
        if (position < 0 || position >= count)
            return item;

        // The same currentPath test as getCount picks the backing list, so an item here is either
        // a DirCategory or a FileInfo.
        String path = BrowseDirFragment.currentPath;

        if (AppConstants.myPhoneLabel2.equals(path))
            item = categories.get(position);
        else
            item = files.get(position);

        return item;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Must stay in step with getItemViewType, which returns only 0 (list), 1 (grid) or 2
     * (category).
     */
    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        String path = BrowseDirFragment.currentPath;
        // Category root wins over the show style, so the list/grid setting only matters inside a
        // directory.
        return AppConstants.myPhoneLabel2.equals(path)? 2 /*category*/ : FileShowStyle.checkCurShowIsList()? 0 : 1;
    }

    private int firstVisiblePosition(boolean isList) {
        return isList? fragment.listView.getFirstVisiblePosition() : fragment.gridView.getFirstVisiblePosition();
    }

    /**
     * The last visible position is clamped to the view's count minus one, so the refresh loops
     * never ask for a row index past the end.
     */
    private int lastVisiblePosition(boolean isList) {
        return isList? Math.min(fragment.listView.getLastVisiblePosition(), fragment.listView.getCount() - 1) : Math.min(fragment.gridView.getLastVisiblePosition(), fragment.gridView.getCount() - 1);
    }

    private static String selectIconTag(String path) {
        return "selectIcon" + path;
    }

    static String iconTag(String path, int position) {
        return "icon" + path + position;
    }

    /**
     * The grid branch looks up path plus position with no "icon" prefix, matching the tag that
     * getGridItemView puts on grid icons; list icons use iconTag.
     */
    ImageView findIconView(String iconPath, int position, boolean isList) {
        // Example: path "/a/b.jpg" at position 3 gives tag "icon/a/b.jpg3" in list mode and
        // "/a/b.jpg3" in grid mode.
        return isList? (ImageView)fragment.listView.findViewWithTag(iconTag(iconPath, position)) : (ImageView)fragment.gridView.findViewWithTag(iconPath + position);
    }

    private static String countTag(String path, int position) {
        return "count" + path + position;
    }

    /**
     * A count of zero or less shows the empty-folder text; a positive count is formatted into
     * folder_item_count. A null view is ignored.
     */
    void setFolderCount(final TextView countView, final long count) {
        if (countView != null) {
            if (count <= 0) {
                countView.setText(R.string.empty_folder);
            }
            else {
                countView.setText(context.getString(R.string.folder_item_count, count));
            }
        }
    }

    /**
     * Dropping the entry stops reloadVisibleIcons from asking for that position again.
     */
    final void removeIconPath(int position, boolean isList) {
        if (isList) {
            listIconPaths.remove(position);
        }
        else {
            gridIconPaths.remove(position);
        }
    }

    private String getIconPath(int position, boolean isList) {
        return isList? listIconPaths.get(position) : gridIconPaths.get(position);
    }

    private boolean hasIconPath(int position, boolean isList) {
        return isList? listIconPaths.containsKey(position) : gridIconPaths.containsKey(position);
    }

    /**
     * Retries child counts only for pending positions currently on screen; off-screen entries stay
     * in the map until scrolled into view or cleared by release.
     */
    private void refreshChildCounts() {
        boolean isList = FileShowStyle.checkCurShowIsList();
        final int min = firstVisiblePosition(isList);
        final int max = lastVisiblePosition(isList);

        for (int i = min; i <= max; ++i) {
            if (pendingChildCountPaths.containsKey(i)) {
                String path = pendingChildCountPaths.get(i);
                String countViewTag = countTag(path, i);
                // The count view is found by its path-and-position tag, so a row recycled for
                // another item no longer matches and the lookup returns null.
                TextView countView = (TextView) fragment.listView.findViewWithTag(countViewTag);
                // A non-negative result means the count is known now; a negative one means the
                // loader is still working and will report through the callback.
                long count = childCountLoader.getFolderSize(i, path, BrowseBaseFragment.showHiddenFiles, new TextTimeCallback(this, countView, i));
                // On success the count is cached in the FileInfo so the next bind reads it
                // directly without asking the loader.
                if (count >= 0) {
                    pendingChildCountPaths.remove(i);
                    setFolderCount(countView, count);
                    setChildCount(i, count);
                }
                else if (countView != null) {
                    countView.setText("");
                }
            }
        }
    }

    /**
     * Stores a loaded count on the item at that position; positions out of range or pointing at a
     * category are ignored because getItem returns null or a DirCategory.
     */
    void setChildCount(int position, long count) {
        Object item = getItem(position);
        if(item != null && item instanceof FileInfo){
            ((FileInfo)item).setChildrenCount(count);
        }
    }

    /**
     * Tells the child-count loader which positions are on screen and wakes it to work on that
     * range.
     */
    private void flushChildCounts() {
        boolean isList = FileShowStyle.checkCurShowIsList();
        final int min = firstVisiblePosition(isList);
        final int max = lastVisiblePosition(isList);
        childCountLoader.setVisibleRange(min, max);
        childCountLoader.wakeUp();
    }

    /**
     * Tag is the path alone with no position, so every row showing the same relative path shares
     * one tag.
     */
    private static String appNameTag(String path) {
        return "appName" + path;
    }

    /**
     * Mirrors refreshChildCounts for app names: only pending, visible positions are retried, and
     * an empty result keeps the entry pending.
     */
    private void refreshAppNames() {
        boolean isList = FileShowStyle.checkCurShowIsList();
        final int min = firstVisiblePosition(isList);
        final int max = lastVisiblePosition(isList);

        for (int i = min; i <= max; ++i) {
            if (pendingAppNamePaths.containsKey(i)) {
                String path = pendingAppNamePaths.get(i);
                String appNameViewTag = appNameTag(path);
                TextView appNameView = (TextView) fragment.listView.findViewWithTag(appNameViewTag);
                // An empty or null name is treated as not yet loaded, not as a folder with no app
                // name.
                String appName = appNameLoader.getAppName(path, i, new TextViewCallback(this, appNameView, i));
                if (!TextUtils.isEmpty(appName)) {
                    pendingAppNamePaths.remove(i);
                    if (appNameView != null) {
                        appNameView.setText(appName);
                    }
                }
                else if (appNameView != null) {
                    appNameView.setText("");
                }
            }
        }
    }

    private void flushAppNames() {
        boolean isList = FileShowStyle.checkCurShowIsList();
        final int min = firstVisiblePosition(isList);
        final int max = lastVisiblePosition(isList);
        appNameLoader.setVisibleRange(min, max);
        appNameLoader.wakeUp();
    }

    /**
     * Pushes the visible range to all three loaders; the icon loader is resumed, the other two are
     * woken.
     */
    public final void refreshAll() {
        flushIconCache();
        flushAppNames();
        flushChildCounts();
    }

    private void clearSelected(final int position) {
        files.get(position).setSelected(false);
    }

    /**
     * Only acts when the list is empty: no query clears the title, otherwise it shows searching or
     * no result depending on isSearching, then the fragment re-pads its title.
     */
    public final void updateEmptyView(final String query, final boolean isSearching) {
        final int count = files.size();

        if (count <= 0) {
            if (TextUtils.isEmpty(query)) {
                fragment.titleView.setText("");
            }
            else {
                fragment.titleView.setText(isSearching? R.string.searching : R.string.search_no_result);
            }

            fragment.updateTitlePadding();
        }
    }

    /**
     * For each visible position with a pending thumbnail, asks the loader again; a hit removes the
     * pending entry and sets the drawable, a miss keeps it pending and shows the default icon.
     */
    private void reloadVisibleIcons() {
        boolean isList = FileShowStyle.checkCurShowIsList();
        final int min = firstVisiblePosition(isList);
        final int max = lastVisiblePosition(isList);

        for (int i = min; i <= max; ++i) {
            if (hasIconPath(i, isList)) {
                String iconPath = getIconPath(i, isList);
                ImageView iconView = findIconView(iconPath, i, isList);
                // The callback carries the position and mode so the loader's later result can be
                // routed to the right map and tag format.
                Drawable icon = iconLoader.getThumbnail(i, iconPath, new ThumbnailImageCallback(this, i, isList));
                if (icon != null) {
                    removeIconPath(i, isList);
                    if (iconView != null) {
                        iconView.setImageDrawable(icon);
                    }
                }
                else {
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.default_fileicon);
                    }
                }
            }
        }
    }

    /**
     * Retries every pending value on screen in one pass, without changing loader state; pair it
     * with refreshAll when the visible range has moved.
     */
    public final void refreshVisibleItems() {
        // Refresh icons;
        reloadVisibleIcons();

        // Refresh app name directories;
        refreshAppNames();

        // Refresh children count (if directory)
        refreshChildCounts();
    }

    public final void flushIconCache() {
        boolean isList = FileShowStyle.checkCurShowIsList();
        final int min = firstVisiblePosition(isList);
        final int max = lastVisiblePosition(isList);
        // The range lets the icon loader favour visible positions; resume(false) restarts it after
        // pauseLoaders.
        iconLoader.setVisibleRange(min, max);
        iconLoader.resume(false);
    }

    /**
     * Resets loaders and pending state, for example before a new listing whose positions would not
     * match the old ones.
     */
    public final void release() {
        // The child-count and app-name loaders are stopped and then started again, so they stay
        // usable afterwards; only the icon loader has its cache cleared.
        if (childCountLoader != null) {
            childCountLoader.stop();
            childCountLoader.start();
        }

        if (iconLoader != null) {
            iconLoader.clearCache();
        }

        if (appNameLoader != null) {
            appNameLoader.stop();
            appNameLoader.start();
        }

        // Pending maps are keyed by position, so they are emptied here; keeping them would retry
        // paths at positions that now hold other files.
        listIconPaths.clear();
        gridIconPaths.clear();
        pendingAppNamePaths.clear();
        pendingChildCountPaths.clear();
    }

    /**
     * Inflates a list row and binds its child views into the given holder, which is then stored as
     * the row's tag for recycling.
     */
    private View createListItemView(final ItemHolder holder) {
        final View view = inflater.inflate(R.layout.file_item, null);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.nameView = (TextView) view.findViewById(R.id.file_name);
        holder.sizeView = (TextView) view.findViewById(R.id.file_size);
        holder.dateView = (TextView) view.findViewById(R.id.file_date);
        holder.appDirNameView = (TextView) view.findViewById(R.id.app_dir_name);
        holder.selectIcon = (ImageView) view.findViewById(R.id.file_selected_icon);
        holder.countView = (TextView) view.findViewById(R.id.folder_item_count);
        view.setTag(holder);
        return view;
    }

    /**
     * A null result is treated as an empty listing, which still reaches setFiles and sets the
     * random title text.
     */
    public final void setSortedFiles(ArrayList<FileInfo> result) {
        if (result == null) {
            result = new ArrayList<FileInfo>();
        }

        ArrayList<FileInfo> folders = new ArrayList<FileInfo>();
        ArrayList<FileInfo> filesList = new ArrayList<FileInfo>();
        for (FileInfo file : result) {
            if (file.isDirectory()) {
                folders.add(file);
            }
            else {
                filesList.add(file);
            }
        }

        // Folders and files are sorted as separate lists, and folders are placed before files
        // before the selection is restored on the combined list.
        BrowseBaseFragment.sortFileInfoLists(filesList, folders);

        // Folders are kept first by appending the sorted files after the sorted folders in one
        // list.
        folders.addAll(filesList);
        // Selection marks are restored on the combined list before it is handed to setFiles.
        BrowseDirFragment.markSelectedItems(folders);
        setFiles(folders);
    }

    /**
     * Copies entries into the adapter's own list and ignores a null argument entirely, leaving the
     * previous listing in place.
     */
    public final void setFiles(ArrayList<FileInfo> files) {
        if (files != null) {
            // Clearing the cached volume root makes the next folder row recompute it from that
            // row's path, since the new listing may be on another volume.
            this.rootPath = null;
            this.files.clear();
            this.files.addAll(files);
            int count = this.files.size();
            // An empty listing puts random symbol text in the fragment title.
            if (count == 0) {
                StringUtil.setRandomSymbolText(fragment.titleView);
            }
        }
    }

    /**
     * Builds entries from raw paths, checking each one on disk; a null list does nothing and
     * leaves the current listing as it was.
     */
    public final void setFilesFromPaths(List<String> files) {
        if (files == null)
            return;

        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        // The hidden-file setting is read once before the loop, so all paths in this call are
        // filtered the same way.
        boolean includeHidden = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", false);

        for (String path : files) {
            File file = new File(path);
            // Skip missing entries and hidden ones unless hidden files are shown
            if (!file.exists() || (!includeHidden && path.contains("/."))) {
                // The "/." test matches a hidden ancestor as well, so "/x/.cache/y.txt" is skipped
                // along with "/x/.nomedia".
                continue;
            }

            // Directories get size -1; files take their on-disk length.
            long fileSize = file.isDirectory()? -1L : file.length();
            FileInfo info = new FileInfo(file.getParent(), file.getName(), fileSize, file.lastModified(), file.isDirectory());
            list.add(info);
        }

        // All entries go in the first list and the second is empty, so directories are sorted
        // together with files here rather than placed first.
        BrowseBaseFragment.sortFileInfoLists(list, new ArrayList<FileInfo>());
        BrowseDirFragment.markSelectedItems(list);
        setFiles(list);
    }

    /**
     * Grid rows bind only the icon, name and selection badge; size, date, count and app-name views
     * stay null in the holder.
     */
    private View createGridItemView(final ItemHolder holder) {
        final View view = inflater.inflate(R.layout.dir_grid_item, null);
        holder.icon = (ImageView) view.findViewById(R.id.icon_img);
        holder.nameView = (TextView) view.findViewById(R.id.name_text);
        holder.selectIcon = (ImageView) view.findViewById(R.id.file_selected_icon);
        view.setTag(holder);
        return view;
    }

    /**
     * Shows the app name for a folder when the option is on; same steps as the app-name block in
     * getFileItemView.
     */
    private void updateAppName(final ItemHolder holder, int position) {
        if (!BrowseBaseFragment.showDirMeaningOption || !holder.isDirectory) {
            holder.appDirNameView.setVisibility(View.GONE);
            return;
        }

        // The volume root is looked up once per listing from the first folder row and reused until
        // setFiles clears it.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = SdCardUtils.findVolumeRoot(holder.path);

            if (rootPath == null) {
                holder.appDirNameView.setVisibility(View.GONE);
                return;
            }
        }

        // replaceFirst treats rootPath as a regular expression; the resulting volume-relative path
        // is the key for the app-name loader and the view tag.
        String path = holder.path.replaceFirst(rootPath, File.separator);
        String appNameTag = appNameTag(path);
        holder.appDirNameView.setTag(appNameTag);

        String appName = appNameLoader.getAppName(path, position, new TagTextCallback(this, appNameTag, position));
        if (!TextUtils.isEmpty(appName)) {
            holder.appDirNameView.setText(appName);
        }
        else {
            // On a miss the position is remembered so refreshAppNames can fill it later while it
            // stays visible.
            pendingAppNamePaths.put(position, path);
            holder.appDirNameView.setText("");
        }

        holder.appDirNameView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a folder's child count, taking the cached value first and the loader second; same
     * steps as the count block in getFileItemView.
     */
    private void updateChildCount(final ItemHolder holder, FileInfo info, int position) {
        if (!holder.isDirectory || info.isZipped()) {
            holder.countView.setVisibility(View.GONE);
            return;
        }

        // A negative cached count means unknown; zero and above are shown at once.
        long count = info.getChildrenCount();
        if(count >= 0) {
            setFolderCount(holder.countView, count);
        }
        else {
            final String countTag = countTag(holder.path, position);
            holder.countView.setTag(countTag);
            count = childCountLoader.getFolderSize(position, holder.path, BrowseBaseFragment.showHiddenFiles, new TagTimeCallback(this, countTag, position));
            if (count >= 0) {
                setFolderCount(holder.countView, count);
                setChildCount(position, count);
            } else {
                // Still loading: the position is queued for refreshChildCounts and the text is
                // blanked so a recycled row does not show another folder's count.
                pendingChildCountPaths.put(position, holder.path);
                holder.countView.setText("");
            }
        }

        holder.countView.setVisibility(View.VISIBLE);
    }

    /**
     * Picks a folder icon, a zip icon or a loader thumbnail; only plain files go through the
     * loader and can become pending.
     */
    private void updateIcon(final ItemHolder holder, FileInfo info, String filename, int position) {
        if (info.isDirectory()) {
            // Folder type
            holder.icon.setImageResource(R.drawable.folder);
        } else if (info.isZipped()) {
            // Zip type
            holder.icon.setImageBitmap(FileUtils.getFileIcon(holder.path));
        } else {
            // File type
            holder.icon.setTag(iconTag(holder.path, position));
            Drawable icon = iconLoader.getThumbnail(position, holder.path, new TagImageCallback(this, position));
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            } else {
                listIconPaths.put(position, holder.path);
                holder.icon.setImageResource(R.drawable.default_fileicon);
            }
        }

        // Names starting with a dot are drawn at alpha 180 of 255 to mark them hidden.
        holder.icon.setAlpha(filename.startsWith(".") ? 180 : 255);
    }

    /**
     * Chooses among three states: an upload badge when the path is in selectedDirCounts, hidden in
     * paste mode or for zipped entries, otherwise a checkbox reflecting the selection flag.
     */
    private void updateSelectBox(final ItemHolder holder, FileInfo info, int position, View view) {
        String tag = info.getAbsolutePath() + (info.isDirectory()? File.separator : "");
        holder.selectIcon.setTag(selectIconTag(tag));
        // Directory keys end with the separator, so "/a/dir" is looked up as "/a/dir/" while a
        // file is looked up by its bare path.
        if (fragment.selectedDirCounts.containsKey(tag)) {
            holder.selectIcon.setImageResource(R.drawable.status_upload);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setOnClickListener(null);
        }
        else if(BrowseDirFragment.isPasteMode || info.isZipped()) {
            holder.selectIcon.setVisibility(View.GONE);
        }
        else {
            holder.selectIcon.setImageResource(info.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setOnClickListener(new NavClickListener(this, position, view));
        }
    }

    /**
     * Binds a list row: reuses the recycled view when its holder has list-only views, resets tags,
     * then fills selection, icon, text fields, child count and app name in that order.
     */
    private View getFileItemView(int position, View convertView) {
        ItemHolder holder = new ItemHolder(this);
        // The holder created above is used only when a new view is inflated; for a recycled view
        // it is replaced by the view's own holder.
        if (convertView == null) {
            convertView = createListItemView(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
            // A holder without an app-name view came from a grid row, so a list layout is inflated
            // and that holder's fields are rebound to the new views.
            if (holder.appDirNameView == null) {
                convertView = createListItemView(holder);
            }
        }

        FileInfo info = files.get(position);
        String filename = info.getName();

        holder.path = info.getAbsolutePath();
        holder.isDirectory = info.isDirectory();
        holder.isZipped = info.isZipped();
        holder.length = info.length();
        holder.uri = info.getUri();
        holder.nameView.setText(filename);

        // Tags from the item this view showed before are cleared so tag lookups by refresh code
        // cannot match this row for an old path.
        holder.countView.setTag(null);
        holder.selectIcon.setTag(null);
        holder.appDirNameView.setTag(null);
        holder.icon.setTag(null);

        // Same selection logic as updateSelectBox; the click listener gets this row's view and
        // position.
        String tag = info.getAbsolutePath() + (info.isDirectory() ? File.separator : "");
        holder.selectIcon.setTag(selectIconTag(tag));
        if (fragment.selectedDirCounts.containsKey(tag)) {
            holder.selectIcon.setImageResource(R.drawable.status_upload);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setOnClickListener(null);
        }
        else if (BrowseDirFragment.isPasteMode || info.isZipped()) {
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            holder.selectIcon.setImageResource(info.getSelected() ? R.drawable.blue_selected
                    : R.drawable.blue_unselected);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setOnClickListener(new NavClickListener(this, position, convertView));
        }

        // Same icon logic as updateIcon; thumbnails that miss go into listIconPaths, since this is
        // always the list-mode path.
        if (info.isDirectory()) {
            // Folder type
            holder.icon.setImageResource(R.drawable.folder);
        } else if (info.isZipped()) {
            // Zip type
            holder.icon.setImageBitmap(FileUtils.getFileIcon(holder.path));
        } else {
            // File type
            holder.icon.setTag(iconTag(holder.path, position));
            Drawable icon = iconLoader.getThumbnail(position, holder.path, new TagImageCallback(this, position));
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            } else {
                listIconPaths.put(position, holder.path);
                holder.icon.setImageResource(R.drawable.default_fileicon);
            }
        }

        // Hidden names are dimmed to alpha 180; everything else is fully opaque.
        holder.icon.setAlpha(filename.startsWith(".") ? 180 : 255);

        // Show text info
        if (holder.dateView == null || holder.sizeView == null
                || holder.appDirNameView == null) {
            // Without the date, size or app-name views the row stops after name, selection and
            // icon.
            return convertView;
        }

        holder.dateView.setText(FileUtils.formatDate(info.lastModified()));

        // Size is hidden for folders because their entries carry no length; files show the size
        // with two digits.
        if (info.isDirectory()) {
            holder.sizeView.setVisibility(View.GONE);
        } else {
            holder.sizeView.setText(FileUtils.formatSizeWithDigits(info.length(), 2));
            holder.sizeView.setVisibility(View.VISIBLE);
        }

        // Zipped entries and plain files hide the count; only real folders get one.
        if(!holder.isDirectory || info.isZipped()){
            holder.countView.setVisibility(View.GONE);
        }
        else{
            // A cached count from an earlier load is shown directly; a negative value triggers the
            // loader request below.
            long count = info.getChildrenCount();
            if(count >= 0){
                setFolderCount(holder.countView, count);
            }
            else{
                final String countTag = countTag(holder.path, position);
                holder.countView.setTag(countTag);
                // The tag callback lets the loader update the count view later by finding it
                // through countTag.
                count = childCountLoader.getFolderSize(position, holder.path, BrowseBaseFragment.showHiddenFiles, new TagTimeCallback(this, countTag, position));
                if(count >= 0){
                    setFolderCount(holder.countView, count);
                    setChildCount(position, count);
                }
                else{
                    // A pending miss is retried by refreshChildCounts while the position stays
                    // visible.
                    pendingChildCountPaths.put(position, holder.path);
                    holder.countView.setText("");
                }
            }

            holder.countView.setVisibility(View.VISIBLE);
        }

        // The app-name line appears only for folders, and only when showDirMeaningOption is on.
        if (!BrowseBaseFragment.showDirMeaningOption || !holder.isDirectory) {
            holder.appDirNameView.setVisibility(View.GONE);
        } else {
            // If no volume root can be found for this path, the app name is hidden and binding
            // stops here.
            if (TextUtils.isEmpty(rootPath)) {
                rootPath = SdCardUtils.findVolumeRoot(holder.path);
                if (rootPath == null) {
                    holder.appDirNameView.setVisibility(View.GONE);
                    return convertView;
                }
            }

            // Worked example: with rootPath "/mnt/sd", the path "/mnt/sd/app" becomes "//app", and
            // that string is both the loader key and part of the tag.
            String path = holder.path.replaceFirst(rootPath, File.separator);
            String appNameTag = appNameTag(path);
            holder.appDirNameView.setTag(appNameTag);

            String appName = appNameLoader.getAppName(path, position,
                    new TagTextCallback(this, appNameTag, position));
            if (!TextUtils.isEmpty(appName)) {
                holder.appDirNameView.setText(appName);
            } else {
                pendingAppNamePaths.put(position, path);
                holder.appDirNameView.setText("");
            }

            holder.appDirNameView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Binds a grid row; a recycled list row is detected and replaced, since it has a size view and
     * a different layout.
     */
    private View getGridItemView(int position, View convertView) {
        ItemHolder holder = new ItemHolder(this);

        if (convertView == null) {
            convertView = createGridItemView(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
            if (holder == null) {
                convertView = createGridItemView(holder);
            } else {
                // Switched from list view, views were replaced
                if (holder.sizeView != null
                        && holder.sizeView.getVisibility() == View.VISIBLE) {
                    // A visible size view marks a view inflated as a list row, so a fresh grid
                    // view is created for the grid layout.
                    convertView = createGridItemView(holder);
                }
            }
        }

        // The old icon tag is removed first so findIconView cannot reach this recycled view
        // through the previous item's path.
        holder.icon.setTag(null);

        FileInfo info = files.get(position);
        String filename = info.getName();
        String path = info.getAbsolutePath();

        // Set icon
        holder.path = path;
        holder.length = info.length();
        if (info.isDirectory()) {
            // Folder type
            holder.icon.setImageResource(R.drawable.folder);
        } else if (info.isZipped()) {
            // Zip type
            holder.icon.setImageBitmap(FileUtils.getFileIcon(path));
        } else {
            // File type
            holder.icon.setTag(path + position);
            // Grid misses are recorded in gridIconPaths, and the tag format path plus position
            // matches findIconView in grid mode.
            Drawable icon = iconLoader.getThumbnail(position, path, new AdTagImageCallback(this, position));
            if (icon != null) {
                holder.icon.setImageDrawable(icon);
            } else {
                gridIconPaths.put(position, path);
                holder.icon.setImageResource(R.drawable.default_fileicon);
            }
        }

        // Set shade for hidden files
        holder.icon.setAlpha(filename.startsWith(".") ? 180 : 255);

        // Set string info
        holder.nameView.setText(filename);

        // Set check flags
        holder.isDirectory = info.isDirectory();
        holder.isZipped = info.isZipped();
        holder.uri = info.getUri();

        // The badge starts hidden; unlike the list, grid rows show the checkbox only in select
        // mode and never in paste mode.
        holder.selectIcon.setVisibility(View.GONE);
        String tag = info.getAbsolutePath()
                + (info.isDirectory() ? File.separator : "");
        // Directory keys carry a trailing separator, the same as in the list row.
        if (fragment.selectedDirCounts.containsKey(tag)) {
            holder.selectIcon.setImageResource(R.drawable.status_upload);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setOnClickListener(null);
        }
        else if (BrowseDirFragment.isSelectMode && !BrowseDirFragment.isPasteMode) {
            holder.selectIcon
                    .setImageResource(info.getSelected() ? R.drawable.blue_selected
                            : R.drawable.blue_unselected);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setOnClickListener(new DirClickListener(this,
                    position, convertView));
        }

        return convertView;
    }

    /**
     * Category rows reuse any recycled view as is, since only category rows have view type 2.
     */
    private View getCategoryView(int position, View convertView) {
        final ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dir_item, null);
            holder = new ItemHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.size);
            convertView.setTag(holder);
        } else
            holder = (ItemHolder) convertView.getTag();

        // Each category gets its icon and name, then either a fixed tip or a free and total size
        // line.
        DirCategory dir = categories.get(position);
        holder.icon.setImageResource(dir.getIcon());
        holder.nameView.setText(dir.getName());

        String sizeStr = "";
        // The recycle bin and system categories show fixed tip strings instead of sizes.
        if (AppConstants.recycleLabel.equals(dir.name)) {
            holder.sizeView.setText(R.string.recycle_path_tip);
        }
        else if (AppConstants.sysDirLabel.equals(dir.name)) {
            holder.sizeView.setText(R.string.system_path_tip);
        }
        else {
            // For a volume the text is free size, the "available" string, total size and the
            // "total" string in that order, each size with two digits.
            sizeStr = FileUtils.formatSizeWithDigits(dir.free, 2)
                    + context.getString(R.string.available)
                    + FileUtils.formatSizeWithDigits(dir.total, 2)
                    + context.getString(R.string.total);
            holder.sizeView.setText(sizeStr);
        }

        // The category's full path is kept on the holder; for the recycle category it is an empty
        // string.
        holder.path = dir.fullPath;
        return convertView;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change what the adapter shows.
     */
    public final ArrayList<FileInfo> getFiles() {
        return files;
    }

    /**
     * Pauses each loader that is present; flushIconCache resumes the icon loader and refreshAll
     * wakes the other two.
     */
    public final void pauseLoaders() {
        if (iconLoader != null) {
            iconLoader.pause();
        }

        if (childCountLoader != null) {
            childCountLoader.pause();
        }

        if (appNameLoader != null) {
            appNameLoader.pause();
        }
    }

    /**
     * Rebuilds categories from the storage volumes, listed once and then cached on
     * BrowseCategoryFragment, followed by the optional system root and then the recycle bin.
     */
    public final void loadCategories() {
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }

        categories.clear();
        for (StorageVolume volume : BrowseCategoryFragment.storageVolumes) {
            // Stats are refreshed on each call, so sizes reflect the moment the categories are
            // rebuilt.
            volume.refreshStats();
            // SdCardUtils gives the USB volume the fixed minor 1025; every other volume is a card.
            int iconId = volume.minor != 1025 ?  R.drawable.dir_sdcard : R.drawable.dir_udisk;
            // The first listed volume gets the internal memory icon whatever its minor number.
            if (BrowseCategoryFragment.storageVolumes.indexOf(volume) == 0) {
                iconId = R.drawable.dir_memory;
            }
            // Free space is worked out as total minus used, e.g. 64 GB total and 40 GB used gives
            // 24 GB free.
            DirCategory dir = new DirCategory(volume.path, volume.label, iconId, volume.totalBytes, volume.totalBytes - volume.usedBytes);
            categories.add(dir);
        }

        // The system root "/" is added only when the preference is set, and it is placed before
        // the recycle bin.
        if (CommonConfigPrefs.getInstance().getBoolean("need_show_system_dir_option", false)) {
            DirCategory sysDir = new DirCategory("/", AppConstants.sysDirLabel, R.drawable.dir_memory);
            categories.add(sysDir);
        }

        // The recycle bin is added last in every case and has an empty path.
        DirCategory recDir = new DirCategory("", AppConstants.recycleLabel, R.drawable.dir_recycle_bin);
        categories.add(recDir);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on getItemViewType so recycled views of one type are normally reused only by
        // the matching builder.
        int type = getItemViewType(position);
        if (type == 0 /*list*/) {
            return getFileItemView(position, convertView);
        }
        else if (type == 1 /*grid*/) {
            return getGridItemView(position, convertView);
        }
        else {
            return getCategoryView(position, convertView);
        }
    }

    /**
     * Decides whether scrolling is fast from how far the first visible position moved since
     * lastFirstVisible and the elapsed time since lastScrollTime.
     */
    public final boolean isScrollingFast(int distance, boolean isList) {
        // The distance is clamped to at least 1 so the division below cannot be by zero.
        int absDistance = Math.max(1, Math.abs(distance));
        int curPos = firstVisiblePosition(isList);
        long timeSpent = System.currentTimeMillis() - lastScrollTime;
        // Example: moving from position 10 to 13 gives 3000; with distance 20 the ratio is 150,
        // above 16.
        long posSpent = 1000 * Math.abs(curPos - lastFirstVisible);

        // Both the elapsed time (over 240 ms) and the position ratio (over 16, using long integer
        // division) must pass for a true result.
        return Math.abs(timeSpent) > 240 && posSpent / absDistance > 16;
    }

    /**
     * Looks up the selection badge only in the list view, using the same tag format that
     * getFileItemView sets on list rows.
     */
    public final ImageView findSelectIcon(String filePath) {
        ImageView selectIcon = (ImageView) fragment.listView.findViewWithTag(selectIconTag(filePath));
        return selectIcon != null ? selectIcon : null;
    }
}
