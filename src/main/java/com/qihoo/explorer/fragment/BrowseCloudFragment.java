package com.qihoo.explorer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.CloudFileAdapter;
import com.qihoo.explorer.cloud.LoginActivity;
import com.qihoo.explorer.config.AccountPreferences;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.task.CloudCopyTask;
import com.qihoo.explorer.task.CloudCreateDirTask;
import com.qihoo.explorer.task.CloudListDBTask;
import com.qihoo.explorer.task.CloudListNetTask;
import com.qihoo.explorer.task.CloudMoveTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ErrorMessages;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.MenuActions;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.NameInputDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.ProgressListener;
import com.qihoo.explorer.view.QPathLayout;
import com.qihoo.explorer.view.SearchState;
import com.qihoo.explorer.view.TransportStatusLayout;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud tab: lists the current cloud folder (first from the local database, then from the
 * server), with pull to refresh, select/copy/move/delete/rename/new folder on cloud items, the
 * upload of a local selection pasted here, and the upload status strip. Logged out, it shows the
 * login guide instead.
 */
public class BrowseCloudFragment extends BrowseBaseFragment implements View.OnClickListener {
    public static final String LOG_TAG = "BrowseCloudFragment";

    /**
     * The cloud folder on screen, always ending in a separator ("/" is the root). The transfer
     * service creates the folders of an upload below it.
     */
    public static String currentPath = File.separator;

    public Handler uiHandler = new CloudMessageHandler(this);
    public boolean viewCreated = false;
    /**
     * The refreshable views inside pullListView and pullGridView.
     */
    public ListView listView2;
    public GridView gridView2;
    CloudFileAdapter adapter;
    /**
     * Remote paths with downloads running (files and every folder above them), with their count of
     * running downloads. Such items show the download mark and cannot be selected.
     */
    public HashMap<String, Integer> selectedCountMap = new HashMap<String, Integer>();
    /**
     * Remote name of each upload of a pasted local "move", to the local folder it came from: the
     * local file is deleted once its upload has finished.
     */
    HashMap<String, String> localPathMap = new HashMap<String, String>();
    /**
     * Remote name of each upload of a pasted local "copy", to the local folder it came from.
     */
    HashMap<String, String> remotePathMap = new HashMap<String, String>();
    /**
     * Last remote name reported once all pasted uploads had finished.
     */
    String pendingPath;
    List<TransportTaskInfo> transportTasks = new ArrayList<TransportTaskInfo>();
    /**
     * Task ids of the database listing and of the server listing of the current folder.
     */
    int listRequestId = -1;
    int refreshRequestId = -1;
    /**
     * Cloud items picked for a move; they are kept apart since the list changes while the user
     * opens the target folder.
     */
    private List<YunFileItem> moveItems = new ArrayList<YunFileItem>();
    private ProgressDialog2 operationDialog;
    /**
     * The folder whose items the adapter holds (null while none is listed).
     */
    private String listedPath;
    private LinearLayout loginLayout;
    /**
     * Logout clears the cloud caches; the tab then goes back to the root and the login guide.
     */
    private final CloudResetListener resetListener = new CloudResetListener(this);
    /**
     * Told of each finished upload, so pasted local files are handled (see localPathMap).
     */
    private final CloudTransferCallback transferCallback = new CloudTransferCallback(this);

    public BrowseCloudFragment() {
    }

    /**
     * Creates the adapter on first use; list and grid share it.
     */
    final CloudFileAdapter getAdapter() {
        if (adapter == null) adapter = new CloudFileAdapter(activity, this);
        return adapter;
    }

    /**
     * Ends the pull-to-refresh state of both views.
     */
    final void completeRefresh() {
        if (pullListView != null) pullListView.onRefreshComplete();
        if (pullGridView != null) pullGridView.onRefreshComplete();
    }

    static void showRenameProgress(BrowseCloudFragment fragment, int taskId) {
        fragment.showOperationProgress(taskId, R.string.renaming, new RenameDialogListener(fragment));
    }

    static void showDeleteProgress(BrowseCloudFragment fragment, int taskId) {
        fragment.showOperationProgress(taskId, R.string.deleting, new DeleteDialogListener(fragment));
    }

