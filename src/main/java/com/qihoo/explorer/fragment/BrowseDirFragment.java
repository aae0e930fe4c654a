/*
 * Browses local storage: it lists directories and archive contents through tasks queued on
 * TaskManager, shows them in a list or a grid that share one FileListAdapter, and runs copy, move,
 * rename, delete, zip, unzip, send and cloud transfers from toolbar and popup clicks. Each task id
 * returned by addTask is kept either in dirLoadToken or unzipLoadToken or as the type of a
 * progress dialog, and most message handlers act only when msg.arg2 equals that id, so output from
 * cancelled or replaced tasks is dropped. The static currentPath and unzipPath hold the location,
 * and isSdCardRootPath starts a listing for a path and returns the directory to store back.
 * selectedDirCounts counts active download records per path and per parent path;
 * registerMediaReceiver rebuilds it and onDownloadMark decrements it. A TaskManager listener is
 * registered on resume and on selection clear, and the "BrowseDirFragment" listener is
 * unregistered with both listings cancelled on pause, destroy and selection change.
 */
package com.qihoo.explorer.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.adapter.FileListAdapter;
import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.cloud.ChoosePathActivity;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.UserConfigPrefs;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.CloudNodeList;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.task.FileCopyTask;
import com.qihoo.explorer.task.FileMoveTask;
import com.qihoo.explorer.task.FileListTask;
import com.qihoo.explorer.task.FileReadZipListTask;
import com.qihoo.explorer.task.FileRenameTask;
import com.qihoo.explorer.task.FileUnZipTask;
import com.qihoo.explorer.task.OpenZipFileTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.task.ZipFileTask;
import com.qihoo.explorer.transport.SendQRActivity;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.MediaIndexer;
import com.qihoo.explorer.util.MenuActions;
import com.qihoo.explorer.util.NetworkUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.FilePropertyDialog;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.NameConflictDialog;
import com.qihoo.explorer.view.NameInputDialog;
import com.qihoo.explorer.view.OperationType;
import com.qihoo.explorer.view.PathSelectDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.ProgressDialog3;
import com.qihoo.explorer.view.QGridView;
import com.qihoo.explorer.view.QListView;
import com.qihoo.explorer.view.QPathLayout;
import com.qihoo.explorer.view.SearchState;
import com.qihoo.explorer.view.TransportStatusLayout;
import com.qihoo.explorer.view.ZipCompleteDialog;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/** Local-storage browser (file-system tab). */
public class BrowseDirFragment extends BrowseBaseFragment implements View.OnClickListener {
    public static final String BROWSE_TAG_PREFIX = "B";
    /**
     * Tag for the Log.e call in unregisterMediaReceiver.
     */
    public static final String LOG_TAG = "BrowseDirFragment";

    private ImageView zipIcon;
    private TextView zipText;
    private Button newButton;
    private Button refreshButton;
    private Button sortButton;
    private Button settingButton;
    private Button selectAllButton;
    private Button selectNothingButton;

    /**
     * Static, so one value is shared by every instance. At different points it holds an absolute
     * path, a display path from FileUtils.toPhoneDisplayPath, the top label
     * AppConstants.myPhoneLabel2 or a path into an archive; listing results are matched against it
     * by key.
     */
    public static String currentPath = "";

    public static final int MSG_CODE_220 = 220;
    public static final int MSG_CODE_222 = 222;
    public static final int MSG_CODE_226 = 226;
    public static final int MSG_CODE_402 = 402;

    /**
     * Copy and move dialogs are built on first use and reused; setType stores the task id, and the
     * progress handlers update a dialog only while that id matches msg.arg2.
     */
    ProgressDialog2 copyDialog;
    ProgressDialog2 moveDialog;

    ProgressDialog2 renameDialog;
    ProgressDialog2 deleteDialog;

    /**
     * Used while an archive entry is opened (openZipFileEntry) and closed by
     * dismissProgressDialog; archiveDialog is rebuilt for every zip or unzip by startZip and
     * startUnzip.
     */
    ProgressDialog2 unzipDialog;
    ProgressDialog3 archiveDialog;

    /**
     * Static path inside the archive being browsed. onUnzipListLoaded reads its result map with
     * this key, and isCategoryBusy moves it up one level together with currentPath.
     */
    public static String unzipPath = "";
    private Button goParentButton;

    /**
     * Both set by showPathListDialogOp before cloud entries are collected: pendingTargetPath is
     * the selection's source prefix and savedPath the local directory that replaces it in
     * addDownloadTask.
     */
    private String pendingTargetPath;
    String savedPath;

    /**
     * Maps a local path to the number of active download records at that path or below it. A file
     * with a download in progress is counted once, and each parent from FileUtils.getParentPaths
     * once per download beneath it.
     */
    public HashMap<String, Integer> selectedDirCounts = new HashMap<String, Integer>();
    /**
     * Set to true at the end of onCreateView, once every view field is wired.
     */
    public boolean viewCreated = false;
    private FileListAdapter fileAdapter;
    TransferService transferService;

    /**
     * Ids of the current directory listing and archive listing; -1 before any task. Each new
     * addTask overwrites them, so messages tagged with an older id stop matching.
     */
    int dirLoadToken = -1;
    int unzipLoadToken = -1;

    /**
     * Paths handed to the follow-up copy or move in onListDialogFinished. onRenameResult and
     * onMoveResult replace unRenamedPaths from the task result, and showCopyMoveDialogForTask and
     * showMoveDialogForTask clear these three lists.
     */
    List<String> unRenamedPaths = new ArrayList<String>();
    List<String> renamePaths = new ArrayList<String>();

    List<String> pendingPaths = new ArrayList<String>();
    /**
     * renameSourceKeys keeps insertion order for prefix matching, and renameMap maps each original
     * local key to the unique name FileUtils.getUniqueFileName chose for it; clearRenameMaps
     * empties both.
     */
    List<String> renameSourceKeys = new ArrayList<String>();
    HashMap<String, String> renameMap = new HashMap<String, String>();
    HashMap<String, String> renameSourceMap = new HashMap<String, String>();
    HashMap<String, String> renameTargetMap = new HashMap<String, String>();
    /**
     * Collects download records built by addDownloadTask for the cloud entries found by
     * loadCloudDir.
     */
    List<TransportTaskInfo> downloadTasks = new ArrayList<TransportTaskInfo>();
    long lastTransferTime;

    /**
     * Receives posted messages, including message 242 with a missing archive path from openArchive
     * and openZipFileEntry; onDestroy removes all of its pending work.
     */
    public Handler uiHandler = new BrowseDirHandler(this);

    /**
     * Lets onSelectionCleared rebuild the download marks only the first time it runs.
     */
    public boolean firstResume = true;

    /**
     * Only shows the cannot-read toast.
     */
    static void getPendingOperation() {
        AndroidUtils.showToast(R.string.contain_cant_read_file);
    }

    /**
     * Closes the archive-entry progress dialog only when it is showing and its stored type equals
     * the task id in msg.arg2.
     */
    final void dismissProgressDialog(Message msg) {
        int taskId = msg.arg2;
        if (unzipDialog != null && unzipDialog.isShowing() && unzipDialog.getType() == taskId) unzipDialog.dismiss();
    }

    /**
     * Creates the adapter lazily on first call and returns the same instance afterwards, so the
     * list view, the grid view and every handler work on one file list and one set of selection
     * flags.
     */
    final FileListAdapter removeBottomPadding() {
        if (fileAdapter == null) fileAdapter = new FileListAdapter(activity, this);
        return fileAdapter;
    }

    /**
     * Moves one level up. The path is turned into its display form first so the comparison with
     * the top label works for absolute paths too; at the top label the back press is handed to the
     * no-argument handleBackPress.
     */
    private void isCategoryBusy() {
        if (currentPath.startsWith("/")) currentPath = FileUtils.toPhoneDisplayPath(currentPath);
        String parentPath = currentPath;

        if (AppConstants.myPhoneLabel2.equals(parentPath)) {
            handleBackPress();
        } else {
            // Both listings are cancelled before the paths change, so a result for the old
            // directory cannot land after the new one is requested; toggleBottomBar(true) then
            // lists the parent even during a search.
            TaskManager.getInstance().cancelTask(dirLoadToken);
            TaskManager.getInstance().cancelTask(unzipLoadToken);
            unzipPath = FileUtils.getParentDirectory(unzipPath);
            currentPath = FileUtils.getParentDirectory(currentPath);
            toggleBottomBar(true);
        }
    }

    /**
     * Hides the keyboard, unregisters the "BrowseDirFragment" task listener and cancels both
     * listing tasks, so no late message changes the view.
     */
    @Override
    public final void onSelectionChanged() {
        super.onSelectionChanged();
        if (pathLayout != null && AndroidUtils.isInputMethodActive(pathLayout.getWindowToken())) AndroidUtils.hideSoftInput(pathLayout.getWindowToken());
        TaskManager.getInstance().unregisterListener("BrowseDirFragment");
        TaskManager.getInstance().cancelTask(dirLoadToken);
        TaskManager.getInstance().cancelTask(unzipLoadToken);
    }

