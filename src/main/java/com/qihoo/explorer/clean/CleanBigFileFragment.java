/*
 * Lists files at or above a size threshold, lets the user tick rows, and deletes the ticked files
 * on a background thread after a confirmation dialog. onCreate reads the threshold from config
 * prefs and starts the scanner. onCreateView then builds the list, so onCreate has to run first,
 * because initViews and refreshView use activity and minFileSizeText. refreshView pushes the
 * shared fileItems list into the adapter and reads the activity's scanFinished flag to choose
 * between the scanning state and the result state. removeFileByPath edits that same list, and
 * onDestroy clears the handler's queue and stops the scanner.
 */
package com.qihoo.explorer.clean;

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
import com.qihoo.explorer.callback.PathCallback;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.FilePropertyDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.QProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class CleanBigFileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String FILE_ARG_KEY = "N";


    public final String tag = "CleanBigFileFragment";

    public final int MSG_SCAN_DONE = 1;

    public final int MSG_DELETE_DONE = 3;


    /**
     * Set from getActivity() in onCreate and null before that. Every UI method here dereferences
     * it, including the adapter built in initViews.
     */
    FileCleanActivity activity;

    private TextView emptyView;

    public TextView scanStatusBar;

    /**
     * Model list for the screen. refreshView hands this same reference to adapter.setItems, and
     * removeFileByPath removes entries from it.
     */
    public List<FileItem> fileItems = new ArrayList<>();

    /**
     * Created and resumed in onCreate and stopped in onDestroy, so its lifetime matches the
     * fragment's.
     */
    AsyncImageLoader fileScanner;

    ListView listView;

    public BigFileAdapter adapter;

    public QProgressLayout progressLayout;

    public Button deleteButton;

    ProgressDialog2 progressDialog;

    Thread deleteThread;

    /**
     * Threshold in bytes, derived in onCreate from a megabyte setting.
     */
    public long minFileSize;

    /**
     * Human-readable form of minFileSize, inserted into the empty-list messages by refreshView.
     */
    private String minFileSizeText;

    /**
     * Reset to false each time deleteFiles starts a new delete thread.
     */
    boolean deleting = false;


    Handler handler = new BigFileHandler(this);

    /**
     * Passed to FilePropertyDialog on a long click, with this fragment as its owner.
     */
    private PathCallback fileMenuListener = new FileOpListener(this);

    /**
     * Must run after onCreate, since the adapter is built with activity. The list's click and
     * long-click events are routed back to this fragment.
     */
    private void initViews(View view) {
        deleteButton = (Button) view.findViewById(R.id.big_file_delete_btn);
        emptyView = (TextView) view.findViewById(R.id.empty);
        scanStatusBar = (TextView) view.findViewById(R.id.scan_status_bar);
        progressLayout = (QProgressLayout) view.findViewById(R.id.big_file_qprogress_layout);
        adapter = new BigFileAdapter(this, activity);
        listView = (ListView) view.findViewById(R.id.big_file_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter.notifyDataSetChanged();
    }


    /**
     * A null list is ignored without showing anything. Each call shows a progress dialog with a
     * BigFileCancelListener, then overwrites deleteThread with a new thread running
     * DeleteFilesRunnable over the given items.
     */
    void deleteFiles(List<FileItem> fileItems) {
        if (fileItems == null) return;
        progressDialog = new ProgressDialog2(activity, true);
        progressDialog.setTitle(getString(R.string.deling));
        progressDialog.setProgressListener(new BigFileCancelListener(this));
        progressDialog.show();
        deleting = false;
        deleteThread = new Thread(new DeleteFilesRunnable(this, fileItems));
        deleteThread.start();
    }


    private void confirmDelete() {
        if (activity.scanFinished) {
            // Works on a copy of the adapter's items, so the selection loop reads a snapshot
            // rather than the live list.
            List<FileItem> deleteItems = new ArrayList<>(adapter.getItems());
            List<FileItem> selectedItems = new ArrayList<>();
            for (FileItem fileItem : deleteItems) {
                if (fileItem.getSelected()) {
                    selectedItems.add(fileItem);
                }
            }
            if (selectedItems.isEmpty()) {
                AndroidUtils.showToast(activity, R.string.toast_clean_unselect_big_file_tip);
            } else {
                ConfirmDialog dialog = new ConfirmDialog(activity, new DeleteConfirmListener2(this, selectedItems));
                dialog.setTitle(getString(R.string.clean_big_file));
                dialog.setMessage(getString(R.string.confirm_delete_big_file));
                dialog.show();
            }
        } else {
            AndroidUtils.showToast(activity, R.string.toast_please_wait_scan);
        }
    }


    /**
     * Returns early if the activity is finishing. While the scan is still running, the status bar
     * and button keep their current state and only the list part below runs.
     */
    public final void refreshView() {
        if (activity.isFinishing()) return;
        if (activity.scanFinished) {
            int totalItems = fileItems.size();
            long totalSize = 0;
            for (FileItem fileItem : fileItems) {
                // Sizes add up as longs. For example, items of 60, 80 and 100 MB give totalSize
                // 251658240 bytes, passed with a count of 3 to the result string.
                totalSize += fileItem.getFileSize();
            }
            if (totalItems == 0) {
                scanStatusBar.setText(R.string.big_file_no_scan_result);
                deleteButton.setBackgroundResource(R.drawable.search_input);
                deleteButton.setTextColor(activity.getResources().getColor(R.color.dark8));
                deleteButton.setText(R.string.btn_no_garbage);
                // With no results, the click listener is removed so the greyed button does nothing
                // when tapped.
                deleteButton.setOnClickListener(null);
            } else {
                scanStatusBar.setText(getString(R.string.big_file_scan_result, totalItems, totalSize));
                deleteButton.setBackgroundResource(R.drawable.btn_ok);
                deleteButton.setTextColor(activity.getResources().getColor(R.color.white));
                deleteButton.setText(R.string.clean_selected_big_file);
                deleteButton.setOnClickListener(this);
            }
        }
        adapter.setItems(fileItems);
        // List and empty view are swapped on the adapter's count. The empty text names the
        // threshold and differs depending on whether the scan has finished.
        if (adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setText(activity.scanFinished ? getString(R.string.big_file_no_result, minFileSizeText) : getString(R.string.big_file_scanning, minFileSizeText));
            emptyView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * A null or empty path is ignored. Only the first item whose absolute path matches is removed.
     * The break matters because size is cached and removal shifts later indices. The view is not
     * refreshed here.
     */
    public final void removeFileByPath(String path) {
        if (TextUtils.isEmpty(path)) return;
        int size = fileItems.size();
        for (int i = 0; i < size; i++) {
            if (path.equals(fileItems.get(i).getFile().getAbsolutePath())) {
                fileItems.remove(i);
                break;
            }
        }
    }


    public final boolean isAboveMinSize(long fileSize) {
        // The comparison is inclusive. With the default threshold of 52428800 bytes, a file of
        // exactly 50 MB qualifies.
        return fileSize >= minFileSize;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the delete button is handled. The scan must have finished, and at least one row
            // must be ticked before the confirmation dialog appears.
            case R.id.big_file_delete_btn:
                if (activity.scanFinished) {
                    List<FileItem> deleteItems = new ArrayList<FileItem>(adapter.getItems());
                    List<FileItem> selectedItems = new ArrayList<FileItem>();
                    for (FileItem fileItem : deleteItems) {
                        if (fileItem.getSelected()) {
                            selectedItems.add(fileItem);
                        }
                    }
                    if (selectedItems.isEmpty()) {
                        AndroidUtils.showToast(activity, R.string.toast_clean_unselect_big_file_tip);
                        return;
                    }
                    ConfirmDialog dialog = new ConfirmDialog(activity, new DeleteConfirmListener2(this, selectedItems));
                    dialog.setTitle(getString(R.string.clean_big_file));
                    dialog.setMessage(getString(R.string.confirm_delete_big_file));
                    dialog.show();
                } else {
                    AndroidUtils.showToast(activity, R.string.toast_please_wait_scan);
                }
                break;

        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FileCleanActivity) getActivity();
        fileScanner = new AsyncImageLoader();
        fileScanner.resumeAndEnsurePool();
        // This local shadows the minFileSizeText field. The field is assigned separately at the
        // end of the method.
        String minFileSizeText = CommonConfigPrefs.getInstance().getString("clean_big_file_min_size", "");
        // configured value is in MB; 50 MB when not set
        minFileSize = TextUtils.isEmpty(minFileSizeText) ? 50 * 1024 * 1024 : Integer.valueOf(minFileSizeText) * 1024L * 1024L;
        // Formatted with zero decimal digits, for use in the empty-list messages.
        this.minFileSizeText = FileUtils.formatSizeWithDigits(minFileSize, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clean_big_file, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Every pending callback and message is dropped, whatever its token. The scanner started
        // in onCreate is stopped here.
        handler.removeCallbacksAndMessages(null);
        fileScanner.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileViewHolder holder = (FileViewHolder) view.getTag();
        // Rows without a FileViewHolder tag are ignored. Otherwise only the tapped row's check
        // image is updated, without notifying the adapter.
        if (holder != null) {
            // The item is fetched by position from the adapter, and its flag is flipped in place
            // on the shared FileItem.
            FileItem fileItem = (FileItem) adapter.getItem(position);
            fileItem.setSelected(!fileItem.getSelected());
            holder.selectedView.setImageResource(fileItem.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the property dialog for the file at this position. Returning true consumes the
        // long press, so no item click follows it.
        new FilePropertyDialog(activity, adapter.getItems().get(position).getFile(), fileMenuListener).show();
        return true;
    }




}
