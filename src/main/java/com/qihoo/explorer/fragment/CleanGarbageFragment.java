/*
 * A cleanup screen that lists groups of garbage files, lets the user tick groups, and deletes the
 * paths of the ticked groups after a confirmation dialog. onCreate caches the hosting
 * FileCleanActivity, and onCreateView builds the adapter from it, so onCreate must run first. Once
 * the activity's scanFinished flag is set, refreshCleanState totals the groups and switches the
 * clean button between a disabled look and an active one. A button click goes to confirmClean,
 * which gathers the paths, shows the dialog and passes the paths to ConfirmCleanListener.
 * deleteFiles shows a blocking progress dialog and runs DeleteFilesTask on a new thread.
 */
package com.qihoo.explorer.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.FileCleanActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.StoragePaths;
import com.qihoo.explorer.util.DialogHelper;
import com.qihoo.explorer.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanGarbageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "M";
    public Button cleanButton;
    public TextView statusBar;
    public GarbageAdapter adapter;
    private ListView listView;
    /**
     * Built in the constructor, so it exists before onCreate runs and before any view is inflated.
     */
    Handler handler;
    /**
     * Null until onCreate runs, and confirmClean and refreshCleanState read it without a check.
     */
    FileCleanActivity activity;
    public final String tagName = "CleanGarbageFragment";
    public final int requestCode = 1;
    /**
     * Kept in a field so the dialog outlives deleteFiles while the background thread runs.
     */
    ProgressDialog progressDialog;

    public CleanGarbageFragment() {
        handler = new ScanHandler2(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // Rows with no view holder in their tag are ignored.
        GarbageViewHolder vh = (GarbageViewHolder) view.getTag();
        if (vh != null) {
            GarbageGroup group = (GarbageGroup) adapter.getItem(position);
            // Flips the group flag and redraws only this row's icon, without notifying the
            // adapter.
            group.setSelected(!group.isSelected());
            vh.checkIcon.setImageResource(group.isSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.garbage_clean_btn:
                confirmClean();
                break;
        }
    }

    private void confirmClean() {
        if (activity.scanFinished) {
            ArrayList<String> paths = new ArrayList<String>();
            // Selected groups' paths are appended in adapter order; two selected groups holding 3
            // and 2 paths give a list of 5.
            for (GarbageGroup group : adapter.getGroups()) {
                if (group.isSelected()) {
                    paths.addAll(group.getPaths());
                }
            }

            // Nothing selected gives only a toast, and no dialog is shown.
            if (paths.isEmpty()) {
                DialogHelper.showToast(activity, R.string.toast_clean_unselect_garbage_tip);
                return;
            }

            DialogHelper.createConfirmDialog(activity, R.string.notify, R.string.confirm_clean_garbage,
                    R.string.ok, new ConfirmCleanListener(this, paths),
                    R.string.cancel, new CancelCleanListener(this)).show();
        } else {
            DialogHelper.showToast(activity, R.string.toast_please_wait_scan);
        }
    }

    public static boolean isEmptyDir(File f) {
        final String[] list = f.list();
        return list.length == 0;
    }

    /**
     * True only for the exact lowercase string "apk", so "APK" or "app.apk" give false.
     */
    public static boolean isApkFile(String fileName) {
        return "apk".equals(fileName);
    }

    /**
     * Case-sensitive: "crash_1.txt" matches by prefix, while "mylog.txt" and "Error.txt" do not.
     */
    public static boolean isLogFile(String fileName, String fullName) {
        return "log".equals(fullName)
                || fileName.startsWith("log")
                || fileName.startsWith("crash")
                || fileName.startsWith("error")
                || "traces.txt".equals(fileName);
    }

    /**
     * Each call creates a new adapter, so groups held by the previous adapter are dropped.
     */
    private void initViews(View view) {
        cleanButton = (Button) view.findViewById(R.id.garbage_clean_btn);
        statusBar = (TextView) view.findViewById(R.id.scan_status_bar);
        adapter = new GarbageAdapter(this, activity);
        listView = (ListView) view.findViewById(R.id.garbage_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    private void deleteFiles(List<String> paths) {
        // A null list does nothing; an empty list still shows the dialog and starts the task.
        if (paths != null) {
            progressDialog = DialogHelper.createProgressDialog(activity, R.string.del_notify, 0);
            // Not cancelable, so the user cannot dismiss the dialog while deletion runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Deletion runs off the UI thread; the task holds this fragment and the path list.
            new Thread(new DeleteFilesTask(this, paths)).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (FileCleanActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_clean_garbage, container, false);
        cleanButton = (Button) view.findViewById(R.id.garbage_clean_btn);
        statusBar = (TextView) view.findViewById(R.id.scan_status_bar);
        adapter = new GarbageAdapter(this, activity);
        listView = (ListView) view.findViewById(R.id.garbage_list);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void refreshCleanState() {
        // Skipped while the activity is finishing, so no widgets are touched during teardown.
        if (!activity.isFinishing()) {
            if (activity.scanFinished) {
                // totalSize counts paths, while sts sums bytes: groups with 3 files of 1024 bytes
                // and 2 files of 2048 bytes give 5 and 3072.
                int totalSize = 0;
                long sts = 0L;
                for (GarbageGroup group : adapter.getGroups()) {
                    totalSize += group.getPaths().size();
                    long size = group.getTotalSize();
                    sts += size;
                }

                // With no files, the button gets the input-field look and loses its listener, so
                // taps do nothing.
                if (totalSize == 0) {
                    statusBar.setText(R.string.garbage_no_scan_result);
                    cleanButton.setBackgroundResource(R.drawable.search_input);
                    cleanButton.setTextColor(activity.getResources().getColor(R.color.dark8));
                    cleanButton.setText(R.string.btn_no_garbage);
                    cleanButton.setOnClickListener(null);
                } else {
                    // The label shows the byte total of the listed files.
                    statusBar.setText(getString(R.string.garbage_scan_result, totalSize, FileSizeFormatter.formatSize(sts, 2)));
                    cleanButton.setBackgroundResource(R.drawable.btn_ok);
                    cleanButton.setTextColor(activity.getResources().getColor(R.color.white));
                    cleanButton.setText(R.string.clean_selected_garbage);
                    cleanButton.setOnClickListener(this);
                }
            }
            // Runs even before the scan finishes, so the list shows whatever the groups hold so
            // far.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds every file of the cache directory to the adapter's cache group.
     */
    public final void scanCacheDir() {
        // Only top-level entries are added, with no recursion, and each entry's size comes from
        // File.length.
        File file = new File(StoragePaths.cachePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            int size = files.length;
            if (size > 0) {
                GarbageGroup group = adapter.getCacheGroup();
                for (int i = 0; i < size; i++) {
                    group.addFile(files[i].getAbsolutePath(), files[i].length());
                }
            }
        }
    }
}