    @Override
    public final boolean handleBackPress(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!SdCardUtils.isMounted()) {
                handleBackPress();
                return true;
            }
            if (isSelectMode && !isPasteMode) {
                exitSelectMode();
                return true;
            }
            if (pathLayout.getSearchState() == SearchState.Searching) {
                pathLayout.finishSearch();
                return true;
            }
            isCategoryBusy();
            return true;
        }
        return false;
    }

    @Override
    public final void onSelectionCleared() {
        super.onSelectionCleared();
        TaskManager.getInstance().registerListener(new FragmentMessageSink(this));
        showNoSdCardIfNeeded();
        if (firstResume) {
            registerMediaReceiver();
            firstResume = false;
        }
    }

    @Override
    public final void onPasteModeEnd() {
        if (activity.getUiHelper().isSelectAllVisible()) {
            selectedPaths.clear();
            for (FileInfo fileInfo : removeBottomPadding().getFiles()) {
                // Directories get a trailing separator before the lookup, so a directory is
                // skipped only when it is stored in selectedDirCounts in that same form.
                String entryPath = fileInfo.getAbsolutePath() + (fileInfo.isDirectory() ? File.separator : "");
                if (!selectedDirCounts.containsKey(entryPath)) {
                    selectedPaths.add(fileInfo.getAbsolutePath());
                    fileInfo.setSelected(true);
                }
            }
            showDeselectAll();
            showSelectedCount(selectedPaths.size());
            removeBottomPadding().notifyDataSetChanged();
        } else {
            // Select-nothing: leave selection mode and show the select-all button again.
            exitSelectMode();
            showSelectAll();
        }
    }

    /**
     * Applies a finished directory listing. msg.obj maps paths to file lists and only the list
     * stored under currentPath is shown, so a result for a path the user has already left is
     * ignored even when the token matches.
     */
    void onDirListLoaded(Message msg) {
        int taskId = msg.arg2;
        if (dirLoadToken == taskId) {
            final HashMap<String, ArrayList<FileInfo>> dirResult = (HashMap<String, ArrayList<FileInfo>>) msg.obj;
            if (dirResult != null && dirResult.containsKey(currentPath)) {
                ArrayList<FileInfo> files = dirResult.get(currentPath);
                // Selection flags are set on the new items before the adapter receives them; a
                // null list for the key becomes an empty list so the adapter and showBottomBar
                // still see a count of zero.
                markSelectedItems(files);

                String normalized = FileUtils.toDirectory(currentPath);
                if (files == null) files = new ArrayList<FileInfo>();

                removeBottomPadding().setFiles(files);
                removeBottomPadding().release();
                removeBottomPadding().pauseLoaders();
                removeBottomPadding().notifyDataSetChanged();

                // showBottomBar chooses the empty layout, list or grid from the new count, then
                // the saved scroll offset for this directory is applied.
                showBottomBar();
                restoreScrollPosition(normalized);
            }
        }
    }

    /**
     * On a failed current listing the toast is shown and a listing of AppConstants.rootDirPath
     * starts; the directory that isSdCardRootPath returns becomes currentPath.
     */
    void onDirListFailed(Message msg) {
        int taskId = msg.arg2;
        if (dirLoadToken == taskId) {
            AndroidUtils.showToast(R.string.tip_dir_cant_list);
            currentPath = isSdCardRootPath(AppConstants.rootDirPath);
        }
    }

    /**
     * Redraws the current location. Archive paths go to openArchive; the top label shows the
     * category list with the path bar and toolbars hidden; any other path is listed again, unless
     * a search is active and publish is false, in which case only the search view is refreshed.
     */
    public final void toggleBottomBar(boolean publish) {
        if (ArchiveUtils.isZipFile(currentPath)) {
            // A path ending in the separator is opened as a directory inside the archive,
            // otherwise as the archive itself.
            if (!currentPath.startsWith("/")) currentPath = FileUtils.toDirectory(currentPath);
            final boolean open = currentPath.endsWith(File.separator);
            openArchive(currentPath, open);
        } else {
            String root = currentPath;
            if (AppConstants.myPhoneLabel2.equals(root)) {
                goParentButton.setVisibility(View.GONE);
                showActionBar(false);
                showOperationBar(false);
                noSdCardLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                showPathLayout(false);
                removeBottomPadding().loadCategories();
                removeBottomPadding().notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            } else {
                // When hidden files are not shown, selected paths containing "/." are dropped,
                // which also catches files inside hidden directories. For ["/sd/a", "/sd/.x",
                // "/sd/.y"]: index 1 is removed, the index steps back and the size drops to 2,
                // then "/sd/.y" at index 1 is removed, leaving ["/sd/a"].
                if (isSelectMode && !isPasteMode
                        && !CommonPreferences.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false))) {
                    boolean hiddenFound = false;
                    int hiddenSize = selectedPaths.size();
                    for (int idx = 0; idx < hiddenSize; idx++) {
                        if (selectedPaths.get(idx).contains("/.")) {
                            selectedPaths.remove(idx);
                            hiddenSize--;
                            idx--;
                            hiddenFound = true;
                        }
                    }
                    // If nothing remains the selection mode ends; otherwise the count is updated,
                    // and the toast is shown in both cases.
                    if (hiddenFound) {
                        if (!selectedPaths.isEmpty()) showSelectedCount(selectedPaths.size());
                        else exitSelectMode();
                        AndroidUtils.showToast(R.string.cancel_hidden_file_selected_status);
                    }
                }
                // While pasting, the search is finished and a real listing forced, because the
                // paste target is the listed directory.
                if (isSelectMode && isPasteMode) {
                    pathLayout.finishSearch();
                    publish = true;
                }
                if (publish || pathLayout == null || !pathLayout.isSearching()) {
                    currentPath = isSdCardRootPath(currentPath);
                } else {
                    refreshBars();
                    if (!isPasteMode && !isSelectMode) {
                        removeBottomPadding().deselectAll();
                        removeBottomPadding().notifyDataSetChanged();
                    }
                    if (pathLayout.getSearchState() == SearchState.Searching) {
                        showActionBar(false);
                    }
                    pathLayout.refresh();
                }
            }
        }
    }

    /**
     * Shows an archive listing. The result map is read with unzipPath as key and the list is
     * handed over through setSortedFiles, with no selection marking or scroll restore, unlike
     * directory listings.
     */
    void onUnzipListLoaded(Message msg) {
        int taskId = msg.arg2;
        if (unzipLoadToken == taskId) {
            final HashMap<String, ArrayList<FileInfo>> unzipResult = (HashMap<String, ArrayList<FileInfo>>) msg.obj;
            if (unzipResult != null && unzipResult.containsKey(unzipPath)) {
                ArrayList<FileInfo> items = unzipResult.get(unzipPath);
                removeBottomPadding().setSortedFiles(items);
                removeBottomPadding().notifyDataSetChanged();
                showBottomBar();
            }
        }
    }

    /**
     * Sent while an archive's entries are still being counted: the list is emptied and the empty
     * layout shows the counting text. A non-empty path in msg.obj becomes both currentPath and
     * unzipPath, and the path bar shows its display form.
     */
    void onUnzipListCounting(Message msg) {
        int taskId = msg.arg2;
        if (unzipLoadToken == taskId) {
            ArrayList<FileInfo> empty = new ArrayList<FileInfo>();
            removeBottomPadding().setFiles(empty);
            removeBottomPadding().notifyDataSetChanged();
            titleView.setText(R.string.calc_unzip_list_count);
            noSdCardLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            String path = String.valueOf(msg.obj);
            if (!TextUtils.isEmpty(path)) {
                currentPath = path;
                unzipPath = path;
                updatePath(FileUtils.toPhoneDisplayPath(path));
            }
        }
    }

    /**
     * Both the error and the progress text are written only for the current archive listing and
     * only once the title view exists.
     */
    void onUnzipListError(Message msg) {
        int taskId = msg.arg2;
        if (unzipLoadToken == taskId && titleView != null) titleView.setText(R.string.load_unzip_list_error);
    }

    void onUnzipLoadProgress(Message msg) {
        int taskId = msg.arg2;
        if (unzipLoadToken == taskId && titleView != null) {
            String path = String.valueOf(msg.obj);
            titleView.setText(getString(R.string.load_dir_progress, path));
        }
    }

    /**
     * The empty layout is shown when the adapter holds no items; otherwise FileShowStyle picks the
     * list or the grid and the other two views are hidden.
     */
    final void showBottomBar() {
        if (removeBottomPadding().getCount() == 0) {
            noSdCardLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        } else {
            noSdCardLayout.setVisibility(View.GONE);
            if (FileShowStyle.checkCurShowIsList()) {
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected final void enterPasteMode(String op) {
        if (NavigationMode.Dir == selectionMode && !AppUtils.hasReadableFile(selectedPaths)) {
            AndroidUtils.showToast(R.string.selected_file_cant_read);
            return;
        }
        super.enterPasteMode(op);
        removeBottomPadding().notifyDataSetChanged();
    }

    @Override
    public final void exitSelectMode() {
        super.exitSelectMode();
        removeBottomPadding().deselectAll();
        removeBottomPadding().notifyDataSetChanged();
        isPasteFlagSet();
    }

    @Override
    protected final void resetSelectState() {
        super.resetSelectState();
        if (currentPath.equals(selectionSource)) {
            markSelectedItems(removeBottomPadding().getFiles());
            removeBottomPadding().notifyDataSetChanged();
        }
    }

    /**
     * The search is stopped and the real directory relisted first, so the paste bar works on a
     * directory rather than on search results.
     */
    private void onCopyConfirm() {
        popupWindow.dismiss();
        if (pathLayout.getSearchState() == SearchState.Searching) {
            pathLayout.stopSearch();
            currentPath = isSdCardRootPath(currentPath);
        }
        enterPasteMode("copy");
    }

    private void onMoveConfirm() {
        popupWindow.dismiss();
        // checkSamePrefixPaths is given the recycle-path message; a true result stops the move
        // before paste mode starts.
        if (!checkSamePrefixPaths(getString(R.string.recycle_path_not_move), selectedPaths)) {
            if (pathLayout.getSearchState() == SearchState.Searching) {
                pathLayout.stopSearch();
                currentPath = isSdCardRootPath(currentPath);
            }
            enterPasteMode("move");
        }
    }

    private void moveToTargetEntry() {
        showPathListDialogOp(PasteMode.Move);
    }

    /**
     * Pastes the selection into currentPath. The target must be writable. A selection from the
     * cloud tab goes through showPathListDialogOp as a download, and copying a folder into itself
     * or its subtree is refused.
     */
    private void copyToTarget() {
        if (!new File(currentPath).canWrite()) {
            AndroidUtils.showToast(R.string.target_cant_write);
        } else {
            if (NavigationMode.Cloud == selectionMode) {
                showPathListDialogOp(PasteMode.Copy);
                return;
            }
            String value = currentPath;
            if (FileUtils.isUnderAnyDirectory(selectedPaths, value)) {
                AndroidUtils.showToast(R.string.tagert_son);
            } else {
                copyBar.setVisibility(View.GONE);
                // The copy bar is hidden and the new task id becomes the copy dialog's type, so
                // only this task's progress reaches it.
                int taskId = TaskManager.getInstance().addTask(new FileCopyTask(selectedPaths, value));
                showCopyMoveDialogForTask(taskId);
            }
        }
    }

    private void startCopyToCloud() {
        showPathListDialogOp(PasteMode.Copy);
    }

    /**
     * FileRenameTask takes the new path first and the old path second. The dialog stores the task
     * id as its type and starts at 0 until onRenameFinished closes it.
     */
    void startRename(final String oldFilePath, final String newFilePath) {
        int taskId = TaskManager.getInstance().addTask(new FileRenameTask(newFilePath, oldFilePath));
        renameDialog = new ProgressDialog2(activity, true);
        renameDialog.setTitle(activity.getString(R.string.renameing));
        renameDialog.updateProgress(activity.getString(R.string.rename), 0);
        renameDialog.setProgressListener(new RenameDialogListener2(this));
        renameDialog.setType(taskId);
        renameDialog.show();
    }

    /**
     * Copy progress handlers only touch the copy dialog while it is showing and bound to this task
     * id; msg.arg1 is the percentage.
     */
    void onCopyProgressStart(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            int progress = msg.arg1;
            copyDialog.updateProgress(null, progress);
            copyDialog.setTitle(getString(R.string.copying) + "  " + progress + "%");
        }
    }

    void onCopyProgress(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            int progress = msg.arg1;
            // The percent in the title only rises: at 40 a message with 35 leaves "40%" in the
            // title, while the bar and the text from msg.obj are still updated.
            if (progress > copyDialog.getProgress()) {
                copyDialog.setTitle(getString(R.string.copying) + "  " + progress + "%");
            }
            copyDialog.updateProgress(String.valueOf(msg.obj), progress);
        }
    }

    /**
     * The dialog closes only for the matching task, but the directory is relisted and any search
     * finished for every copy-finished message. An arg1 above zero selects the copy_detail text
     * with that count; otherwise the success text names the display path from msg.obj.
     */
    void onCopyFinished(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            exitSelectMode();
            copyDialog.dismiss();
        }
        isSdCardRootPath(currentPath);
        if (pathLayout.isSearching()) {
            pathLayout.finishSearch();
        }
        int count = msg.arg1;
        AndroidUtils.showToast(count > 0
                ? getString(R.string.copy_detail, count)
                : getString(R.string.copy_to_suc, FileUtils.toPhoneDisplayPath(String.valueOf(msg.obj))));
    }

    /**
     * The relist and search finish run only for the matching task; the not-enough-space toast is
     * shown for any task.
     */
    void onCopySpaceShortage(Message msg) {
        int taskId = msg.arg2;
        if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
            exitSelectMode();
            isSdCardRootPath(currentPath);
            if (pathLayout.isSearching()) {
                pathLayout.finishSearch();
            }
            copyDialog.dismiss();
        }
        AndroidUtils.showToast(R.string.size_not_enough);
    }

    /**
     * Move progress follows the same rules as copy progress: the percentage comes from msg.arg1
     * and the title never goes down.
     */
    void onMoveProgressStart(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            int progress = msg.arg1;
            moveDialog.updateProgress(null, progress);
            moveDialog.setTitle(getString(R.string.moving) + "  " + progress + "%");
        }
    }

    void onMoveProgress(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            int progress = msg.arg1;
            if (progress > moveDialog.getProgress()) {
                moveDialog.setTitle(getString(R.string.moving) + "  " + progress + "%");
            }
            moveDialog.updateProgress(String.valueOf(msg.obj), progress);
        }
    }

    /**
     * Same flow as onCopyFinished with the move texts: the relist runs for any task, while the
     * selection and dialog are closed only for the matching one.
     */
    void onMoveFinished(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            exitSelectMode();
            moveDialog.dismiss();
        }
        isSdCardRootPath(currentPath);
        if (pathLayout.isSearching()) {
            pathLayout.finishSearch();
        }
        int count = msg.arg1;
        AndroidUtils.showToast(count > 0
                ? getString(R.string.move_detail, count)
                : getString(R.string.move_to_suc, FileUtils.toPhoneDisplayPath(String.valueOf(msg.obj))));
    }

    void onMoveSpaceShortage(Message msg) {
        int taskId = msg.arg2;
        if (moveDialog != null && moveDialog.isShowing() && moveDialog.getType() == taskId) {
            exitSelectMode();
            isSdCardRootPath(currentPath);
            if (pathLayout.isSearching()) {
                pathLayout.finishSearch();
            }
            moveDialog.dismiss();
        }
        AndroidUtils.showToast(R.string.size_not_enough);
    }

    /**
     * Shared by zip and unzip; type selects the verb in the title, and the archive dialog must be
     * bound to this task id.
     */
    void onArchiveProgressStart(Message msg, OperationType type) {
        int taskId = msg.arg2;
        if (archiveDialog != null && archiveDialog.isShowing() && archiveDialog.getType() == taskId) {
            int progress = msg.arg1;
            archiveDialog.updateProgress(null, progress);
            String action = getString(type == OperationType.ZIP ? R.string.zipping : R.string.unzipping);
            archiveDialog.setTitle(action + "  " + progress + "%");
        }
    }

    void onArchiveProgress(Message msg, OperationType type) {
        int taskId = msg.arg2;
        if (archiveDialog != null && archiveDialog.isShowing() && archiveDialog.getType() == taskId) {
            int progress = msg.arg1;
            if (progress > archiveDialog.getProgress()) {
                String action = getString(type == OperationType.ZIP ? R.string.zipping : R.string.unzipping);
                archiveDialog.setTitle(action + "  " + progress + "%");
            }
            archiveDialog.updateProgress(String.valueOf(msg.obj), progress);
        }
    }

    /**
     * msg.arg1 carries the total that the archive dialog uses for its progress.
     */
    void setArchiveProgress(Message msg) {
        int taskId = msg.arg2;
        if (archiveDialog != null && archiveDialog.isShowing() && archiveDialog.getType() == taskId) {
            archiveDialog.setTotal(msg.arg1);
        }
    }

    /**
     * Unzip progress for an opened archive entry. onUnzipProgress also writes the percent into the
     * title, while onUnzipDialogProgress only sets the text from msg.obj and the bar.
     */
    void onUnzipProgress(Message msg) {
        int taskId = msg.arg2;
        if (unzipDialog != null && unzipDialog.isShowing() && unzipDialog.getType() == taskId) {
            int progress = msg.arg1;
            unzipDialog.updateProgress(null, progress);
            unzipDialog.setTitle(getString(R.string.unzipping) + "  " + progress + "%");
        }
    }

    void onUnzipDialogProgress(Message msg) {
        int taskId = msg.arg2;
        if (unzipDialog != null && unzipDialog.isShowing() && unzipDialog.getType() == taskId) {
            int progress = msg.arg1;
            String info = String.valueOf(msg.obj);
            unzipDialog.updateProgress(info, progress);
        }
    }

    /**
     * The space toast is shown even when no dialog matches the task.
     */
    void onZipSpaceShortage(Message msg) {
        int taskId = msg.arg2;
        if (archiveDialog != null && archiveDialog.isShowing() && archiveDialog.getType() == taskId) archiveDialog.dismiss();
        AndroidUtils.showToast(R.string.zip_tip_not_enough_space);
    }

    /**
     * Rebuilds marks and relists only when the zip path is the current directory or sits directly
     * in it; other locations are not affected.
     */
    void onZipFinished(Message msg) {
        String path = String.valueOf(msg.obj);
        if (currentPath.equals(path) || currentPath.equals(FileUtils.getParentDirectory(path))) {
            registerMediaReceiver();
        }
    }

    @Override
    public final void refreshCurrentView() {
        toggleBottomBar(false);
    }

    /**
     * The entry's progress dialog is closed first; the extracted file is opened only if it exists
     * on disk.
     */
    void onOpenFile(Message msg) {
        dismissProgressDialog(msg);
        File file = new File(String.valueOf(msg.obj));
        if (file.exists()) {
            openUri(Uri.fromFile(file));
        }
    }

    /**
     * msg.obj is a map whose "unRename", "rename" and "target" keys must each hold a collection,
     * and the target collection needs at least one element; a null map does nothing. The renamed
     * names go to the conflict dialog with the first target path.
     */
    void onRenameResult(Message msg) {
        HashMap o = (HashMap) msg.obj;
        if (o != null) {
            int taskId = msg.arg2;
            if (copyDialog != null && copyDialog.isShowing() && copyDialog.getType() == taskId) {
                copyDialog.dismiss();
            }
            unRenamedPaths = new ArrayList<String>((Collection) o.get("unRename"));
            List<String> renamedFiles = new ArrayList<String>((Collection) o.get("rename"));
            List<String> targetList = new ArrayList<String>((Collection) o.get("target"));
            showListDialogFor(PasteMode.Copy, renamedFiles, targetList.get(0));
        }
    }

    void showListDialogFor(PasteMode op, List<String> renamedList, String targetPath) {
        // Nothing is shown for a null or empty list. The dialog shows the first name and the total
        // count; its callbacks receive the whole list, the operation and the target.
        if (renamedList != null && !renamedList.isEmpty()) {
            NameConflictDialog listDialog = new NameConflictDialog(activity, renamedList.get(0), renamedList.size());
            listDialog.setListener(new BatchConflictCallback(this, renamedList, op, targetPath));
            listDialog.setOnCancelListener(new CopyCancelListener2(this, targetPath, op));
            listDialog.show();
        }
    }

    /**
     * Same as onRenameResult for a move, except the move dialog is closed whenever it shows,
     * without comparing task ids.
     */
    void onMoveResult(Message msg) {
        HashMap o = (HashMap) msg.obj;
        if (o != null) {
            if (moveDialog != null && moveDialog.isShowing()) {
                moveDialog.dismiss();
            }
            unRenamedPaths = new ArrayList<String>((Collection) o.get("unRename"));
            List<String> renamedFiles = new ArrayList<String>((Collection) o.get("rename"));
            List<String> targetList = new ArrayList<String>((Collection) o.get("target"));
            showListDialogFor(PasteMode.Move, renamedFiles, targetList.get(0));
        }
    }

    /**
     * After the matching dialog closes, the directory is relisted, the path bar's file index is
     * reset and any search finished; msg.obj must be non-null because its text becomes the toast.
     */
    void onRenameFinished(Message msg) {
        int taskId = msg.arg2;
        if (renameDialog != null && renameDialog.isShowing() && renameDialog.getType() == taskId) {
            exitSelectMode();
            renameDialog.dismiss();
        }
        isSdCardRootPath(currentPath);
        pathLayout.resetFileIndex();
        if (pathLayout.isSearching()) {
            pathLayout.finishSearch();
        }
        AndroidUtils.showToast(msg.obj.toString());
    }

    /**
     * One download left the active set. It applies only on the Dir tab with storage mounted and a
     * user logged in, and only for a path already counted; the path and each parent lose one
     * count, and a count reaching zero unmarks that item.
     */
    void onDownloadMark(Message msg) {
        if (NavigationMode.Dir != MainActivity.currentTab || !SdCardUtils.isMounted() || !UserHelper.isLoggedIn()) return;
        String path = String.valueOf(msg.obj);
        if (TextUtils.isEmpty(path) || !selectedDirCounts.containsKey(path)) return;
        unmarkItemSelected(path);
        List<String> parentPaths = FileUtils.getParentPaths(path);
        for (String parent : parentPaths) {
            unmarkItemSelected(parent);
        }
    }

    /**
     * Rebuilds selectedDirCounts from DownloadDbHelper's active records when logged in, relists
     * and recomputes the transfer status bar; nothing happens off the Dir tab or without mounted
     * storage.
     */
    public final void registerMediaReceiver() {
        if (NavigationMode.Dir == MainActivity.currentTab && SdCardUtils.isMounted()) {
            if (UserHelper.isLoggedIn()) {
                List<TransportTaskInfo> tasks = DownloadDbHelper.getInstance().queryActive();
                selectedDirCounts.clear();
                // For two active downloads "/sd/d/a" and "/sd/d/b", each file gets 1, and every
                // parent that getParentPaths returns for both gets 2, so two onDownloadMark calls
                // are needed before those parents lose their mark.
                for (TransportTaskInfo entry : tasks) {
                    markItemSelected(entry.localFileName);
                    List<String> parentPaths = FileUtils.getParentPaths(entry.localFileName);
                    for (String parent : parentPaths) {
                        markItemSelected(parent);
                    }
                }
            }
            toggleBottomBar(false);
            isPasteFlagSet();
        }
    }

    /**
     * Saves the scroll position for currentPath: the list stores the first visible row and the
     * pixel top of its first child, the grid only the first visible position.
     */
    public final void unregisterMediaReceiver() {
        if (FileShowStyle.checkCurShowIsList()) {
            int offset = 0;
            // With no child views getChildAt(0) returns null; the call then throws, the offset
            // stays 0 and the child count is logged.
            try {
                offset = listView.getChildAt(0).getTop();
            } catch (Exception e) {
                Log.e(LOG_TAG, "fileListView.getChildCount()=" + listView.getChildCount());
            }
            int firstVisible = listView.getFirstVisiblePosition();
            saveScrollPosition(currentPath, firstVisible, offset);
        } else {
            int first = gridView.getFirstVisiblePosition();
            saveScrollPosition(currentPath, first);
        }
    }

    /**
     * Sets the transfer status bar from the download database. Hidden when logged out or without
     * records. With active downloads it is visible in the running or waiting color with their
     * count, for example 3 active and 0 running gives the waiting text with 3.
     */
    public final void isPasteFlagSet() {
        if (!UserHelper.isLoggedIn()) {
            transportStatus.setVisibility(View.GONE);
        } else {
            DownloadDbHelper db = DownloadDbHelper.getInstance();
            if (db.countAll() <= 0) {
                transportStatus.setVisibility(View.GONE);
            } else {
                int downloading = db.countActive();
                if (downloading > 0) {
                    transportStatus.setVisibility(View.VISIBLE);
                    transportStatus.setLeftImage(R.drawable.icon_s_download);
                    if (db.countRunning() > 0) {
                        transportStatus.setStatusBackground(R.color.uploading);
                        transportStatus.setLeftTextWithCount(R.string.download_status_downloading, downloading);
                    } else {
                        transportStatus.setStatusBackground(R.color.wait_upload);
                        transportStatus.setLeftTextWithCount(R.string.download_status_wait_download, downloading);
                    }
                } else {
                    // With no active downloads, unfinished records give the failure state with
                    // their count, otherwise the all-done state; visibility then follows the
                    // need_show_download_status preference, default false.
                    int failed = db.countUnfinished();
                    if (failed > 0) {
                        transportStatus.setStatusBackground(R.color.have_fail);
                        transportStatus.setLeftTextWithCount(R.string.download_status_havefail, failed);
                        transportStatus.setLeftImage(R.drawable.icon_s_fail);
                    } else {
                        transportStatus.setStatusBackground(R.color.all_suc);
                        transportStatus.setLeftTextWithCount(R.string.download_status_allsuc, 0);
                        transportStatus.setLeftImage(R.drawable.icon_s_success);
                    }
                    UserConfigPrefs prefs = UserConfigPrefs.getInstance();
                    if (prefs.getBoolean("need_show_download_status", Boolean.valueOf(false))) {
                        transportStatus.setVisibility(View.VISIBLE);
                    } else {
                        transportStatus.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_parent:
                if (isSelectMode && !isPasteMode) exitSelectMode();
                // A plain selection is dropped before going up; in paste mode it is kept so the
                // user can choose a parent as target.
                isCategoryBusy();
                break;
            case R.id.btn_copy_new_folder:
            case R.id.btn_move_new_folder:
                MenuActions.showNewNodeDialog(activity);
                break;
            case R.id.btn_copy_yes:
                copyToTarget();
                break;
            case R.id.btn_copy_no:
                // The base resetSelectState is called directly, skipping this class's override
                // that would re-mark items, before leaving selection mode; a paused search is then
                // resumed.
                super.resetSelectState();
                exitSelectMode();
                if (pathLayout.getSearchState() == SearchState.Pause) {
                    pathLayout.resumeSearch();
                    pathLayout.refresh();
                }
                break;
            case R.id.btn_move_yes:
                moveToTarget();
                break;
            case R.id.btn_move_no:
                super.resetSelectState();
                exitSelectMode();
                if (pathLayout.getSearchState() == SearchState.Pause) {
                    pathLayout.resumeSearch();
                    pathLayout.refresh();
                }
                break;
            case R.id.toolbar_item_copy:
                onCopyConfirm();
                break;
            case R.id.toolbar_item_move:
                onMoveConfirm();
                break;
            case R.id.toolbar_item_select_all:
                // Both ids share onPasteModeEnd, which picks select-all or select-nothing from
                // which button is visible.
                onPasteModeEnd();
                break;
            case R.id.toolbar_item_select_nothing:
                onPasteModeEnd();
                break;
            case R.id.toolbar_item_del:
                // The selection is copied so the confirm callback holds a fixed list. It needs a
                // writable file, and checkSamePrefixPaths can stop it with the recycle-path
                // message.
                final ArrayList<String> pendingList = new ArrayList<String>(selectedPaths);
                if (!AppUtils.hasWritableFile(pendingList)) {
                    AndroidUtils.showToast(R.string.selected_file_cant_write);
                } else if (!checkSamePrefixPaths(getString(R.string.recycle_path_not_delete), pendingList)) {
                    ConfirmDialog confirm = new ConfirmDialog(activity, new ListCopyCallback(this, pendingList));
                    confirm.setMessage(getDeleteConfirmMessage());
                    confirm.setTitle(getString(R.string.del_file));
                    confirm.setOkText(getString(R.string.del));
                    confirm.show();
                }
                break;
            case R.id.toolbar_item_backup:
            case R.id.item_backup:
                // Wi-Fi or an unknown network uploads right away; any other type asks first with a
                // confirm dialog.
                String data = NetworkUtils.getNetworkType2();
                if ("wifi".equals(data) || "unknown".equals(data)) {
                    uploadSelected();
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, new RefreshCallback(this));
                    confirmDialog.setMessage(getString(R.string.not_wifi_network));
                    confirmDialog.setTitle(getString(R.string.upload_to_cloud));
                    confirmDialog.setCancelText(getString(R.string.cancel));
                    confirmDialog.setOkText(getString(R.string.backup));
                    confirmDialog.show();
                }
                break;
            case R.id.toolbar_item_more:
                // The zip item turns into unzip only when exactly one selected path is an archive;
                // the popup sits at the bottom right, raised by the bottom bar's height.
                if (selectedPaths != null && selectedPaths.size() == 1 && ArchiveUtils.isZipFile(selectedPaths.get(0))) {
                    zipIcon.setImageResource(R.drawable.btn_toolbar_pop_unzip);
                    zipText.setText(R.string.unzip);
                } else {
                    zipIcon.setImageResource(R.drawable.btn_toolbar_pop_zip);
                    zipText.setText(R.string.zip);
                }
                popupWindow.showAtLocation(activity.findViewById(R.id.file_list),
                        Gravity.BOTTOM | Gravity.RIGHT, 0, bottomBar.getHeight());
                break;
            case R.id.item_zip:
                // The branch is taken from the label set when the popup opened. Unzip needs a
                // single, existing, non-empty archive and asks for a target directory; zip takes a
                // copy of the selection and asks for the archive name.
                if (zipText.getText().equals(getString(R.string.unzip))) {
                    popupWindow.dismiss();
                    if (selectedPaths.size() > 1) {
                        AndroidUtils.showToast(R.string.only_one_item_detail);
                    } else {
                        String zipPath = selectedPaths.get(0);
                        File zipFile = new File(zipPath);
                        if (!zipFile.exists() || zipFile.length() == 0L) {
                            AndroidUtils.showToast(R.string.cant_unzip_bad_zip_file);
                        } else {
                            PathSelectDialog unzipDialog = new PathSelectDialog(activity, currentPath, OperationType.UNZIP);
                            unzipDialog.setUnzipListener(new CopyDestinationCallback(this, zipPath, unzipDialog));
                            unzipDialog.setOnCancelListener(new DirCancelListener(this));
                            unzipDialog.show();
                        }
                    }
                } else {
                    popupWindow.dismiss();
                    final ArrayList<String> zipList = new ArrayList<String>(selectedPaths);
                    PathSelectDialog zipDialog = new PathSelectDialog(activity, currentPath, OperationType.ZIP);
                    zipDialog.setZipListener(new NewFileNameCallback(this, zipList, zipDialog));
                    zipDialog.setOnCancelListener(new ZipCancelListener(this));
                    zipDialog.show();
                }
                break;
            case R.id.toolbar_item_send:
            case R.id.item_send:
                popupWindow.dismiss();
                // Directories cannot be sent and at least one readable file is needed; the
                // selection is cleared only when FileUtils.openFiles reports success.
                ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
                for (String path : selectedPaths) {
                    File file = new File(path);
                    fileItems.add(new FileItem(file));
                }
                if (!AppUtils.noDirectories(fileItems)) {
                    AndroidUtils.showToast(R.string.cant_dir_send);
                } else if (!AppUtils.hasReadableFile(selectedPaths)) {
                    AndroidUtils.showToast(R.string.selected_file_cant_read);
                } else if (FileUtils.openFiles(activity, fileItems)) {
                    exitSelectMode();
                }
                break;
            case R.id.item_rename:
                popupWindow.dismiss();
                // Rename needs exactly one path outside the recycle path that is both readable and
                // writable; the name dialog opens in the item's parent with its current name
                // filled in.
                if (selectedPaths.size() > 1) {
                    AndroidUtils.showToast(R.string.only_one_item_rename);
                } else if (!checkSamePrefixPaths(getString(R.string.recycle_path_not_rename), selectedPaths)) {
                    File source = new File(selectedPaths.get(0));
                    if (!source.canRead() || !source.canWrite()) {
                        AndroidUtils.showToast(R.string.selected_file_cant_write);
                        return;
                    }
                    FileType kind = source.isDirectory() ? FileType.FOLDER : FileType.FILE;
                    NameInputDialog renameDialog = new NameInputDialog(activity, kind, NavigationMode.Dir, source.getParent(),
                            new RenameInputCallback(this, source));
                    renameDialog.setTitle(getString(R.string.rename));
                    renameDialog.setTip(getString(R.string.input_new_file_name));
                    renameDialog.setOkText(getString(R.string.modify));
                    renameDialog.setInitialName(source.getName());
                    renameDialog.setOnCancelListener(new DirCancelListenerB(this));
                    renameDialog.show();
                }
                break;
            case R.id.toolbar_item_more_2:
                menuPopupWindow.showAtLocation(activity.findViewById(R.id.file_list),
                        Gravity.BOTTOM | Gravity.RIGHT, 0, actionBarLayout.getHeight());
                break;
            case R.id.default_toolbar_item_new:
                menuPopupWindow.dismiss();
                MenuActions.showNewNodeDialog(activity);
                break;
            case R.id.default_toolbar_item_sort:
                MenuActions.showSortDialog(activity);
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
            case R.id.item_setting:
                menuPopupWindow.dismiss();
                MenuActions.openSettings(activity);
                break;
            case R.id.item_new:
                menuPopupWindow.dismiss();
                MenuActions.showNewNodeDialog(activity);
                break;
            case R.id.item_copy:
                popupWindow.dismiss();
                if (pathLayout.getSearchState() == SearchState.Searching) {
                    pathLayout.stopSearch();
                    currentPath = isSdCardRootPath(currentPath);
                }
                enterPasteMode("copy");
                break;
            case R.id.item_move:
                popupWindow.dismiss();
                if (!checkSamePrefixPaths(getString(R.string.recycle_path_not_move), selectedPaths)) {
                    if (pathLayout.getSearchState() == SearchState.Searching) {
                        pathLayout.stopSearch();
                        currentPath = isSdCardRootPath(currentPath);
                    }
                    enterPasteMode("move");
                }
                break;
            case R.id.item_detail:
                popupWindow.dismiss();
                if (selectedPaths.size() > 1) {
                    AndroidUtils.showToast(R.string.only_one_item_detail);
                } else {
                    FilePropertyDialog detailDialog = new FilePropertyDialog(activity,
                            new File(selectedPaths.get(0)));
                    detailDialog.setOnDismissListener(new DirDismissListener(this));
                    detailDialog.show();
                }
                break;
            case R.id.item_dragonfly:
                // More than 100 files in the selection are refused; otherwise the paths go to
                // SendQRActivity as "send_files" and selection mode ends.
                if (FileUtils.countFilesIn(selectedPaths) > 100) {
                    AndroidUtils.showToast(activity,
                            getString(R.string.dragonfly_send_QR_file_too_many, 100));
                } else {
                    popupWindow.dismiss();
                    Intent intent = new Intent(activity, SendQRActivity.class);
                    intent.putExtra("send_files", selectedPaths);
                    startActivity(intent);
                    exitSelectMode();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires every view field; initViews repeats the same wiring for a
        // given root view.
        View contentView = inflater.inflate(R.layout.fragment_dir_browse, container, false);
        titleView = (TextView) contentView.findViewById(R.id.empty_tip);
        noSdCardLayout = (LinearLayout) contentView.findViewById(R.id.empty_layout);
        // Without mounted storage the empty layout shows the no-storage text right away.
        if (!SdCardUtils.isMounted()) {
            showEmptyText(R.string.no_sdcard);
            noSdCardLayout.setVisibility(View.VISIBLE);
        }
        bottomBar = (LinearLayout) contentView.findViewById(R.id.bottom_toolbar);
        copyBar = (LinearLayout) contentView.findViewById(R.id.copy_confirm);
        moveBar = (LinearLayout) contentView.findViewById(R.id.move_confirm);
        ((Button) contentView.findViewById(R.id.btn_move_yes)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_move_new_folder)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_move_no)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_copy_yes)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_copy_new_folder)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.btn_copy_no)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.toolbar_item_copy)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.toolbar_item_move)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.toolbar_item_del)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.toolbar_item_more)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.toolbar_item_more_2)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.toolbar_item_backup)).setOnClickListener(this);
        ((Button) contentView.findViewById(R.id.toolbar_item_send)).setOnClickListener(this);
        goParentButton = (Button) contentView.findViewById(R.id.go_parent);
        goParentButton.setOnClickListener(this);
        selectAllButton = (Button) contentView.findViewById(R.id.toolbar_item_select_all);
        selectAllButton.setOnClickListener(this);
        selectNothingButton = (Button) contentView.findViewById(R.id.toolbar_item_select_nothing);
        selectNothingButton.setOnClickListener(this);
        actionBarLayout = (LinearLayout) contentView.findViewById(R.id.default_bottom_toolbar);
        newButton = (Button) contentView.findViewById(R.id.default_toolbar_item_new);
        newButton.setOnClickListener(this);
        refreshButton = (Button) contentView.findViewById(R.id.default_toolbar_item_refresh);
        refreshButton.setOnClickListener(this);
        sortButton = (Button) contentView.findViewById(R.id.default_toolbar_item_sort);
        sortButton.setOnClickListener(this);
        settingButton = (Button) contentView.findViewById(R.id.default_toolbar_item_setting);
        settingButton.setOnClickListener(this);
        listViewToggleButton = (Button) contentView.findViewById(R.id.default_toolbar_item_view_grid);
        listViewToggleButton.setOnClickListener(this);
        gridViewToggleButton = (Button) contentView.findViewById(R.id.default_toolbar_item_view_list);
        gridViewToggleButton.setOnClickListener(this);
        pathLayout = (QPathLayout) contentView.findViewById(R.id.qpath_layout);
        pathLayout.setSearchButtonVisible(false);
        pathLayout.setSearchCallback(new PathChangeListener(this));

        View popupLayout = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu, null);
        zipIcon = (ImageView) popupLayout.findViewById(R.id.img_zip);
        zipText = (TextView) popupLayout.findViewById(R.id.txt_zip);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_zip)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_send)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_rename)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_detail)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_backup)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_dragonfly)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_copy)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_move)).setOnClickListener(this);
        // -2 is WRAP_CONTENT; the popup is focusable, and a background drawable is set so a touch
        // outside can close it.
        popupWindow = new PopupWindow(popupLayout, -2, -2, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        View menuPopupLayout = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu2, null);
        ((RelativeLayout) menuPopupLayout.findViewById(R.id.item_new)).setOnClickListener(this);
        ((RelativeLayout) menuPopupLayout.findViewById(R.id.item_setting)).setOnClickListener(this);
        // Same size, focus and background rules as popupWindow.
        menuPopupWindow = new PopupWindow(menuPopupLayout, -2, -2, true);
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        listView = (QListView) contentView.findViewById(R.id.file_list);
        // Both views get the same adapter from removeBottomPadding, so switching between list and
        // grid keeps the files and selection.
        listView.setAdapter(removeBottomPadding());
        listView.setOnItemClickListener(new FileItemClickListener2(this));
        listView.setOnItemLongClickListener(new FileItemLongClickListener2(this));
        listView.setOnScrollListener(new FileListScrollListener(this));
        listView.setListener(new ShowStyleListener(this));
        gridView = (QGridView) contentView.findViewById(R.id.file_grid);
        gridView.setAdapter(removeBottomPadding());
        gridView.setOnItemClickListener(new FileItemClickListener2(this));
        gridView.setOnItemLongClickListener(new FileItemLongClickListener2(this));
        gridView.setOnScrollListener(new FileListScrollListener(this));
        gridView.setDragListener(new ShowStyleListener(this));

        transportStatus = (TransportStatusLayout) contentView.findViewById(R.id.transport_status_view);
        transportStatus.setOnTouchListener(new SwipeTouchListener(this));
        // Only after every view exists can registerMediaReceiver run, since it relists and updates
        // views; MainActivity.resetDirDefaultPath runs before it.
        viewCreated = true;
        MainActivity.resetDirDefaultPath();
        registerMediaReceiver();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeBottomPadding().release();
        // Every pending callback and message is removed, whatever its obj.
        uiHandler.removeCallbacksAndMessages(null);
        TaskManager.getInstance().unregisterListener("BrowseDirFragment");
        TaskManager.getInstance().cancelTask(dirLoadToken);
        TaskManager.getInstance().cancelTask(unzipLoadToken);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Task messages stop and the listings are cancelled on pause; onResume registers the
        // listener and lists again through registerMediaReceiver.
        TaskManager.getInstance().unregisterListener("BrowseDirFragment");
        TaskManager.getInstance().cancelTask(dirLoadToken);
        TaskManager.getInstance().cancelTask(unzipLoadToken);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NavigationMode.Dir == MainActivity.currentTab) {
            // TaskManager messages are received only while the Dir tab is current; the transfer
            // listener is added only for a logged-in user, otherwise the status bar is hidden.
            TaskManager.getInstance().registerListener(new FragmentMessageSink(this));
        }
        if (UserHelper.isLoggedIn()) {
            activity.addTaskListener(new TransferResultListener(this));
        } else {
            transportStatus.setVisibility(View.GONE);
        }
        // Active download marks are rebuilt and the directory relisted on every resume, since
        // onPause cancelled the listings.
        registerMediaReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        popupWindow.dismiss();
        menuPopupWindow.dismiss();
    }

    /**
     * Same flow as the zip branch of the item_zip click: the selection is copied and a target
     * dialog asks for the archive's name and place.
     */
    private void zipSelected() {
        popupWindow.dismiss();
        final ArrayList<String> zipList = new ArrayList<String>(selectedPaths);
        PathSelectDialog zipDialog = new PathSelectDialog(activity, currentPath, OperationType.ZIP);
        zipDialog.setZipListener(new NewFileNameCallback(this, zipList, zipDialog));
        zipDialog.setOnCancelListener(new ZipCancelListener(this));
        zipDialog.show();
    }

    /**
     * Same checks as the unzip branch of the item_zip click: one path, present on disk and longer
     * than zero bytes.
     */
    private void unzipSelected() {
        popupWindow.dismiss();
        if (selectedPaths.size() > 1) {
            AndroidUtils.showToast(R.string.only_one_item_detail);
        } else {
            final String zipPath = selectedPaths.get(0);
            File zipFile = new File(zipPath);
            if (!zipFile.exists() || zipFile.length() == 0L) {
                AndroidUtils.showToast(R.string.cant_unzip_bad_zip_file);
            } else {
                PathSelectDialog unzipDialog = new PathSelectDialog(activity, currentPath, OperationType.UNZIP);
                unzipDialog.setUnzipListener(new CopyDestinationCallback(this, zipPath, unzipDialog));
                unzipDialog.setOnCancelListener(new DirCancelListener(this));
                unzipDialog.show();
            }
        }
    }

    /**
     * Same rules as the send click: no directories, at least one readable file, and the selection
     * cleared only when sending starts.
     */
    private void sendSelected() {
        popupWindow.dismiss();
        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
        for (String path : selectedPaths) {
            File file = new File(path);
            fileItems.add(new FileItem(file));
        }
        if (!AppUtils.noDirectories(fileItems)) {
            AndroidUtils.showToast(R.string.cant_dir_send);
        } else if (!AppUtils.hasReadableFile(selectedPaths)) {
            AndroidUtils.showToast(R.string.selected_file_cant_read);
        } else if (FileUtils.openFiles(activity, fileItems)) {
            exitSelectMode();
        }
    }

    /**
     * Same checks as the rename click: one path, outside the recycle path, readable and writable.
     */
    private void renameSelected() {
        popupWindow.dismiss();
        if (selectedPaths.size() > 1) {
            AndroidUtils.showToast(R.string.only_one_item_rename);
        } else if (!checkSamePrefixPaths(getString(R.string.recycle_path_not_rename), selectedPaths)) {
            File source = new File(selectedPaths.get(0));
            if (!source.canRead() || !source.canWrite()) {
                AndroidUtils.showToast(R.string.selected_file_cant_write);
                return;
            }
            FileType kind = source.isDirectory() ? FileType.FOLDER : FileType.FILE;
            NameInputDialog renameDialog = new NameInputDialog(activity, kind, NavigationMode.Dir, source.getParent(),
                    new RenameInputCallback(this, source));
            renameDialog.setTitle(getString(R.string.rename));
            renameDialog.setTip(getString(R.string.input_new_file_name));
            renameDialog.setOkText(getString(R.string.modify));
            renameDialog.setInitialName(source.getName());
            renameDialog.setOnCancelListener(new DirCancelListenerB(this));
            renameDialog.show();
        }
    }

    /**
     * Same as the delete click: a fixed copy of the selection goes to the confirm callback after
     * the write and recycle-path checks.
     */
    private void deleteSelected() {
        ArrayList<String> pendingList = new ArrayList<String>(selectedPaths);
        if (!AppUtils.hasWritableFile(pendingList)) {
            AndroidUtils.showToast(R.string.selected_file_cant_write);
        } else if (!checkSamePrefixPaths(getString(R.string.recycle_path_not_delete), pendingList)) {
            ConfirmDialog confirm = new ConfirmDialog(activity, new ListCopyCallback(this, pendingList));
            confirm.setMessage(getDeleteConfirmMessage());
            confirm.setTitle(getString(R.string.del_file));
            confirm.setOkText(getString(R.string.del));
            confirm.show();
        }
    }

    /**
     * Shows properties for a single selected path; with more than one only a toast is shown.
     */
    private void showSelectedDetail() {
        popupWindow.dismiss();
        if (selectedPaths.size() > 1) {
            AndroidUtils.showToast(R.string.only_one_item_detail);
        } else {
            FilePropertyDialog detailDialog = new FilePropertyDialog(activity, new File(selectedPaths.get(0)));
            detailDialog.setOnDismissListener(new DirDismissListener(this));
            detailDialog.show();
        }
    }

    /**
     * Checks run in order: an empty selection, a target inside a selected folder, and a target
     * equal to the first selected item's parent. With "/sd/a/x" selected, target "/sd/a" gives the
     * same-path toast; only the first item's parent is compared.
     */
    private void moveSelectedTo(String targetPath) {
        if (selectedPaths == null || selectedPaths.isEmpty()) {
            AndroidUtils.showToast(R.string.source_empty);
        } else if (FileUtils.isUnderAnyDirectory(selectedPaths, targetPath)) {
            AndroidUtils.showToast(R.string.tagert_son);
        } else if (FileUtils.isSamePath(FileUtils.getParentDirectory(selectedPaths.get(0)), targetPath)) {
            AndroidUtils.showToast(R.string.same_path_move);
        } else {
            moveBar.setVisibility(View.GONE);
            int taskId = TaskManager.getInstance().addTask(new FileMoveTask(selectedPaths, targetPath));
            showMoveDialogForTask(taskId);
        }
    }

    /**
     * The current directory is the move target; it must be writable, and a cloud selection goes to
     * the download flow instead.
     */
    private void moveToTarget() {
        if (!new File(currentPath).canWrite()) {
            AndroidUtils.showToast(R.string.target_cant_write);
        } else {
            if (NavigationMode.Cloud == selectionMode) {
                showPathListDialogOp(PasteMode.Move);
                return;
            }
            moveSelectedTo(currentPath);
        }
    }

    /**
     * Like copyToTarget without the write and cloud checks; the caller supplies the target.
     */
    private void copySelectedTo(String targetPath) {
        if (FileUtils.isUnderAnyDirectory(selectedPaths, targetPath)) {
            AndroidUtils.showToast(R.string.tagert_son);
        } else {
            copyBar.setVisibility(View.GONE);
            int taskId = TaskManager.getInstance().addTask(new FileCopyTask(selectedPaths, targetPath));
            showCopyMoveDialogForTask(taskId);
        }
    }

    /**
     * Same network rule as the backup click: Wi-Fi or unknown uploads at once, any other network
     * asks first.
     */
    private void backupSelected() {
        String data = NetworkUtils.getNetworkType2();
        if ("wifi".equals(data) || "unknown".equals(data)) {
            uploadSelected();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, new RefreshCallback(this));
            confirmDialog.setMessage(getString(R.string.not_wifi_network));
            confirmDialog.setTitle(getString(R.string.upload_to_cloud));
            confirmDialog.setCancelText(getString(R.string.cancel));
            confirmDialog.setOkText(getString(R.string.backup));
            confirmDialog.show();
        }
    }

    /**
     * More than 500 files counted in the selection are refused; otherwise ChoosePathActivity
     * receives the paths and NavigationMode.Dir under "from".
     */
    final void uploadSelected() {
        int countOfSources = FileUtils.countFilesIn(selectedPaths);
        if (countOfSources > 500) {
            AndroidUtils.showToast(activity, getString(R.string.upload_too_many, 500));
        } else {
            popupWindow.dismiss();
            Intent uploadIntent = new Intent(activity, ChoosePathActivity.class);
            // A copy: exitSelectMode below clears selectedPaths, which the intent would share
            // where it is not parcelled (same-process hosts).
            uploadIntent.putExtra("send_paths", new ArrayList<String>(selectedPaths));
            uploadIntent.putExtra("from", NavigationMode.Dir);
            startActivity(uploadIntent);
            exitSelectMode();
        }
    }

    /**
     * Opens an archive listing. getArchivePath gives the archive file behind the path, or the path
     * itself when empty. A missing file posts message 242 with that path; a path inside an archive
     * in another archive is refused with a toast.
     */
    void openArchive(String path, boolean isDirectory) {
        String target = ArchiveUtils.getArchivePath(path);
        if (TextUtils.isEmpty(target)) {
            target = path;
        }
        if (!new File(target).exists()) {
            uiHandler.obtainMessage(242, target).sendToTarget();
        } else {
            if (ArchiveUtils.isInsideZip(path)) {
                AndroidUtils.showToast(activity, R.string.toast_cant_browse_nested_zip);
                return;
            }
            // Storing the new id means messages from an earlier archive listing stop matching.
            unzipLoadToken = TaskManager.getInstance().addTask(new FileReadZipListTask(path, isDirectory));
        }
    }

    /**
     * Same display steps as onDirListLoaded, without the token and key checks; a null list shows
     * as empty.
     */
    private void refreshFileList(ArrayList<FileInfo> items, String path) {
        if (items == null) items = new ArrayList<FileInfo>();
        removeBottomPadding().setFiles(items);
        removeBottomPadding().release();
        removeBottomPadding().pauseLoaders();
        removeBottomPadding().notifyDataSetChanged();
        showBottomBar();
        restoreScrollPosition(path);
    }

    /**
     * Flips one item's selection and its icon. Selecting goes through addSelectedPath. Deselecting
     * removes the first equal path, updates the count, shows select-all again if the bottom bar is
     * up, and leaves selection mode once nothing is selected. Positions outside the adapter are
     * ignored.
     */
    public final void onItemSelectToggle(int position, View convertView) {
        ArrayList<FileInfo> allFiles = removeBottomPadding().getFiles();
        if (position >= 0 && position < allFiles.size()) {
            FileInfo selectedFile = allFiles.get(position);
            selectedFile.setSelected(!selectedFile.getSelected());
            ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.file_selected_icon);
            selectedIcon.setImageResource(selectedFile.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
            if (selectedFile.getSelected()) {
                String path = selectedFile.getAbsolutePath();
                addSelectedPath(path, convertView);
            } else {
                String path = selectedFile.getAbsolutePath();
                if (selectedPaths != null && !selectedPaths.isEmpty()) {
                    try {
                        for (int idx = 0; idx < selectedPaths.size(); idx++) {
                            String candidate = selectedPaths.get(idx);
                            if (candidate.equals(path)) {
                                selectedPaths.remove(idx);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showSelectedCount(selectedPaths.size());
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    showSelectAll();
                }
                if (selectedPaths.isEmpty()) {
                    exitSelectMode();
                }
            }
        }
    }

    private void showEmptyTip() {
        showEmptyText(R.string.empty_tip);
    }

    // True when a download record already exists for this remote file at the local path
    private static boolean hasRenamedRecord(String remoteName, String localPath, String hash) {
        // All three values must be non-empty; the hash is only checked for emptiness, and the
        // lookup uses the local path and remote name.
        return !TextUtils.isEmpty(remoteName) && !TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(hash)
                && DownloadDbHelper.getInstance().findHash(localPath, remoteName) != null;
    }

    /**
     * Both branches take the same file name; the trailing separator is added back for directories.
     * The key is savedPath plus that name, and only when FileUtils.getUniqueFileName returns a
     * different key is the pair recorded, so later paths under the original key can be rewritten
     * to the new one.
     */
    void addRenameMapping(String fullPath) {
        boolean hasSeparator = fullPath.endsWith(File.separator);
        String base = hasSeparator ? FileUtils.getFileName(fullPath) : FileUtils.getFileName(fullPath);
        String originalKey = savedPath + base + (hasSeparator ? File.separator : "");
        String uniqueKey = FileUtils.getUniqueFileName(originalKey);
        if (!originalKey.equals(uniqueKey)) {
            renameSourceKeys.add(originalKey);
            renameMap.put(originalKey, uniqueKey);
        }
    }

    /**
     * Rewrites the first prefix found in renameSourceKeys order, once, with the unique name from
     * renameMap; a path with no matching key is returned unchanged.
     */
    private String resolveRenamePath(String candidate) {
        if (!renameMap.isEmpty()) {
            for (String key : renameSourceKeys) {
                if (candidate.startsWith(key)) {
                    candidate = StringUtil.replaceFirst(candidate, key, renameMap.get(key));
                    break;
                }
            }
        }
        return candidate;
    }

    /**
     * The archive dialog is rebuilt for each run and bound to the task id; its zip callback gets
     * the archive path.
     */
    void startZip(final String zipPath, final ArrayList<String> sourcePaths) {
        int taskId = TaskManager.getInstance().addTask(new ZipFileTask(zipPath, sourcePaths, NavigationMode.Dir));
        archiveDialog = new ProgressDialog3(activity, FileUtils.getFileName(zipPath), OperationType.ZIP);
        archiveDialog.setType(taskId);
        archiveDialog.setZipListener(new ZipProgressCallback(this, zipPath));
        archiveDialog.show();
    }

    void startUnzip(String zipPath, String targetPath) {
        int taskId = TaskManager.getInstance().addTask(new FileUnZipTask(zipPath, targetPath));
        archiveDialog = new ProgressDialog3(activity, FileUtils.getFileName(zipPath), OperationType.UNZIP);
        archiveDialog.setType(taskId);
        archiveDialog.setUnzipListener(new UnzipProgressCallback(this));
        archiveDialog.show();
    }

    /**
     * A missing archive posts message 242 like openArchive. Otherwise an OpenZipFileTask starts
     * for the entry with the given id, and the reused dialog is bound to it and shows 1% with the
     * opening text.
     */
    void openZipFileEntry(String zipPath, long id) {
        String archivePath = ArchiveUtils.getArchivePath(zipPath);
        if (!new File(archivePath).exists()) {
            uiHandler.obtainMessage(242, archivePath).sendToTarget();
        } else {
            int taskId = TaskManager.getInstance().addTask(new OpenZipFileTask(archivePath, zipPath, id));
            if (unzipDialog == null) {
                unzipDialog = new ProgressDialog2(activity, true);
                unzipDialog.setTitle(getString(R.string.unzipping));
                unzipDialog.setProgressListener(new ProgressDialogListener(this));
            }
            unzipDialog.setType(taskId);
            unzipDialog.show();
            unzipDialog.setTitle(getString(R.string.unzipping) + "  1%");
            unzipDialog.updateProgress(getString(R.string.zip_file_opening), 1);
        }
    }

    private void showZipOpenProgress(int taskId) {
        if (unzipDialog == null) {
            unzipDialog = new ProgressDialog2(activity, true);
            unzipDialog.setTitle(getString(R.string.unzipping));
            unzipDialog.setProgressListener(new ProgressDialogListener(this));
        }
        unzipDialog.setType(taskId);
        unzipDialog.show();
        unzipDialog.setTitle(getString(R.string.unzipping) + "  1%");
        unzipDialog.updateProgress(getString(R.string.zip_file_opening), 1);
    }

    /**
     * Same rebuild of selectedDirCounts as in registerMediaReceiver, without the relist or status
     * update; nothing happens when logged out.
     */
    private void rebuildTransportMarks() {
        if (!UserHelper.isLoggedIn()) return;
        List<TransportTaskInfo> tasks = DownloadDbHelper.getInstance().queryActive();
        selectedDirCounts.clear();
        for (TransportTaskInfo entry : tasks) {
            markItemSelected(entry.localFileName);
            List<String> parentPaths = FileUtils.getParentPaths(entry.localFileName);
            for (String parent : parentPaths) {
                markItemSelected(parent);
            }
        }
    }

    /**
     * Empties the rename prefixes, so addDownloadTask then uses the plain target paths.
     */
    void clearRenameMaps() {
        renameSourceKeys.clear();
        renameMap.clear();
    }

    /**
     * Fills copiedPaths with the absolute paths of every listed item whose name
     * FileUtils.isImageFile accepts, in adapter order.
     */
    void collectMediaPaths() {
        copiedPaths.clear();
        ArrayList<FileInfo> files = removeBottomPadding().getFiles();
        for (FileInfo info : files) {
            if (FileUtils.isImageFile(info.getName())) {
                copiedPaths.add(info.getAbsolutePath());
            }
        }
    }

    /**
     * Selects one item unconditionally and refreshes the whole adapter; positions outside the list
     * are ignored.
     */
    void selectItem(int position, View convertView) {
        ArrayList<FileInfo> allFiles = removeBottomPadding().getFiles();
        if (position >= 0 && position < allFiles.size()) {
            FileInfo selectedFile = allFiles.get(position);
            selectedFile.setSelected(true);
            ImageView selectedIcon = (ImageView) convertView.findViewById(R.id.file_selected_icon);
            selectedIcon.setImageResource(R.drawable.blue_selected);
            String path = selectedFile.getAbsolutePath();
            addSelectedPath(path, convertView);
            removeBottomPadding().notifyDataSetChanged();
        }
    }

    /**
     * Builds one download record. The first pendingTargetPath in the remote name becomes
     * savedPath, for example "/docs/a/b.txt" with "/docs/" and "/sd/dl/" gives "/sd/dl/a/b.txt",
     * then the first matching rename prefix is applied; a file already recorded at that local path
     * is skipped.
     */
    void addDownloadTask(YunFile source) {
        if (source != null) {
            String targetPath = StringUtil.replaceFirst(source.name, pendingTargetPath, savedPath);
            if (!renameMap.isEmpty()) {
                for (String key : renameSourceKeys) {
                    if (targetPath.startsWith(key)) {
                        targetPath = StringUtil.replaceFirst(targetPath, key, renameMap.get(key));
                        break;
                    }
                }
            }
            boolean exists = hasRenamedRecord(source.name, targetPath, source.file_hash);
            if (!exists) {
                TransportTaskInfo taskInfo = new TransportTaskInfo();
                taskInfo.remoteFileName = source.name;
                taskInfo.localFileName = targetPath;
                taskInfo.fullpath = targetPath;
                taskInfo.name = source.getFname();
                taskInfo.size = source.count_size;
                taskInfo.hash = source.file_hash;
                taskInfo.modifyTime = source.modify_time;
                // Every record starts with progress 0 and status 400 and is collected in
                // downloadTasks.
                taskInfo.time = AppUtils.currentDateFormatted();
                taskInfo.progress = 0;
                taskInfo.status = 400;
                downloadTasks.add(taskInfo);
            }
        }
    }

    /**
     * Walks a cloud folder recursively. A folder with no children becomes one record for itself;
     * otherwise entries of type 0 become records and other entries are walked in turn. A null
     * result or a non-zero errno adds nothing for that folder.
     */
    void loadCloudDir(String path) {
        CloudNodeList result = CloudApi.listCloudNodes(path);
        if (result != null && result.errno == 0) {
            if (result.data.nodeList == null || result.data.nodeList.isEmpty()) {
                // The folder's local key is registered before its children, so their paths already
                // pick up a renamed folder name.
                addRenameMapping(path);
                YunFile entry = FileUtils2.newYunFile(path);
                addDownloadTask(entry);
            } else {
                addRenameMapping(path);
                for (YunFile child : result.data.nodeList) {
                    if (child.type == 0) {
                        addDownloadTask(child);
                    } else {
                        loadCloudDir(child.name);
                    }
                }
            }
        }
    }

    /**
     * Same hidden-path removal as in toggleBottomBar; the index steps back after each removal so
     * the element shifted into that slot is checked too.
     */
    private void deselectHiddenFiles() {
        int idx = 0;
        if (isSelectMode && !isPasteMode
                && !CommonPreferences.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false))) {
            int hiddenSize = selectedPaths.size();
            boolean hiddenFound = false;
            for (; idx < hiddenSize; idx++) {
                if (selectedPaths.get(idx).contains("/.")) {
                    selectedPaths.remove(idx);
                    idx--;
                    hiddenSize--;
                    hiddenFound = true;
                }
            }
            if (hiddenFound) {
                if (selectedPaths.isEmpty()) {
                    exitSelectMode();
                } else {
                    showSelectedCount(selectedPaths.size());
                }
                AndroidUtils.showToast(R.string.cancel_hidden_file_selected_status);
            }
        }
    }

    /**
     * Same display as the top-label branch of toggleBottomBar: the adapter shows categories in the
     * list view with the path bar and toolbars hidden.
     */
    private void showCategoryRoot() {
        showActionBar(false);
        showOperationBar(false);
        noSdCardLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        showPathLayout(false);
        removeBottomPadding().loadCategories();
        removeBottomPadding().notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a cloud download of the selection. The source prefix and the current directory are
     * stored for addDownloadTask first, and the thread gets its own copy of the paths because
     * exitSelectMode follows at once. Logged out or with nothing selected it only leaves selection
     * mode.
     */
    private void showPathListDialogOp(PasteMode op) {
        if (!UserHelper.isLoggedIn()) {
            exitSelectMode();
        } else if (selectedPaths != null && !selectedPaths.isEmpty()) {
            pendingTargetPath = selectionSource;
            savedPath = currentPath;
            String source = selectionSource;
            ArrayList<String> pathList = new ArrayList<String>(selectedPaths);
            new FileCollectThread(this, pathList, op, source).start();
            exitSelectMode();
        } else {
            exitSelectMode();
        }
    }

    /**
     * Starts the same collection thread without storing the path fields or leaving selection mode.
     */
    private void startCloudTransfer(PasteMode op, String source) {
        ArrayList<String> pathList = new ArrayList<String>(selectedPaths);
        new FileCollectThread(this, pathList, op, source).start();
    }

    /**
     * Adds a path and enters selection mode. The keyboard is hidden during a search and the scroll
     * position saved; when the bottom bar is not yet up the item is scrolled into view and the
     * status bar hidden, then the counts and the item's parent go to enterSelectMode.
     */
    private void addSelectedPath(String path, View view) {
        if (pathLayout.getSearchState() == SearchState.Searching) {
            AndroidUtils.hideSoftInput(pathLayout.getWindowToken());
        }
        unregisterMediaReceiver();
        if (bottomBar.getVisibility() != View.VISIBLE) {
            ensureItemVisible(view);
            transportStatus.setVisibility(View.GONE);
        }
        selectedPaths.add(path);
        enterSelectMode(selectedPaths.size(), removeBottomPadding().getFiles().size(),
                FileUtils.getParentDirectory(path));
    }

    /**
     * Runs when the conflict dialog closes: selection mode ends and the directory is relisted.
     * Unless cancelled, pendingPaths join unRenamedPaths and, when either list has entries, a new
     * copy or move task starts with renamePaths and the flag true, bound to its dialog.
     */
    void onListDialogFinished(String targetPath, PasteMode op, boolean cancelled) {
        exitSelectMode();
        isSdCardRootPath(currentPath);
        if (!cancelled) {
            unRenamedPaths.addAll(pendingPaths);
            if (!unRenamedPaths.isEmpty() || !renamePaths.isEmpty()) {
                if (PasteMode.Copy == op) {
                    showCopyMoveDialogForTask(TaskManager.getInstance()
                            .addTask(new FileCopyTask(unRenamedPaths, targetPath, renamePaths, true)));
                } else if (PasteMode.Move == op) {
                    showMoveDialogForTask(TaskManager.getInstance()
                            .addTask(new FileMoveTask(unRenamedPaths, targetPath, renamePaths, true)));
                }
            }
        }
    }

    /**
     * An empty path starts nothing; otherwise a plain thread runs PostTransferTask with both
     * paths.
     */
    void startPathThread(String path, String targetPath) {
        if (!TextUtils.isEmpty(path)) {
            new Thread(new PostTransferTask(this, path, targetPath)).start();
        }
    }

    /**
     * Wires the same views and listeners as onCreateView for a given root, without setting
     * viewCreated, resetting the default path or relisting.
     */
    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.empty_tip);
        noSdCardLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        if (!SdCardUtils.isMounted()) {
            showEmptyText(R.string.no_sdcard);
            noSdCardLayout.setVisibility(View.VISIBLE);
        }
        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_toolbar);
        copyBar = (LinearLayout) view.findViewById(R.id.copy_confirm);
        moveBar = (LinearLayout) view.findViewById(R.id.move_confirm);
        ((Button) view.findViewById(R.id.btn_move_yes)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_move_new_folder)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_move_no)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_copy_yes)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_copy_new_folder)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_copy_no)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_copy)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_move)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_del)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_more)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_more_2)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_backup)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.toolbar_item_send)).setOnClickListener(this);
        goParentButton = (Button) view.findViewById(R.id.go_parent);
        goParentButton.setOnClickListener(this);
        selectAllButton = (Button) view.findViewById(R.id.toolbar_item_select_all);
        selectAllButton.setOnClickListener(this);
        selectNothingButton = (Button) view.findViewById(R.id.toolbar_item_select_nothing);
        selectNothingButton.setOnClickListener(this);
        actionBarLayout = (LinearLayout) view.findViewById(R.id.default_bottom_toolbar);
        newButton = (Button) view.findViewById(R.id.default_toolbar_item_new);
        newButton.setOnClickListener(this);
        refreshButton = (Button) view.findViewById(R.id.default_toolbar_item_refresh);
        refreshButton.setOnClickListener(this);
        sortButton = (Button) view.findViewById(R.id.default_toolbar_item_sort);
        sortButton.setOnClickListener(this);
        settingButton = (Button) view.findViewById(R.id.default_toolbar_item_setting);
        settingButton.setOnClickListener(this);
        listViewToggleButton = (Button) view.findViewById(R.id.default_toolbar_item_view_grid);
        listViewToggleButton.setOnClickListener(this);
        gridViewToggleButton = (Button) view.findViewById(R.id.default_toolbar_item_view_list);
        gridViewToggleButton.setOnClickListener(this);
        pathLayout = (QPathLayout) view.findViewById(R.id.qpath_layout);
        pathLayout.setSearchButtonVisible(false);
        pathLayout.setSearchCallback(new PathChangeListener(this));
        View popupLayout = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu, null);
        zipIcon = (ImageView) popupLayout.findViewById(R.id.img_zip);
        zipText = (TextView) popupLayout.findViewById(R.id.txt_zip);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_zip)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_send)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_rename)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_detail)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_backup)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_dragonfly)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_copy)).setOnClickListener(this);
        ((RelativeLayout) popupLayout.findViewById(R.id.item_move)).setOnClickListener(this);
        popupWindow = new PopupWindow(popupLayout, -2, -2, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View menuPopupLayout = LayoutInflater.from(activity).inflate(R.layout.toolbar_popu2, null);
        ((RelativeLayout) menuPopupLayout.findViewById(R.id.item_new)).setOnClickListener(this);
        ((RelativeLayout) menuPopupLayout.findViewById(R.id.item_setting)).setOnClickListener(this);
        menuPopupWindow = new PopupWindow(menuPopupLayout, -2, -2, true);
        menuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        listView = (QListView) view.findViewById(R.id.file_list);
        listView.setAdapter(removeBottomPadding());
        listView.setOnItemClickListener(new FileItemClickListener2(this));
        listView.setOnItemLongClickListener(new FileItemLongClickListener2(this));
        listView.setOnScrollListener(new FileListScrollListener(this));
        listView.setListener(new ShowStyleListener(this));
        gridView = (QGridView) view.findViewById(R.id.file_grid);
        gridView.setAdapter(removeBottomPadding());
        gridView.setOnItemClickListener(new FileItemClickListener2(this));
        gridView.setOnItemLongClickListener(new FileItemLongClickListener2(this));
        gridView.setOnScrollListener(new FileListScrollListener(this));
        gridView.setDragListener(new ShowStyleListener(this));
        transportStatus = (TransportStatusLayout) view.findViewById(R.id.transport_status_view);
        transportStatus.setOnTouchListener(new SwipeTouchListener(this));
    }

    /**
     * Shows the collating text only for the current directory listing.
     */
    void onDirCollating(Message msg) {
        int taskId = msg.arg2;
        if (dirLoadToken == taskId && titleView != null) {
            titleView.setText(R.string.collate_dir_data);
        }
    }

    /**
     * Ends a zip or unzip. For the matching dialog: close it, reset the file index and, unless
     * cancelled, relist when the result lies in the current directory or else offer a dialog that
     * jumps to it. Zipping compares the archive's parent with currentPath; unzipping compares the
     * target directory itself.
     */
    void onArchiveFinished(Message msg, OperationType type) {
        int taskId = msg.arg2;
        if (archiveDialog != null && archiveDialog.isShowing() && archiveDialog.getType() == taskId) {
            archiveDialog.dismiss();
            pathLayout.resetFileIndex();
            ZipCompleteDialog doneDialog = null;
            if (archiveDialog.getMode() == OperationType.ZIP && !ArchiveUtils.isCompressCancelled()) {
                String path = String.valueOf(msg.obj);
                if (currentPath.equals(FileUtils.getParentDirectory(path))) {
                    registerMediaReceiver();
                    return;
                }
                doneDialog = new ZipCompleteDialog(activity, OperationType.ZIP);
                doneDialog.setPath(path);
            } else if (archiveDialog.getMode() == OperationType.UNZIP && !ArchiveUtils.isExtractCancelled()) {
                String path = String.valueOf(msg.obj);
                if (currentPath.equals(path)) {
                    registerMediaReceiver();
                    return;
                }
                doneDialog = new ZipCompleteDialog(activity, OperationType.UNZIP);
                doneDialog.setPath(path);
            }
            if (doneDialog != null) {
                doneDialog.setJumpListener(new DirPathChangeCallback(this));
                doneDialog.setOnCancelListener(new MoveCancelListener(this));
                doneDialog.show();
            }
        } else if (!(OperationType.ZIP == type ? ArchiveUtils.isCompressCancelled() : ArchiveUtils.isExtractCancelled())) {
            // A zip or unzip that failed is not told as finished.
            AndroidUtils.showToast(getString(OperationType.ZIP == type
                    ? R.string.zip_completed_toast
                    : R.string.unzip_completed_toast, String.valueOf(msg.obj)));
            String path = String.valueOf(msg.obj);
            // The list is redrawn only when the new file sits directly in the current directory.
            if (currentPath.equals(FileUtils.getParentDirectory(path))) {
                toggleBottomBar(false);
            }
        }
    }

    /**
     * Shows the directory being read for the current listing, with the path from msg.obj.
     */
    void onDirLoadProgress(Message msg) {
        int taskId = msg.arg2;
        if (dirLoadToken == taskId && titleView != null) {
            titleView.setText(getString(R.string.load_dir_progress, String.valueOf(msg.obj)));
        }
    }

    /**
     * The delete dialog is created once and reused; each call binds it to the task id and starts
     * it at 1% with the preparing text.
     */
    void showDeleteProgress(int taskId) {
        if (deleteDialog == null) {
            deleteDialog = new ProgressDialog2(activity);
            deleteDialog.setTitle(getString(R.string.deling));
            deleteDialog.setProgressListener(new DeleteDialogListener2(this));
        }
        deleteDialog.setType(taskId);
        deleteDialog.show();
        deleteDialog.updateProgress(getString(R.string.ready_to_del_data), 1);
    }

    /**
     * An empty listing for the current task clears the adapter and shows the empty layout; the
     * title text comes from StringUtil.setRandomSymbolText.
     */
    void onDirListEmpty(Message msg) {
        int taskId = msg.arg2;
        if (dirLoadToken == taskId) {
            removeBottomPadding().setFiles(new ArrayList<FileInfo>());
            removeBottomPadding().notifyDataSetChanged();
            StringUtil.setRandomSymbolText(titleView);
            noSdCardLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is shown, then bound to the task id at 1% with the space-calculation text; the
     * three rename lists are cleared after the task has been created with them.
     */
    private void showCopyMoveDialogForTask(int taskId) {
        if (copyDialog == null) {
            copyDialog = new ProgressDialog2(activity, false);
            copyDialog.setTitle(getString(R.string.copying));
            copyDialog.setProgressListener(new CopyProgressCallback(this));
        }
        copyDialog.show();
        copyDialog.setType(taskId);
        copyDialog.setTitle(getString(R.string.copying) + "  1%");
        copyDialog.updateProgress(getString(R.string.calcing_need_space), 1);
        unRenamedPaths.clear();
        pendingPaths.clear();
        renamePaths.clear();
    }

    /**
     * Delete progress only reaches the dialog bound to this task; msg.obj is the text and msg.arg1
     * the percentage.
     */
    void onDeleteProgress(Message msg) {
        int taskId = msg.arg2;
        if (deleteDialog != null && deleteDialog.isShowing() && deleteDialog.getType() == taskId) {
            int progress = msg.arg1;
            String info = String.valueOf(msg.obj);
            deleteDialog.updateProgress(info, progress);
        }
    }

    private void showMoveDialogForTask(int taskId) {
        if (moveDialog == null) {
            moveDialog = new ProgressDialog2(activity, false);
            moveDialog.setTitle(getString(R.string.moving));
            moveDialog.setProgressListener(new MoveDialogListener2(this));
        }
        moveDialog.show();
        moveDialog.setType(taskId);
        moveDialog.setTitle(getString(R.string.moving) + "  1%");
        moveDialog.updateProgress(getString(R.string.calcing_need_space), 1);
        unRenamedPaths.clear();
        pendingPaths.clear();
        renamePaths.clear();
    }

    /**
     * msg.obj must be a non-null Boolean for the unboxing. arg1 above zero shows the count, -1
     * means cancelled, and otherwise the success toast appears only when hasFailure is false. A
     * running search is refreshed instead of relisting.
     */
    void onDeleteFinished(Message msg) {
        boolean hasFailure = (Boolean) msg.obj;
        int count = msg.arg1;
        int taskId = msg.arg2;
        if (deleteDialog != null && deleteDialog.isShowing() && deleteDialog.getType() == taskId) {
            deleteDialog.dismiss();
        }
        exitSelectMode();
        if (pathLayout.getSearchState() == SearchState.Searching) {
            pathLayout.refresh();
        } else {
            isSdCardRootPath(currentPath);
        }
        if (count > 0) {
            AndroidUtils.showToast(getString(R.string.del_detail, count));
        } else if (count == -1) {
            AndroidUtils.showToast(getString(R.string.del_canceled));
        } else if (!hasFailure) {
            AndroidUtils.showToast(R.string.del_suc);
        }
    }

    /**
     * Asks before deleting large files; the message is built from the list in msg.obj, and a null
     * or empty list shows nothing.
     */
    void onBigFileDelete(Message msg) {
        List bigFiles = (List) msg.obj;
        if (bigFiles != null && !bigFiles.isEmpty()) {
            ConfirmDialog confirm = new ConfirmDialog(activity, new ListUnzipCallback(this, bigFiles));
            confirm.setTitle(getString(R.string.del_big_file));
            confirm.setMessage(buildDeleteMessage(bigFiles));
            confirm.setOkText(getString(R.string.del));
            confirm.show();
        }
    }

    /**
     * Starts a listing and returns the directory to store in currentPath. A paste from the cloud
     * tab is dropped when logged out. An empty directory shows the empty layout and starts no
     * task; an unlistable one shows a toast and lists AppConstants.rootDirPath instead.
     */
    String isSdCardRootPath(String path) {
        goParentButton.setVisibility(View.VISIBLE);
        if (isPasteMode && NavigationMode.Cloud == selectionMode && !UserHelper.isLoggedIn()) {
            exitSelectMode();
        }
        refreshBars();
        String dir = FileUtils.toDirectory(path);
        // 101 and 103: the directory cannot be listed; 102: it is empty
        int state = FileUtils.getFileStatusCode(new File(dir));
        if (state != 101 && state != 103) {
            if (state == 102) {
                StringUtil.setRandomSymbolText(titleView);
                noSdCardLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                updatePath(FileUtils.toPhoneDisplayPath(dir));
                return dir;
            }
        } else {
            AndroidUtils.showToast(R.string.tip_dir_cant_list);
            dir = AppConstants.rootDirPath;
        }
        // The new id replaces dirLoadToken, so only this listing's messages are applied.
        dirLoadToken = TaskManager.getInstance().addTask(new FileListTask(dir));
        updatePath(FileUtils.toPhoneDisplayPath(dir));
        return dir;
    }

    /**
     * msg.obj is the replaced image's path, used as the key. The cached icon and both stored
     * thumbnail variants, 0 and 3, are removed.
     */
    void onFileIconChanged(Message msg) {
        String key = String.valueOf(msg.obj);
        removeBottomPadding().iconLoader.remove(key);
        MediaIndexer.deleteIndex(key, 0);
        MediaIndexer.deleteIndex(key, 3);
    }

    /**
     * Shows the path's icon as unselected again, if it is on screen, and attaches a click listener
     * for that path.
     */
    private void resetSelectIcon(String path) {
        ImageView icon = removeBottomPadding().findSelectIcon(path);
        if (icon != null) {
            icon.setImageResource(R.drawable.blue_unselected);
            icon.setOnClickListener(new ItemClickListener(this, path));
        }
    }

    /**
     * Adds one to the path's count, starting at 1.
     */
    private void markItemSelected(String path) {
        if (selectedDirCounts.containsKey(path)) {
            selectedDirCounts.put(path, selectedDirCounts.get(path).intValue() + 1);
        } else {
            selectedDirCounts.put(path, 1);
        }
    }

    /**
     * Takes one off the count; at zero the key is removed and the item's icon, if on screen, is
     * reset like resetSelectIcon. Paths not in the map are ignored.
     */
    private void unmarkItemSelected(String path) {
        if (selectedDirCounts.containsKey(path)) {
            int remaining = selectedDirCounts.get(path).intValue() - 1;
            if (remaining <= 0) {
                selectedDirCounts.remove(path);
                ImageView icon = removeBottomPadding().findSelectIcon(path);
                if (icon != null) {
                    icon.setImageResource(R.drawable.blue_unselected);
                    icon.setOnClickListener(new ItemClickListener(this, path));
                }
            } else {
                selectedDirCounts.put(path, remaining);
            }
        }
    }

    private void showUnsupportedFormat() {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, R.string.unzip_unsupport_format, 0).show();
    }
}
