/*
 * Adapter for a category's file list, drawn as plain list rows, APK rows with package details, or
 * grid icons. The layout is chosen from the global show style and the current category.
 * loadCategory, loadFromPaths and loadArchive read files, drop hidden or empty ones according to
 * user preferences, sort them, restore saved selection flags and swap the result into fileInfos;
 * getView then binds each row from that list. Icons come from ThumbnailLoader, whose callbacks
 * find the target ImageView by the tag set here, so each tag format must match its callback.
 * Selection is kept on each FileInfo and, through selectItem, in the shared selectedPaths.
 */
package com.qihoo.explorer.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.imageloader.ThumbnailLoader;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 分类文件列表
 */
public final class CategoryListAdapter extends FileListAdapter2 {

    public final String TAG = "CategoryListAdapter";
    private ThumbnailLoader thumbnailLoader; // 获取文件缩略图
    /**
     * Keyed by APK absolute path. A null result from getApkInfo is stored as well, and no code
     * here removes entries.
     */
    public HashMap<String, ContentValues> apkInfoCache = new HashMap<>(); // APK 信息显示缓存
    private LayoutInflater inflater;
    /**
     * Backing list for every position-based method. replaceItems refills it in place and it is
     * never reassigned; the locals and the parameter named fileInfos in the load methods shadow
     * it.
     */
    private List<FileInfo> fileInfos = new ArrayList<>();

    public CategoryListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        thumbnailLoader = new ThumbnailLoader();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns: 0 for grid, 1 for list, 2 for APK list.
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on global state, not on the row, so all rows share one type at a time
        // and a change of style or category changes it for every position.
        if (FileShowStyle.checkCurShowIsList()) {
            return BrowseCategoryFragment.currentCategory == FileCategory2.APK ? 2 : 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        int count = fileInfos.size();//基本文件
        // The list calls getCount on each layout pass, so this hint call runs whenever the list is
        // empty, not only when it becomes empty.
        if (count == 0) {
            hideEmptyHint();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= fileInfos.size()) {
            return null;
        }

        return fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the same value getItemViewType reports, so the view built matches the type
        // the list recycles it under.
        int itemViewType = getItemViewType(position);
        View itemView = null;
        switch (itemViewType) {
            case 1: //列表页
                itemView = bindListItem(position, convertView);
                break;
            case 2: //APK 列表页
                itemView = bindApkItem(position, convertView);
                break;
            default: //0 图标
                itemView = bindGridItem(position, convertView);
                break;
        }

        return itemView;
    }

    private View bindListItem(int position, View convertView) {
        View itemView = convertView;
        // The fresh holder is used only when a row is inflated; otherwise the recycled view's tag
        // replaces it.
        ListViewHolder holder = new ListViewHolder(this);
        if (itemView == null) {
            itemView = createListHolder(holder);
        } else {
            holder = (ListViewHolder) itemView.getTag();
            // A recycled holder without the list-row fields came from another layout, such as the
            // grid item, so a new list row is inflated instead of binding into it.
            if (holder.dateText == null || holder.newTip == null || holder.sizeText == null) {
                itemView = createListHolder(holder);
            }
        }

        holder.icon.setTag(null);
        FileInfo fileInfo = fileInfos.get(position);
        String fileName = fileInfo.getName();
        holder.nameText.setText(fileName);
        holder.uri = fileInfo.getUri();
        holder.isDirectory = fileInfo.isDirectory();
        holder.dateText.setText(FileUtils.formatDate(fileInfo.lastModified()));
        holder.length = fileInfo.length();
        //判断是不是新文件
        List<String> categoryfiles = MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory);
        // This is a List.contains check, linear in the number of listed paths, and it runs for
        // each bound row.
        if (categoryfiles.contains(fileInfo.getAbsolutePath())) {
            holder.newTip.setVisibility(View.VISIBLE);
        } else {
            holder.newTip.setVisibility(View.GONE);
        }

        if (!fileInfo.isDirectory()) {
            holder.sizeText.setText(FileUtils.formatSizeWithDigits(fileInfo.length(), 2));
            holder.sizeText.setVisibility(View.VISIBLE);
        } else {
            holder.sizeText.setVisibility(View.GONE);
        }