    /**
     * Rebuilds selectedCountMap from the running downloads: each remote file and each folder
     * above it counts one per download. May run off the main thread.
     */
    static void refreshTransportState(BrowseCloudFragment fragment) {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        if (UserHelper.isLoggedIn()) {
            for (TransportTaskInfo task : DownloadDbHelper.getInstance().queryActive()) {
                addCount(counts, task.remoteFileName);
                for (String parent : FileUtils.getParentPaths(task.remoteFileName)) {
                    addCount(counts, parent);
                }
            }
        }
        fragment.selectedCountMap = counts;
    }

    private static void addCount(Map<String, Integer> counts, String path) {
        Integer count = counts.get(path);
        counts.put(path, count == null ? 1 : count + 1);
    }

    /**
     * An upload of a pasted local "move" has finished: the local file is deleted off the main
     * thread, and its emptied folder too unless it is the folder the move started from.
     */
    static void updateLocalPath(BrowseCloudFragment fragment, String localFileName, String rootPath) {
        new Thread(new DeleteFileTask(fragment, localFileName, rootPath)).start();
    }

    private void showOperationProgress(int taskId, int titleRes, ProgressListener listener) {
        if (operationDialog != null && operationDialog.isShowing()) operationDialog.dismiss();
        operationDialog = new ProgressDialog2(activity);
        operationDialog.setType(taskId);
        operationDialog.setTitle(getString(titleRes));
        operationDialog.setProgressListener(listener);
        operationDialog.resetProgress();
        operationDialog.show();
    }

    /**
     * Closes the progress dialog only when it belongs to the task in msg.arg2.
     */
    private void dismissOperationProgress(Message msg) {
        if (operationDialog != null && operationDialog.isShowing() && operationDialog.getType() == msg.arg2) {
            operationDialog.dismiss();
        }
    }

    private void updateOperationProgress(Message msg) {
        if (operationDialog != null && operationDialog.isShowing() && operationDialog.getType() == msg.arg2) {
            operationDialog.updateProgress(msg.obj == null ? null : FileUtils.getFileName(String.valueOf(msg.obj)), msg.arg1);
        }
    }

    /**
     * Ends an operation: closes its dialog, shows the success text when msg.arg1 is the task's
     * success code and the server's error text otherwise, leaves select mode and lists the folder
     * again.
     */
    private void finishOperation(Message msg, int successCode, int successRes) {
        dismissOperationProgress(msg);
        if (msg.arg1 == successCode) {
            AndroidUtils.showToast(activity, successRes);
        } else {
            AndroidUtils.showToast(activity, ErrorMessages.getErrorMessage(msg.arg1));
        }
        if (isSelectMode || isPasteMode) exitSelectMode();
        refreshCurrentView();
    }

    private void cancelOperation(Message msg, int canceledRes) {
        dismissOperationProgress(msg);
        AndroidUtils.showToast(activity, canceledRes);
        if (isSelectMode || isPasteMode) exitSelectMode();
        refreshCurrentView();
    }

    void onDeleteProgress(Message msg) {
        updateOperationProgress(msg);
    }

    void onDeleteFinished(Message msg) {
        finishOperation(msg, 100001, R.string.del_suc);
    }

    void onDeleteCancelled(Message msg) {
        cancelOperation(msg, R.string.del_canceled);
    }

    void onCopyProgress(Message msg) {
        updateOperationProgress(msg);
    }

    void onCopyFinished(Message msg) {
        finishOperation(msg, 100003, R.string.copy_suc);
    }

    void onCopyCancelled(Message msg) {
        cancelOperation(msg, R.string.copy_canceled);
    }

    void onMoveProgress(Message msg) {
        updateOperationProgress(msg);
    }

    void onMoveFinished(Message msg) {
        moveItems.clear();
        finishOperation(msg, 100002, R.string.move_suc);
    }

    void onMoveCancelled(Message msg) {
        moveItems.clear();
        cancelOperation(msg, R.string.move_canceled);
    }

    /**
     * A failed rename stops its task; the result handling of 22501 follows.
     */
    void onRenameError(Message msg) {
        TaskManager.getInstance().cancelTask(msg.arg2);
    }

