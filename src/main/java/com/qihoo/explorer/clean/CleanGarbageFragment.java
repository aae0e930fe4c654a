/*
 * Shows the garbage groups from a scan (recycle bin, app cache, installed APKs and a thumbnail
 * folder), lets the user toggle them and deletes the chosen files on a background thread. The host
 * FileCleanActivity sets scanFinished, and after that updateView fills the status bar and turns
 * the clean button on or off. The clean button goes through cleanSelected, then a confirm dialog,
 * and startDelete later runs GarbageScanTask on deleteThread. Scan progress reaches the UI only
 * through handler messages. The static item lists of CleanDetailCacheActivity and
 * CleanDetailApkActivity are shared with those screens: onCreate clears them, scanCacheDir fills
 * the cache list, and onResume copies both back into their groups. onCreate must set activity
 * before onCreateView builds the adapter.
 */
package com.qihoo.explorer.clean;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.database.AppDirNameHelper;
import com.qihoo.explorer.recycle.RecycleManagerActivity;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.RecycleHelper;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.QProgressLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CleanGarbageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String MARK = "M";
    public final String tag;
    /**
     * Message codes sent to handler; scanFile posts msgScanning with the path as the message
     * object.
     */
    public final int msgUpdate;
    public final int msgScanning;
    public final int msgScanDone;
    public final long cacheExpireMillis;//MS
    GarbageAdapter adapter;
    public Button cleanButton;
    FileCleanActivity activity;
    private ListView listView;
    public TextView statusBar;
    public QProgressLayout progressLayout;
    /**
     * Packages that already have an ApkItem in the cache list, so a second cache folder of the
     * same package is merged into that item instead of added again.
     */
    public HashSet<String> packageNames;
    ProgressDialog2 progressDialog;
    Thread deleteThread;
    /**
     * Reset to false by startDelete just before each delete thread starts.
     */
    boolean cancelled;
    Handler handler;

    public CleanGarbageFragment() {
        tag = "CleanGarbageFragment";
        msgUpdate = 1;
        msgScanning = 2;
        msgScanDone = 3;
        // The L makes the last multiplication long; 3,600,000 × 10 gives 36,000,000.
        cacheExpireMillis = 60 * 60 * 1000 * 10L;
        packageNames = new HashSet<String>();
        cancelled = false;
        // GarbageCleanHandler is given this fragment, so posted messages are handled against this
        // instance's views.
        handler = new GarbageCleanHandler(this);
    }

    /**
     * Returns the first row of the dir-name lookup whose "package" value is installed. It returns
     * null for an empty path, a null result or no installed match. Rows carry the "package" and
     * "name" keys that scanCacheDir reads.
     */
    public static ContentValues findInstalledPackage(String packagePath) {
        if (!TextUtils.isEmpty(packagePath)) {
            List<ContentValues> list = AppDirNameHelper.getInstance().queryByDirName(packagePath);
            if (list != null) {
                for (ContentValues contentValues : list) {
                    if (AndroidUtils.isInstalled(contentValues.getAsString("package"))) {
                        return contentValues;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Group 1 (app cache) drives the cache detail items and group 2 (installed APKs) the APK
     * detail items, as in the GarbageAdapter order. Any other id changes nothing.
     */
    public static void setAllSelected(int groupId, boolean selected) {
        if (groupId == 1) {
            for (ApkItem cacheItem : CleanDetailCacheActivity.cacheItems) {
                cacheItem.selected = selected;
            }
        } else if (groupId == 2) {
            for (ApkItem apkItem : CleanDetailApkActivity.apkItems) {
                apkItem.selected = selected;
            }
        }
    }

    /**
     * The adapter is built with this.activity, so onCreate must already have run.
     */
    private void initViews(View contentView) {
        this.cleanButton = (Button) contentView.findViewById(R.id.garbage_clean_btn);
        this.statusBar = (TextView) contentView.findViewById(R.id.scan_status_bar);
        this.progressLayout = (QProgressLayout) contentView.findViewById(R.id.garbage_qprogress_layout);
        this.adapter = new GarbageAdapter(this, this.activity);
        this.listView = (ListView) contentView.findViewById(R.id.garbage_list);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.adapter.notifyDataSetChanged();
    }

    void scanFile(String path, HashSet<String> parentSet, ArrayList<String> files) {
        // The length is read before deletion because a deleted file reports length 0.
        File file = new File(path);
        long length = file.length();
        // Progress is posted for each path, even when the delete then fails.
        this.handler.obtainMessage(this.msgScanning, path).sendToTarget();
        if (FileUtils.deleteFile(file)) {
            // Parents of deleted files are gathered once each in parentSet; a file with no parent
            // adds nothing.
            String parent = file.getParent();
            if (parent != null && !parentSet.contains(parent)) {
                parentSet.add(parent);
            }
            // A deleted file at or above the big-file minimum size leaves the big-file list and is
            // added to the caller's list.
            if (length >= this.activity.bigFileFragment.minFileSize) {
                this.activity.bigFileFragment.removeFileByPath(path);
                files.add(path);
            }
        }
    }

    void startDelete(List<String> files, List<String> dirPaths, List<String> apkPaths) {
        // Nothing starts if any of the three lists is null.
        if (!(files == null || dirPaths == null || apkPaths == null)) {
            this.progressDialog = new ProgressDialog2(this.activity);
            this.progressDialog.setTitle(getString(R.string.deling));
            this.progressDialog.hideBackgroundButton();
            this.progressDialog.setProgressListener(new GarbageCancelListener(this));
            this.progressDialog.show();
            // Cleared before the thread starts so a cancel left over from an earlier run cannot
            // stop this one.
            this.cancelled = false;
            this.deleteThread = new Thread(new GarbageScanTask(this, files, dirPaths, apkPaths));
            this.deleteThread.start();
        }
    }

    public static boolean isEmptyDir(File file) {
        // True when the directory lists no entries.
        return file.list().length == 0;
    }

    public static boolean isLogFile(String name, String extension) {
        // The matches are case-sensitive: "crash_a.txt" and "error1" match, while "mylog.txt"
        // (extension "txt") and "Log.txt" do not.
        return "log".equals(extension) || name.startsWith("log") || name.startsWith("crash") || name.startsWith("error") || "traces.txt".equals(name);
    }

    public static boolean isApkFile(String extension) {
        return "apk".equals(extension);
    }

    /**
     * Depth-first walk that returns absolute paths of regular files with non-zero length.
     * Directories and empty files are left out. A path that is not a directory, or whose listing
     * is null, gives an empty list.
     */
    private List<String> listFilesRecursive(String dir) {
        File file;
        String absolutePath;
        List<String> result = new ArrayList<String>();
        File dirFile = new File(dir);
        if (dirFile.isDirectory()) {
            String[] list = dirFile.list();
            if (list != null) {
                for (String name : list) {
                    file = new File(dir, name);
                    absolutePath = file.getAbsolutePath();
                    if (file.isDirectory()) {
                        result.addAll(listFilesRecursive(absolutePath));
                    } else if (file.length() > 0) {
                        result.add(absolutePath);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Groups are matched by their localized title. Installed APKs and the recycle bin each get
     * their own list, and the recycle bin adds its root path rather than its files. Unselected
     * groups and empty ones (getCount 0) are left out.
     */
    private void cleanSelected() {
        if (this.activity.scanFinished) {
            List apkFiles = new ArrayList();
            List recycleDirs = new ArrayList();
            List garbageFiles = new ArrayList();
            for (GarbageGroup group : this.adapter.getItems()) {
                if (group.isSelected() && group.getCount() > 0) {
                    if (group.title.equals(getString(R.string.garbage_title_installed_apk))) {
                        apkFiles.addAll(group.getFiles());
                    } else if (group.title.equals(getString(R.string.garbage_title_recycle_bin))) {
                        recycleDirs.add(AppConstants.RECYCLE_BIN_PATH);
                    } else {
                        garbageFiles.addAll(group.getFiles());
                    }
                }
            }
            // A toast is shown instead of a dialog when every selected group was empty or none was
            // selected.
            if (garbageFiles.isEmpty() && apkFiles.isEmpty() && recycleDirs.isEmpty()) {
                AndroidUtils.showToast(this.activity, R.string.toast_clean_unselect_garbage_tip);
            } else {
                // The three lists are handed to GarbageCleanDialogListener together with this
                // fragment.
                new ConfirmDialog(this.activity, new GarbageCleanDialogListener(this,
                        garbageFiles, apkFiles, recycleDirs)).setTitle(getString(R.string.clean_garbage))
                        .setMessage(getString(R.string.confirm_clean_garbage)).show();
            }
        } else {
            AndroidUtils.showToast(this.activity, R.string.toast_please_wait_scan);
        }
    }

    /**
     * After a scan, this copies each group's selection onto the detail items by position, which
     * relies on groups 1 and 2 matching setAllSelected. With no garbage, the clean button is shown
     * disabled and loses its click listener.
     */
    public final void updateView() {
        // A finishing activity is left alone. Before the scan finishes only the list is refreshed,
        // and the status text and button stay as they are.
        if (!this.activity.isFinishing()) {
            if (this.activity.scanFinished) {
                int count = 0;
                long totalSize = 0;
                long found = 0;
                // Indexing starts at 0, so the first group has no detail items in setAllSelected.
                // The second group drives the cache items and the third the APK items.
                int groupIndex = 0;
                for (GarbageGroup group : this.adapter.getItems()) {
                    // count sums the file lists shown in the status text, while found (the
                    // getCount totals) alone decides the empty state.
                    count += group.getFiles().size();
                    totalSize += group.getSize();
                    found += group.getCount();
                    setAllSelected(groupIndex, group.isSelected());
                    groupIndex++;
                }
                if (found == 0) {
                    this.statusBar.setText(R.string.garbage_no_scan_result);
                    this.cleanButton.setBackgroundResource(R.drawable.search_input);
                    this.cleanButton.setTextColor(this.activity.getResources().getColor(R.color.dark8));
                    this.cleanButton.setText(R.string.btn_no_garbage);
                    this.cleanButton.setOnClickListener(null);
                } else {
                    // The byte total is what gets formatted as the size.
                    this.statusBar.setText(getString(R.string.garbage_scan_result, new Object[]{Integer.valueOf(count),
                            FileUtils.formatSizeWithDigits(totalSize, 2)}));
                    this.cleanButton.setBackgroundResource(R.drawable.btn_ok);
                    this.cleanButton.setTextColor(this.activity.getResources().getColor(R.color.white));
                    this.cleanButton.setText(R.string.clean_selected_garbage);
                    this.cleanButton.setOnClickListener(this);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void updateSize(long size) {
        // Sets the recycle bin group's size directly.
        this.adapter.getRecycleBinItem().setSize(size);
    }

    /**
     * Only files older than cacheExpireMillis (10 hours, 36,000,000 ms) count toward the size and
     * the cache group. The ApkItem is given only those older files as well.
     */
    public final void scanCacheDir(String dirPath, ContentValues installPackage) {
        File file = new File(dirPath);
        // The folder must exist, be a directory and have a readable listing. installPackage must
        // carry "package" and "name".
        if (file.exists() && file.isDirectory() && file.list() != null) {
            List<String> listFilesRecursive = listFilesRecursive(dirPath);
            if (listFilesRecursive.size() > 0) {
                long totalSize = 0;
                long currentTimeMillis = System.currentTimeMillis();
                List<String> expiredFiles = new ArrayList<String>();
                for (String path : listFilesRecursive) {
                    File cacheFile = new File(path);
                    // only files not modified within the expiry period count as garbage
                    if (currentTimeMillis - cacheFile.lastModified() > this.cacheExpireMillis) {
                        totalSize += cacheFile.length();
                        expiredFiles.add(path);
                        // Each expired file joins the app cache group here, whether or not its
                        // package already has an item.
                        this.adapter.getAppCacheItem().addFile(cacheFile.getAbsolutePath(), cacheFile.length());
                    }
                }
                String packageName = installPackage.getAsString("package");
                String appName = installPackage.getAsString("name");
                if (totalSize > 0) {
                    // A repeat package appends to the existing item whose path equals the package
                    // name, since ApkItem's path holds the package name here. If no item matches,
                    // the files stay only in the cache group.
                    if (this.packageNames.contains(packageName)) {
                        for (ApkItem next : CleanDetailCacheActivity.cacheItems) {
                            if (next.path.equals(packageName)) {
                                next.files.addAll(expiredFiles);
                                next.size += totalSize;
                                return;
                            }
                        }
                        return;
                    }
                    this.packageNames.add(packageName);
                    CleanDetailCacheActivity.cacheItems.add(new ApkItem(appName, packageName, totalSize, expiredFiles));
                }
            }
        }
    }

    public final void scanApkDir() {
        // Only the top-level entries of this folder are added, with no recursion. Each entry's
        // File.length goes into the media cache group.
        String absolutePath = AppConstants.DCIM_THUMBNAIL_PATH;
        File file = new File(absolutePath);
        if (file.exists()) {
            String[] list = file.list();
            if (list != null) {
                int length = list.length;
                if (length > 0) {
                    GarbageGroup group = this.adapter.getMediaCacheItem();
                    for (int i = 0; i < length; i++) {
                        File child = new File(absolutePath, list[i]);
                        group.addFile(child.getAbsolutePath(), child.length());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the clean button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.garbage_clean_btn://开始清理
                cleanSelected();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail lists are static and outlive a fragment, so they and packageNames are cleared
        // before a new scan fills them.
        this.activity = (FileCleanActivity) getActivity();
        if (CleanDetailCacheActivity.cacheItems != null) {
            CleanDetailCacheActivity.cacheItems.clear();
        }
        if (CleanDetailApkActivity.apkItems != null) {
            CleanDetailApkActivity.apkItems.clear();
        }
        if (this.packageNames != null) {
            this.packageNames.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_clean_garbage, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // Passing null as the token removes all queued callbacks and messages.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's ItemViewHolder comes from its tag, and a row without one ignores the click.
        ItemViewHolder vh = (ItemViewHolder) view.getTag();
        if (vh != null) {
            // 0 is View.VISIBLE. When the mark is visible, positions 0, 1 and 2 open the recycle
            // bin, cache detail and APK detail screens instead of toggling.
            if (vh.selectedView.getVisibility() == 0) {
                if (position == 0) {
                    startActivity(new Intent(this.activity, RecycleManagerActivity.class));
                    return;
                } else if (position == 1) {
                    startActivity(new Intent(this.activity, CleanDetailCacheActivity.class));
                    return;
                } else if (position == 2) {
                    startActivity(new Intent(this.activity, CleanDetailApkActivity.class));
                    return;
                }
            }
            // Any other position, or a row whose mark is not visible, toggles the group and swaps
            // the icon to match.
            boolean selected = this.adapter.toggleItem(position);
            vh.selectedView.setImageResource(selected ? R.drawable.blue_selected : R.drawable.blue_unselected);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GarbageGroup g = adapter.getRecycleBinItem();
        // The recycle bin total is reloaded only when it was already non-zero, so a bin shown as
        // empty stays at 0.
        if (g.getSize() > 0) g.setSize(RecycleHelper.getTotalSize());

        // The detail screens may have changed item selections, so the cache and APK groups are
        // rebuilt from the shared lists. A group is selected if at least one item is, and an empty
        // list leaves it unselected.
        g = this.adapter.getAppCacheItem();
        g.clear();
        boolean selected = false;
        for (ApkItem item : CleanDetailCacheActivity.cacheItems) {
            g.addFiles(item.files, item.size);
            if (item.selected)
                selected = true;
        }
        g.setSelected(selected);

        g = this.adapter.getInstalledApkItem();
        g.clear();
        selected = false;
        for (ApkItem item : CleanDetailApkActivity.apkItems) {
            g.addFiles(item.files, item.size);
            if (item.selected)
                selected = true;
        }
        g.setSelected(selected);
        adapter.notifyDataSetChanged();
    }
}