        // Archive entries get no select icon. Other rows show a check icon that reflects the
        // FileInfo flag.
        if (fileInfo.isZipped()) { //归档页
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setImageResource(fileInfo.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
            // A new listener is made on each bind, so it carries the position this view shows now,
            // not the position it had when first created.
            holder.selectIcon.setOnClickListener(new ItemCheckListener(this, itemView, position));
        }
        //设置文件小图标
        holder.path = fileInfo.getAbsolutePath();
        // The tag is the path plus the position; for example, "/sdcard/a.mp3" at position 4 gives
        // "/sdcard/a.mp34". IndexedIconCallback builds the same string to find this view when the
        // thumbnail arrives.
        holder.icon.setTag(holder.path + position);
        if (fileInfo.isDirectory()) {
            holder.icon.setImageResource(R.drawable.folder); //文件夹图标
        } else {
            // A non-null drawable is shown at once. On null, the default icon shows and the
            // callback may replace it later.
            Drawable icondrawable = thumbnailLoader.getThumbnail(position, holder.path, new IndexedIconCallback(this, position));
            if (null != icondrawable) {
                holder.icon.setImageDrawable(icondrawable);
            } else {
                holder.icon.setImageResource(R.drawable.default_fileicon);
            }
        }
        // Names starting with "." are dimmed to alpha 180 out of 255, about 70 percent opaque.
        holder.icon.setAlpha(fileName.startsWith(".") ? 180 : 255);

        return itemView;
    }

    private View createListHolder(ListViewHolder holder) {
        View itemView = inflater.inflate(R.layout.file_item, null);
        holder.icon = (ImageView) itemView.findViewById(R.id.icon);
        holder.newTip = (TextView) itemView.findViewById(R.id.new_tip);
        holder.nameText = (TextView) itemView.findViewById(R.id.file_name);
        holder.sizeText = (TextView) itemView.findViewById(R.id.file_size);
        holder.dateText = (TextView) itemView.findViewById(R.id.file_date);
        holder.selectIcon = (ImageView) itemView.findViewById(R.id.file_selected_icon);
        // The holder is stored as the view tag so a bind method can read it back when this view is
        // recycled.
        itemView.setTag(holder);
        return itemView;
    }

    // APK 列表页
    private View bindApkItem(int position, View convertView) {
        View itemView = convertView;
        ListViewHolder holder = new ListViewHolder(this);
        if (itemView == null) {
            itemView = createApkHolder(holder);
        } else {
            holder = (ListViewHolder) itemView.getTag();
            // APK rows need the three package fields, so a recycled view without them is replaced
            // by a fresh APK row.
            if (holder.apkName == null || holder.apkVersion == null || holder.apkStatus == null) {
                itemView = createApkHolder(holder);
            }
        }

        holder.icon.setTag(null);
        FileInfo fileInfo = fileInfos.get(position);
        String fileName = fileInfo.getName();
        holder.nameText.setText(fileName);
        holder.uri = fileInfo.getUri();
        //设置显示时间
        holder.dateText.setText(FileUtils.formatDate(fileInfo.lastModified()));
        holder.sizeText.setText(FileUtils.formatSizeWithDigits(fileInfo.length(), 2));
        //判断是不是新文件
        List<String> categoryfiles = MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory);
        if (categoryfiles.contains(fileInfo.getAbsolutePath())) {
            holder.newTip.setVisibility(View.VISIBLE);
        } else {
            holder.newTip.setVisibility(View.GONE);
        }