    void onRenameFinished(Message msg) {
        finishOperation(msg, 100004, R.string.rename_suc);
    }

    void onCreateDirFinished(Message msg) {
        finishOperation(msg, 100005, R.string.create_suc);
    }

    /**
     * Copy or folder-creation failure: msg.arg1 is the error code.
     */
    void onOperationFailed(Message msg) {
        dismissOperationProgress(msg);
        AndroidUtils.showToast(activity, ErrorMessages.getErrorMessage(msg.arg1));
        if (isSelectMode || isPasteMode) exitSelectMode();
        refreshCurrentView();
    }

    /**
     * The database listing has started: the server listing of the same folder starts alongside
     * it, and its result replaces the stored one when the folder changed on the server.
     */
    void onListStarted(Message msg) {
        if (msg.arg2 == listRequestId) {
            TaskManager.getInstance().cancelTask(refreshRequestId);
            refreshRequestId = TaskManager.getInstance().addTask(new CloudListNetTask(currentPath, true));
        }
    }

    /**
     * A listing result: obj maps the listed folder to its items. Results for another folder than
     * the one on screen are dropped.
     */
    @SuppressWarnings("unchecked")
    void onListResult(Message msg) {
        HashMap<String, List<YunFileItem>> data = (HashMap<String, List<YunFileItem>>) msg.obj;
        if (data == null || !data.containsKey(currentPath)) return;
        showItems(data.get(currentPath));
        if (msg.what == 22305) completeRefresh();
    }

    /**
     * Thumbnail urls arrived for the listed folder: the new items replace the list, selections and
     * scroll position kept.
     */
    @SuppressWarnings("unchecked")
    void onThumbsUpdated(Message msg) {
        HashMap<String, List<YunFileItem>> data = (HashMap<String, List<YunFileItem>>) msg.obj;
        if (data == null || !data.containsKey(currentPath)) return;
        List<YunFileItem> items = data.get(currentPath);
        for (YunFileItem item : items) {
            item.setSelected(selectedPaths.contains(item.getYunFile().name));
        }
        getAdapter().setItems(items);
        getAdapter().notifyDataSetChanged();
    }

    void onThumbsLoading(Message msg) {
        getAdapter().pauseThumbLoads();
    }

    void onThumbsLoaded(Message msg) {
        if (currentPath.equals(msg.obj)) getAdapter().reloadVisibleThumbs();
    }

    /**
     * The server listing failed; obj is the failed node list or null.
     */
    void onListFailed(Message msg) {
        completeRefresh();
        if (msg.arg2 == refreshRequestId) AndroidUtils.showToast(activity, R.string.cloud_list_failed);
        showEmptyOrList();
    }

    /**
     * The server reports no change since the stored listing.
     */
    void onListUnchanged(Message msg) {
        completeRefresh();
        showEmptyOrList();
    }

    private void showItems(List<YunFileItem> items) {
        for (YunFileItem item : items) {
            item.setSelected(selectedPaths.contains(item.getYunFile().name));
        }
        getAdapter().clearThumbs();
        getAdapter().setItems(items);
        listedPath = currentPath;
        getAdapter().notifyDataSetChanged();
        showEmptyOrList();
        restoreScrollPosition(currentPath, -1, -1);
    }

    /**
     * Shows the login guide when logged out, the empty text for an empty folder, and otherwise the
     * list or the grid by the current show style.
     */
    private void showEmptyOrList() {
        if (!UserHelper.isLoggedIn()) {
            loginLayout.setVisibility(View.VISIBLE);
            noSdCardLayout.setVisibility(View.GONE);
            pullListView.setVisibility(View.GONE);
            pullGridView.setVisibility(View.GONE);
            showPathLayout(false);
            actionBarLayout.setVisibility(View.GONE);
            transportStatus.setVisibility(View.GONE);
            return;
        }
        loginLayout.setVisibility(View.GONE);
        updatePath(FileUtils2.toRemotePath(currentPath));
        refreshBars();
        boolean isList = FileShowStyle.checkCurShowIsList();
        if (getAdapter().getCount() == 0 && !pullListView.isRefreshing() && !pullGridView.isRefreshing()) {
            showEmptyText(R.string.cloud_empty_folder);
            noSdCardLayout.setVisibility(View.VISIBLE);
        } else {
            noSdCardLayout.setVisibility(View.GONE);
        }
        pullListView.setVisibility(isList ? View.VISIBLE : View.GONE);
        pullGridView.setVisibility(isList ? View.GONE : View.VISIBLE);
    }

    /**
     * Lists a cloud folder: the stored listing first, then the server's (started once the
     * database task runs). refreshThumbs asks for new thumbnail urls of the folder's images.
     */
    void loadCloudFolder(String path, boolean refreshThumbs) {
        currentPath = path;
        TaskManager.getInstance().cancelTask(listRequestId);
        TaskManager.getInstance().cancelTask(refreshRequestId);
        refreshRequestId = -1;
        if (!UserHelper.isLoggedIn()) {
            listedPath = null;
            getAdapter().clearItems();
            getAdapter().notifyDataSetChanged();
            showEmptyOrList();
            return;
        }
        listRequestId = TaskManager.getInstance().addTask(new CloudListDBTask(path, refreshThumbs));
        showEmptyOrList();
    }

    /**
     * Pull to refresh and the menu's refresh: lists the current folder from the server.
     */
    public final void refresh() {
        if (!UserHelper.isLoggedIn()) {
            completeRefresh();
            return;
        }
        TaskManager.getInstance().cancelTask(refreshRequestId);
        refreshRequestId = TaskManager.getInstance().addTask(new CloudListNetTask(currentPath, true));
    }

    /**
     * Saves the scroll position of the current folder, before a show-style change or before a
     * subfolder opens.
     */
    public final void prepareShowStyleChange() {
        if (listView2 == null || gridView2 == null) return;
        if (FileShowStyle.checkCurShowIsList()) {
            View first = listView2.getChildAt(0);
            saveScrollPosition(currentPath, listView2.getFirstVisiblePosition(), first == null ? 0 : first.getTop());
        } else {
            saveScrollPosition(currentPath, gridView2.getFirstVisiblePosition());
        }
    }

    /**
     * Makes the folder named by the user under the current folder.
     */
    public final void createCloudFolder(String name) {
        int taskId = TaskManager.getInstance().addTask(new CloudCreateDirTask(currentPath + name + File.separator));
        showOperationProgress(taskId, R.string.cloud_folder_creating, new CreateDirDialogListener(this));
    }

    /**
     * Reloads the current folder with its download marks and the upload status strip.
     */
    public final void registerMediaReceiver() {
        refreshTransportState(this);
        updateTransportStatus();
        loadCloudFolder(currentPath, false);
    }

    /**
     * Saves the scroll position of the current folder (see prepareShowStyleChange).
     */
    public final void unregisterMediaReceiver() {
        prepareShowStyleChange();
    }