        holder.selectIcon.setImageResource(fileInfo.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        // The APK listener is used here, and it does not show the bottom toolbar on the first
        // selection.
        holder.selectIcon.setOnClickListener(new ApkItemCheckListener(this, itemView, position));

        //设置文件小图标
        String apkPath = fileInfo.getAbsolutePath();
        holder.path = apkPath;
        // Tagged with the bare path and no position, because IconCallback looks the view up by
        // savePath alone.
        holder.icon.setTag(apkPath);

        Drawable icondrawable = thumbnailLoader.getThumbnail(position, apkPath, new IconCallback(this));
        if (null != icondrawable) {
            holder.icon.setImageDrawable(icondrawable);
        } else {
            // The generic APK icon shows when the loader returns no drawable.
            holder.icon.setImageResource(R.drawable.iapk);
        }
        holder.icon.setAlpha(fileName.startsWith(".") ? 180 : 255);

        ContentValues cv;
        // containsKey is used rather than a null check, so a cached null from a failed read is
        // reused instead of reading the file again.
        if (apkInfoCache.containsKey(apkPath)) {
            cv = apkInfoCache.get(apkPath);
        } else {
            cv = AndroidUtils.getApkInfo(apkPath);
            apkInfoCache.put(apkPath, cv);
        }

        // installedStatus selects the colored label: 0 means not installed, 1 or 2 means
        // installed, 3 means updatable.
        if (null != cv) {
            holder.apkName.setText(cv.getAsString("name")); //APK 名称
            holder.apkVersion.setText(cv.getAsString("versionName"));//APK 版本
            switch (cv.getAsInteger("installedStatus")) {
                case 0:
                    holder.apkStatus.setText(Html.fromHtml("<font color=#3399FF>" + activity.getString(R.string.apk_status_uninstalled) + "</font>"));
                    break;
                case 1:
                case 2:
                    holder.apkStatus.setText(Html.fromHtml("<font color=#FF9933>" + activity.getString(R.string.apk_status_installed) + "</font>"));
                    break;
                case 3:
                    holder.apkStatus.setText(Html.fromHtml("<font color=#339933>" + activity.getString(R.string.apk_status_updatable) + "</font>"));
                    break;
            }
        } else {
            // Without package info, the version and status are cleared so a recycled row does not
            // keep another APK's text.
            holder.apkName.setText(R.string.unknown);
            holder.apkVersion.setText(null);
            holder.apkStatus.setText(null);
        }

        return itemView;
    }

    private View createApkHolder(ListViewHolder holder) {
        View itemView = inflater.inflate(R.layout.file_apk_item, null);
        holder.icon = (ImageView) itemView.findViewById(R.id.icon);
        holder.newTip = (TextView) itemView.findViewById(R.id.new_tip);
        holder.nameText = (TextView) itemView.findViewById(R.id.file_name);
        holder.sizeText = (TextView) itemView.findViewById(R.id.file_size);
        holder.dateText = (TextView) itemView.findViewById(R.id.file_date);
        holder.apkName = (TextView) itemView.findViewById(R.id.apk_name);
        holder.apkVersion = (TextView) itemView.findViewById(R.id.apk_version);
        holder.apkStatus = (TextView) itemView.findViewById(R.id.apk_installed);
        holder.selectIcon = (ImageView) itemView.findViewById(R.id.file_selected_icon);
        itemView.setTag(holder);
        return itemView;
    }

    //图标页
    private View bindGridItem(int position, View convertView) {
        View itemView = convertView;
        ListViewHolder holder = new ListViewHolder(this);
        if (itemView == null) {
            itemView = createGridHolder(holder);
        } else {
            holder = (ListViewHolder) itemView.getTag();
            // Only the grid layout sets newTipIcon, so a holder without it belongs to a list or
            // APK row and a grid view is inflated instead.
            if (holder.newTipIcon == null) {
                itemView = createGridHolder(holder);
            }
        }

        holder.icon.setTag(null);
        FileInfo fileInfo = fileInfos.get(position);
        String fileName = fileInfo.getName();
        holder.nameText.setText(fileName);
        holder.uri = fileInfo.getUri();
        holder.isDirectory = fileInfo.isDirectory();
        // Hidden first and shown again below only for non-archive rows while selecting and not
        // pasting. Outside select mode, grid rows therefore never show the icon.
        holder.selectIcon.setVisibility(View.GONE);
        holder.length = fileInfo.length();
        //判断是不是新文件
        List<String> categoryfiles = MediaFileUtils.getCategoryPaths(BrowseCategoryFragment.currentCategory);
        if (categoryfiles.contains(fileInfo.getAbsolutePath())) {
            holder.newTipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newTipIcon.setVisibility(View.GONE);
        }

        if (fileInfo.isZipped()) { // 压缩页
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            // Both flags are static on BrowseCategoryFragment and shared across its instances.
            if (BrowseCategoryFragment.isSelectMode && !BrowseCategoryFragment.isPasteMode) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setImageResource(fileInfo.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
                holder.selectIcon.setOnClickListener(new ThumbnailClickListener(this, itemView, position));
            }
        }

        //设置文件小图标
        holder.path = fileInfo.getAbsolutePath();
        // Uses the same path-plus-position tag as list rows, so a thumbnail result can find this
        // grid icon.
        holder.icon.setTag(holder.path + position);
        if (fileInfo.isDirectory()) {
            holder.icon.setImageResource(R.drawable.folder); //文件夹图标
        } else {
            Drawable icondrawable = thumbnailLoader.getThumbnail(position, holder.path, new ThumbnailLoadCallback(this, position));
            if (null != icondrawable) {
                holder.icon.setImageDrawable(icondrawable);
            } else {
                holder.icon.setImageResource(R.drawable.default_fileicon);
            }
        }
        holder.icon.setAlpha(fileName.startsWith(".") ? 180 : 255);

        return itemView;
    }