    /**
     * Rebuilds the download marks and the status strip without listing again.
     */
    final void updateListState() {
        refreshTransportState(this);
        updateTransportStatus();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * All pending moves to local storage are done: marks and strip are rebuilt and the folder is
     * listed again.
     */
    final void onTransfersFinished() {
        updateListState();
        refreshCurrentView();
    }

    /**
     * A transfer of the remote path in msg.obj has ended: its download marks go, the path's own
     * and one count of each folder above it.
     */
    final void onTaskStatus(Message msg) {
        String path = String.valueOf(msg.obj);
        selectedCountMap.remove(path);
        for (String parent : FileUtils.getParentPaths(path)) {
            Integer count = selectedCountMap.get(parent);
            if (count != null) {
                if (count <= 1) selectedCountMap.remove(parent);
                else selectedCountMap.put(parent, count - 1);
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Upload status strip: hidden when logged out or without records; uploads waiting or running
     * keep it visible, otherwise failures or all-succeeded show only when need_show_upload_status
     * is set.
     */
    final void updateTransportStatus() {
        if (transportStatus == null) return;
        if (!UserHelper.isLoggedIn() || isSelectMode || isPasteMode) {
            transportStatus.setVisibility(View.GONE);
            return;
        }
        UploadDatabase db = UploadDatabase.getInstance();
        if (db.countAll() <= 0) {
            transportStatus.setVisibility(View.GONE);
            return;
        }
        int active = db.countActive();
        if (active > 0) {
            transportStatus.setVisibility(View.VISIBLE);
            transportStatus.setLeftImage(R.drawable.icon_s_upload);
            if (db.countUploading() > 0) {
                transportStatus.setStatusBackground(R.color.uploading);
                transportStatus.setLeftTextWithCount(R.string.upload_status_uploading, active);
            } else {
                transportStatus.setStatusBackground(R.color.wait_upload);
                transportStatus.setLeftTextWithCount(R.string.upload_status_wait_upload, active);
            }
            return;
        }
        int failed = db.countUnfinished();
        if (failed > 0) {
            transportStatus.setStatusBackground(R.color.have_fail);
            transportStatus.setLeftTextWithCount(R.string.upload_status_havefail, failed);
            transportStatus.setLeftImage(R.drawable.icon_s_fail);
        } else {
            transportStatus.setStatusBackground(R.color.all_suc);
            transportStatus.setLeftTextWithCount(R.string.upload_status_allsuc, 0);
            transportStatus.setLeftImage(R.drawable.icon_s_success);
        }
        transportStatus.setVisibility(AccountPreferences.getInstance().getBoolean("need_show_upload_status", Boolean.valueOf(false)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void refreshCurrentView() {
        if (viewCreated) registerMediaReceiver();
    }

    /**
     * Goes to the parent folder; at the root the back press is passed on.
     */
    private void goParent() {
        if (File.separator.equals(currentPath) || TextUtils.isEmpty(currentPath)) {
            handleBackPress();
            return;
        }
        restoreScrollPosition(FileUtils.getParentDirectory(currentPath), -1, -1);
        loadCloudFolder(FileUtils.getParentDirectory(currentPath), false);
    }

    /**
     * Title bar back/edit button: leaves select mode (a paste selection is kept, as in the Dir
     * tab's back key) or else goes one folder up.
     */
    public final void navigateUp() {
        if (isSelectMode && !isPasteMode) {
            exitSelectMode();
        } else {
            goParent();
        }
    }

    @Override
    public final boolean handleBackPress(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSelectMode && !isPasteMode) {
                exitSelectMode();
                return true;
            }
            if (pathLayout != null && pathLayout.getSearchState() == SearchState.Searching) {
                pathLayout.finishSearch();
                return true;
            }
            if (!UserHelper.isLoggedIn()) {
                handleBackPress();
                return true;
            }
            goParent();
            return true;
        }
        return false;
    }

    @Override
    public final void onSelectionCleared() {
        super.onSelectionCleared();
        TaskManager.getInstance().registerListener(new CloudMessageForwarder(this));
        if (viewCreated) {
            // A reload is due when asked for, or when currentPath was set from outside (a shortcut
            // or the tab's re-tap) to another folder than the one listed.
            if (needsReload || !currentPath.equals(listedPath)) {
                needsReload = false;
                registerMediaReceiver();
            } else {
                updateListState();
                showEmptyOrList();
            }
        }
    }

    @Override
    public final void onSelectionChanged() {
        super.onSelectionChanged();
        if (pathLayout != null && AndroidUtils.isInputMethodActive(pathLayout.getWindowToken())) AndroidUtils.hideSoftInput(pathLayout.getWindowToken());
        TaskManager.getInstance().unregisterListener("CloudBrowseFragment");
        TaskManager.getInstance().cancelTask(listRequestId);
        TaskManager.getInstance().cancelTask(refreshRequestId);
        completeRefresh();
    }

    /**
     * Select all, or leave select mode when all is selected already. Items with running downloads
     * stay unselected.
     */
    @Override
    public final void onPasteModeEnd() {
        if (activity.getUiHelper().isSelectAllVisible()) {
            selectedPaths.clear();
            for (YunFileItem item : getAdapter().getItems()) {
                String name = item.getYunFile().name;
                if (!selectedCountMap.containsKey(name)) {
                    selectedPaths.add(name);
                    item.setSelected(true);
                }
            }
            showDeselectAll();
            showSelectedCount(selectedPaths.size());
            getAdapter().notifyDataSetChanged();
        } else {
            exitSelectMode();
            showSelectAll();
        }
    }

    /**
     * Selects one item and enters select mode (long press, or a tap on the select icon outside
     * select mode).
     */
    public final void onItemClick(List<YunFileItem> items, int position, View view) {
        if (position < 0 || position >= items.size()) return;
        YunFileItem item = items.get(position);
        item.setSelected(true);
        String path = item.getYunFile().name;
        if (bottomBar.getVisibility() != View.VISIBLE) {
            ensureItemVisible(view);
            transportStatus.setVisibility(View.GONE);
        }
        if (!selectedPaths.contains(path)) selectedPaths.add(path);
        enterSelectMode(selectedPaths.size(), items.size(), currentPath);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Toggles one item in select mode; deselecting the last one leaves select mode.
     */
    public final void onItemSelectToggle(List<YunFileItem> items, int position, View view) {
        if (position < 0 || position >= items.size()) return;
        YunFileItem item = items.get(position);
        String path = item.getYunFile().name;
        if (!item.getSelected()) {
            item.setSelected(true);
            if (!selectedPaths.contains(path)) selectedPaths.add(path);
            enterSelectMode(selectedPaths.size(), items.size(), currentPath);
        } else {
            item.setSelected(false);
            selectedPaths.remove(path);
            showSelectedCount(selectedPaths.size());
            if (bottomBar.getVisibility() == View.VISIBLE) showSelectAll();
            if (selectedPaths.isEmpty()) exitSelectMode();
        }
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public final void exitSelectMode() {
        super.exitSelectMode();
        moveItems.clear();
        getAdapter().deselectAll();
        getAdapter().notifyDataSetChanged();
        updateTransportStatus();
    }

    @Override
    protected final void enterPasteMode(String op) {
        super.enterPasteMode(op);
        if (transportStatus != null) transportStatus.setVisibility(View.GONE);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Pastes the selection into the current cloud folder: cloud items are copied or moved on the
     * server, a local selection (from the Dir tab) is uploaded, and for a move its local files are
     * deleted as their uploads finish.
     */
    private void pasteHere(PasteMode mode) {
        if (NavigationMode.Cloud == selectionMode) {
            for (String path : selectedPaths) {
                // A folder cannot go into itself or below itself.
                if (path.endsWith(File.separator) && currentPath.startsWith(path)) {
                    AndroidUtils.showToast(R.string.tagert_son);
                    return;
                }
            }
            // A copy into its own folder gets new names; a move there would change nothing.
            if (PasteMode.Move == mode && currentPath.equals(selectionSource)) {
                AndroidUtils.showToast(R.string.cloud_same_folder);
                return;
            }
            int taskId;
            if (PasteMode.Copy == mode) {
                taskId = TaskManager.getInstance().addTask(new CloudCopyTask(selectedPaths, currentPath, selectionSource));
                showOperationProgress(taskId, R.string.copying, new CopyDialogListener(this));
            } else {
                taskId = TaskManager.getInstance().addTask(new CloudMoveTask(moveItems, currentPath));
                showOperationProgress(taskId, R.string.moving, new MoveDialogListener(this));
            }
        } else {
            // The Dir tab records the folder the selection was made in; otherwise the first
            // item's folder stands in.
            String sourceDir = selectionSource != null ? selectionSource : FileUtils.getParentDirectory(selectedPaths.get(0));
            transportTasks = buildUploadTasks(selectedPaths, sourceDir);
            activity.addFileListener(transferCallback);
            new CopyMoveThread(this, mode, sourceDir).start();
            exitSelectMode();
        }
    }

    /**
     * One upload per local file (folders are walked), each to the current cloud folder plus its
     * path below sourceDir.
     */
    private List<TransportTaskInfo> buildUploadTasks(List<String> localPaths, String sourceDir) {
        List<String> files = new ArrayList<String>();
        for (String path : localPaths) {
            if (new File(path).isDirectory()) files.addAll(FileUtils.listFilePaths(path));
            else files.add(path);
        }
        String base = sourceDir.endsWith(File.separator) ? sourceDir : sourceDir + File.separator;
        List<TransportTaskInfo> tasks = new ArrayList<TransportTaskInfo>();
        for (String path : files) {
            File file = new File(path);
            TransportTaskInfo info = new TransportTaskInfo();
            info.fullpath = file.getAbsolutePath();
            info.localFileName = file.getAbsolutePath();
            info.name = file.getName();
            String relative = info.localFileName.startsWith(base) ? info.localFileName.substring(base.length()) : file.getName();
            info.remoteFileName = currentPath + relative;
            info.time = AppUtils.formatCurrentTime("yyyy年MM月dd日    HH:mm:ss");
            info.modifyTime = file.lastModified();
            info.size = file.length();
            info.status = 100;
            tasks.add(info);
        }
        return tasks;
    }

    /**
     * Items of the current list whose paths are selected.
     */
    private List<YunFileItem> getSelectedItems() {
        List<YunFileItem> items = new ArrayList<YunFileItem>();
        for (YunFileItem item : getAdapter().getItems()) {
            if (selectedPaths.contains(item.getYunFile().name)) items.add(item);
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_parent:
                if (isSelectMode && !isPasteMode) exitSelectMode();
                goParent();
                break;
            case R.id.cloud_login_btn:
                startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.btn_copy_new_folder:
            case R.id.btn_move_new_folder:
            case R.id.default_toolbar_item_new:
                MenuActions.showNewNodeDialog(activity);
                break;
            case R.id.btn_copy_yes:
                pasteHere(PasteMode.Copy);
                break;
            case R.id.btn_move_yes:
                pasteHere(PasteMode.Move);
                break;
            case R.id.btn_copy_no:
            case R.id.btn_move_no:
                exitSelectMode();
                refreshCurrentView();
                break;
            case R.id.toolbar_item_copy:
                enterPasteMode("copy");
                break;
            case R.id.toolbar_item_move:
                moveItems = getSelectedItems();
                enterPasteMode("move");
                break;
            case R.id.toolbar_item_del:
                ConfirmDialog confirm = new ConfirmDialog(activity, new CloudBatchActionListener(this));
                confirm.setMessage(getString(R.string.is_del));
                confirm.setTitle(getString(R.string.del_file));
                confirm.setOkText(getString(R.string.del));
                confirm.show();
                break;
            case R.id.toolbar_item_rename:
                if (selectedPaths.size() != 1) {
                    AndroidUtils.showToast(R.string.only_one_item_rename);
                } else {
                    String path = selectedPaths.get(0);
                    boolean isDir = path.endsWith(File.separator);
                    String name = isDir ? FileUtils.getParentName(path) : FileUtils.getFileName(path);
                    NameInputDialog renameDialog = new NameInputDialog(activity, isDir ? FileType.FOLDER : FileType.FILE, NavigationMode.Cloud, currentPath,
                            new CloudTargetPathListener(this, name, isDir, path));
                    renameDialog.setTitle(getString(R.string.rename));
                    renameDialog.setTip(getString(R.string.input_new_file_name));
                    renameDialog.setOkText(getString(R.string.modify));
                    renameDialog.setInitialName(name);
                    renameDialog.show();
                }
                break;
            case R.id.toolbar_item_select_all:
            case R.id.toolbar_item_select_nothing:
                onPasteModeEnd();
                break;
            case R.id.default_toolbar_item_view_grid:
                MenuActions.setBigGridStyle(activity);
                updateStyleButtons();
                break;
            case R.id.default_toolbar_item_view_list:
                MenuActions.setListStyle(activity);
                updateStyleButtons();
                break;
            case R.id.default_toolbar_item_refresh:
                MenuActions.refresh(activity);
                break;
            case R.id.default_toolbar_item_setting:
                MenuActions.openSettings(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An invalid cookie reported by the cloud SDK logs the user out.
        SdkConfig.setYunpanInterface(new CloudAuthCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_cloud_browse, container, false);
        titleView = (TextView) contentView.findViewById(R.id.empty_tip);
        noSdCardLayout = (LinearLayout) contentView.findViewById(R.id.empty_layout);
        loginLayout = (LinearLayout) contentView.findViewById(R.id.cloud_login_layout);
        contentView.findViewById(R.id.cloud_login_btn).setOnClickListener(this);
        bottomBar = (LinearLayout) contentView.findViewById(R.id.bottom_toolbar);
        copyBar = (LinearLayout) contentView.findViewById(R.id.copy_confirm);
        moveBar = (LinearLayout) contentView.findViewById(R.id.move_confirm);
        int[] buttons = {R.id.btn_move_yes, R.id.btn_move_new_folder, R.id.btn_move_no, R.id.btn_copy_yes, R.id.btn_copy_new_folder,
                R.id.btn_copy_no, R.id.toolbar_item_copy, R.id.toolbar_item_move, R.id.toolbar_item_del, R.id.toolbar_item_rename,
                R.id.toolbar_item_select_all, R.id.toolbar_item_select_nothing, R.id.go_parent, R.id.default_toolbar_item_new,
                R.id.default_toolbar_item_refresh, R.id.default_toolbar_item_setting};
        for (int id : buttons) {
            contentView.findViewById(id).setOnClickListener(this);
        }
        actionBarLayout = (LinearLayout) contentView.findViewById(R.id.default_bottom_toolbar);
        listViewToggleButton = (Button) contentView.findViewById(R.id.default_toolbar_item_view_grid);
        listViewToggleButton.setOnClickListener(this);
        gridViewToggleButton = (Button) contentView.findViewById(R.id.default_toolbar_item_view_list);
        gridViewToggleButton.setOnClickListener(this);
        pathLayout = (QPathLayout) contentView.findViewById(R.id.qpath_layout);
        pathLayout.setSearchButtonVisible(false);
        pathLayout.setSearchCallback(new CloudPathChangeListener(this));

        pullListView = (PullToRefreshListView) contentView.findViewById(R.id.cloud_file_list);
        pullListView.setOnRefreshListener(new PullRefreshListener(this));
        listView2 = pullListView.getRefreshableView();
        listView2.setAdapter(getAdapter());
        listView2.setOnItemClickListener(new CloudItemClickListener(this));
        listView2.setOnItemLongClickListener(new CloudItemLongClickListener(this));
        listView2.setOnScrollListener(new CloudScrollListener(this));
        pullGridView = (PullToRefreshGridView) contentView.findViewById(R.id.cloud_file_grid);
        pullGridView.setOnRefreshListener(new PullRefreshListener(this));
        gridView2 = pullGridView.getRefreshableView();
        gridView2.setNumColumns(GridView.AUTO_FIT);
        gridView2.setColumnWidth(AndroidUtils.dpToPx(90.0F));
        gridView2.setAdapter(getAdapter());
        gridView2.setOnItemClickListener(new CloudItemClickListener(this));
        gridView2.setOnItemLongClickListener(new CloudItemLongClickListener(this));
        gridView2.setOnScrollListener(new CloudScrollListener(this));

        transportStatus = (TransportStatusLayout) contentView.findViewById(R.id.transport_status_view);
        transportStatus.setOnTouchListener(new BrowseCloudTouchListener(this));
        // Removed first, so a recreated view does not register the listener twice.
        FileUtils2.removeClearListener(resetListener);
        FileUtils2.addClearListener(resetListener);
        viewCreated = true;
        registerMediaReceiver();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NavigationMode.Cloud == MainActivity.currentTab) {
            TaskManager.getInstance().registerListener(new CloudMessageForwarder(this));
            if (UserHelper.isLoggedIn()) activity.addFileListener(transferCallback);
            registerMediaReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TaskManager.getInstance().unregisterListener("CloudBrowseFragment");
        TaskManager.getInstance().cancelTask(listRequestId);
        TaskManager.getInstance().cancelTask(refreshRequestId);
        completeRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.clearThumbs();
        FileUtils2.removeClearListener(resetListener);
        uiHandler.removeCallbacksAndMessages(null);
        TaskManager.getInstance().unregisterListener("CloudBrowseFragment");
        TaskManager.getInstance().cancelTask(listRequestId);
        TaskManager.getInstance().cancelTask(refreshRequestId);
    }
}