    //图标页条目
    private View createGridHolder(ListViewHolder holder) {
        View itemView = inflater.inflate(R.layout.dir_grid_item, null);
        holder.icon = (ImageView) itemView.findViewById(R.id.icon_img);
        holder.nameText = (TextView) itemView.findViewById(R.id.name_text);
        holder.newTipIcon = (ImageView) itemView.findViewById(R.id.new_tip);
        holder.selectIcon = (ImageView) itemView.findViewById(R.id.file_selected_icon);
        itemView.setTag(holder);
        return itemView;
    }

    /**
     * Copies the given items into the adapter's own list without keeping the argument list.
     * Nothing is notified here, so the view changes only when a caller calls notifyDataSetChanged.
     */
    public void replaceItems(ArrayList<FileInfo> infos) {
        fileInfos.clear();
        fileInfos.addAll(infos);
    }

    public void selectItem(int position) {
        // Out-of-range positions are ignored. Besides setting the FileInfo flag, the path is added
        // to the shared selectedPaths and the fragment's selected count is updated. The view is
        // not refreshed here.
        if (position >= 0 && position < fileInfos.size()) {
            FileInfo fileInfo = fileInfos.get(position);
            fileInfo.setSelected(true);
            BrowseBaseFragment.selectedPaths.add(fileInfo.getAbsolutePath());
            activity.categoryFragment.showSelectedCount(BrowseBaseFragment.selectedPaths.size());
        }
    }

    /**
     * 根据路径列表加载文件
     *
     * @param paths 文件路径
     */
    public void loadFromPaths(List<String> paths) {
        // By default, hidden files are not shown and zero-length files are excluded.
        boolean showHiddentFile = CommonPreferences.getInstance()
                .getBoolean("need_to_show_hidden_files", false);
        boolean isChecked = CommonPreferences.getInstance().getBoolean(
                "is_checked_filter_category_option", true); // 排除0kb
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();

        int count = paths.size();
        for (int j = 0; j < count; ++j) {
            File file = new File(paths.get(j));
            // The hidden test matches "/." anywhere in the absolute path, so a file under a hidden
            // folder, such as /sdcard/.cache/a.jpg, is dropped as well as dot-named files.
            if (file.exists() && (showHiddentFile || !file.getAbsolutePath().contains("/."))
                    && (!isChecked || file.length() != 0)) { // 排除0kb
                FileInfo tempfileInfo = new FileInfo(file.getParent(), file.getName(), file.length(), file.lastModified(), file.isDirectory());
                fileInfos.add(tempfileInfo);
            }
        }

        // An empty second list is passed because paths loaded here have no new-file group.
        BrowseBaseFragment.sortFileInfoLists(fileInfos, new ArrayList<FileInfo>());

        // Selection is restored onto the freshly built FileInfo objects before they replace the
        // current items.
        restoreInfoSelection(fileInfos);
        replaceItems(fileInfos);
    }

    /**
     * Filter hidden, zero length files by user
     */
    public void loadCategory() {
        boolean showHiddentFile = CommonPreferences.getInstance()
                .getBoolean("need_to_show_hidden_files", false);
        boolean isChecked = CommonPreferences.getInstance().getBoolean(
                "is_checked_filter_category_option", true); // 排除0kb文件

        FileCategory2 nowCategory = BrowseCategoryFragment.currentCategory;
        // A category with no entry in categoryInfoMap gives an empty list rather than an error.
        FileCategory info = BrowseCategoryFragment.categoryInfoMap.get(nowCategory);
        List<FileItem> fileItems;
        if (null == info) {
            fileItems = new ArrayList<FileItem>();
        } else {
            // Copying the items keeps the loop below independent of later changes to the
            // category's own list.
            fileItems = new ArrayList<FileItem>(info.getFileItems());
        }

        //新旧文件
        List<String> newfiles = new ArrayList<String>(MediaFileUtils.getCategoryPaths(nowCategory));
        // A set copy of the new-file paths makes each membership test in the loop constant time.
        HashSet<String> newfileSet = new HashSet<String>(newfiles.size());
        newfileSet.addAll(newfiles);

        ArrayList<FileInfo> newfileInfos = new ArrayList<FileInfo>();
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        int count = fileItems.size();

        for (int j = 0; j < count; ++j) {
            File file = fileItems.get(j).getFile();
            if (file.exists() && (showHiddentFile || !file.getAbsolutePath().contains("/."))
                    && (!isChecked || file.length() != 0)) {
                FileInfo fileinfo = new FileInfo(file.getParent(), file.getName(), file.length(), file.lastModified(), file.isDirectory());
                if (newfileSet.contains(file.getAbsolutePath())) {
                    newfileInfos.add(fileinfo);
                } else {
                    fileInfos.add(fileinfo);
                }
            }
        }

        // Sorting is skipped at 1000 or more items in total; for example, 600 new plus 500 other
        // files keep their scanned order.
        if (newfileInfos.size() + fileInfos.size() < 1000) {
            BrowseBaseFragment.sortFileInfoLists(fileInfos, newfileInfos);
        }
        // New files come first, followed by the rest.
        newfileInfos.addAll(fileInfos);

        restoreInfoSelection(newfileInfos);
        replaceItems(newfileInfos);
    }

    public void deselectItem(int position) {
        if (position >= 0 && position < fileInfos.size()) {
            // Unlike selectItem, this clears only the FileInfo flag, leaves selectedPaths
            // untouched, and refreshes the view itself.
            fileInfos.get(position).setSelected(false);
            notifyDataSetChanged();
        }
    }

    public List<FileInfo> getFileInfos() {
        // Returns the live backing list, not a copy, so changes made through it show up in the
        // adapter.
        return fileInfos;
    }

    public void loadArchive(ArrayList<FileInfo> fileInfos) {
        // Outside the archive category the call does nothing and the current items stay.
        if (FileCategory2.ARCHIVE == BrowseCategoryFragment.currentCategory) {
            // A null list is treated as empty, which clears the adapter's items.
            if (fileInfos == null)
                fileInfos = new ArrayList<FileInfo>();
            ArrayList<FileInfo> fileInfos_tmp = new ArrayList<FileInfo>(fileInfos);
            ArrayList<FileInfo> dirs = new ArrayList<FileInfo>();
            ArrayList<FileInfo> files = new ArrayList<FileInfo>();

            // 目录与文件分开
            for (FileInfo fileInfo : fileInfos_tmp) {
                if (fileInfo.isDirectory()) {
                    dirs.add(fileInfo);
                } else {
                    files.add(fileInfo);
                }
            }

            // Files and directories go in as separate lists and are then joined with directories
            // first.
            BrowseBaseFragment.sortFileInfoLists(files, dirs);

            dirs.addAll(files);
            fileInfos = dirs;

            restoreInfoSelection(fileInfos);
            replaceItems(fileInfos);
        }
    }

    /**
     * Sets flags only; selectedPaths, the selected count and the view are not updated here.
     */
    public void selectAll() {
        int count = fileInfos.size();
        for (int i = 0; i < count; ++i) {
            fileInfos.get(i).setSelected(true);
        }
    }

    /**
     * Like selectAll, this changes only the FileInfo flags.
     */
    public void deselectAll() {
        int count = fileInfos.size();
        for (int i = 0; i < count; ++i) {
            fileInfos.get(i).setSelected(false);
        }
    }

}
