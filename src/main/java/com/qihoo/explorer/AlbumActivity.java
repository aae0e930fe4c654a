/*
 * Browses image albums in two views: a surface grid of albums, and a detail view that pairs a
 * navigation list of albums with a grid of one album's images. Toolbar and popup actions work on
 * the shared static BrowseBaseFragment.selectedPaths, starting copy, move, delete, rename and zip
 * tasks through TaskManager. The task id returned for each task is stored on its progress dialog
 * with setType. Progress and result messages carry that id in arg2, and the update and handle
 * methods act on a dialog only when it is showing and its type matches. Copy and move name
 * conflicts arrive as maps, open a NameConflictDialog and fill the pendingSources, skippedSources
 * and extraSources lists that finishCopyMove later combines into a new task.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.adapter.AlbumDetailAdapter;
import com.qihoo.explorer.adapter.AlbumNavAdapter;
import com.qihoo.explorer.adapter.AlbumSurfaceAdapter;
import com.qihoo.explorer.cloud.ChoosePathActivity;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.operation.FileDeleteHelper;
import com.qihoo.explorer.operation.FileRenameHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.task.FileCopyTask;
import com.qihoo.explorer.task.FileMoveTask;
import com.qihoo.explorer.task.FileRenameTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.task.ZipFileTask;
import com.qihoo.explorer.transport.SendQRActivity;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;
import com.qihoo.explorer.util.NetworkUtils;
import com.qihoo.explorer.util.ScrollPosition;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.view.AlbumDetailGridView;
import com.qihoo.explorer.view.CreateFileDialog;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.FilePropertyDialog;
import com.qihoo.explorer.view.NameConflictDialog;
import com.qihoo.explorer.view.NameInputDialog;
import com.qihoo.explorer.view.OperationType;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.ProgressDialog3;
import com.qihoo.explorer.view.SelectPathDialog;
import com.qihoo.explorer.view.ZipCompleteDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AlbumActivity extends Activity implements View.OnClickListener {

    /**
     * Key passed to TaskManager.unregisterListener in onDestroy.
     */
    public static final String TAG = "AlbumActivity";
    public static final int REQUEST_CODE = 1;

    public ListView mNavListView;

    public GridView mSurfaceGridView;
    public AlbumDetailGridView mDetailGridView;
    public AlbumNavAdapter mNavAdapter;
    public AlbumDetailAdapter mDetailAdapter;
    public AlbumSurfaceAdapter mSurfaceAdapter;
    public Button mRightBtn;
    public LinearLayout mDetailEmptyLayout;
    public TextView mDetailEmptyTip;
    public LinearLayout mEmptyLayout;
    public TextView mEmptyTip;
    public static String sharedPath = null;

    private LinearLayout mDetailLayout;
    private ImageButton mLeftBtn;
    private TextView mTitleText;

    /**
     * Display info; its scale sets the top offset that scrollNavTo uses when positioning the album
     * list.
     */
    private ScrollPosition scrollPosition;
    /**
     * Position of the chosen album in the navigation list, or -1 when none is chosen; handleBack
     * resets it on leaving detail mode.
     */
    public int selectedNavIndex = -1;
    /**
     * Directory of the open album, with a trailing separator, or null in surface mode; each change
     * is copied into BrowseCategoryFragment.albumPath.
     */
    public String currentDirPath = null;

    public FileCopyHelper selectionStore;
    public FileDeleteHelper clipboardStore;
    public FileRenameHelper transferStore;

    /**
     * Decides which layout refreshView shows, and what handleBack, toggleSelectAll, zipSelected
     * and the edit button act on.
     */
    public ViewMode viewMode = ViewMode.SURFACE;
    /**
     * The "more" menu; each popup action that proceeds dismisses it first.
     */
    private PopupWindow popupWindow;
    LinearLayout toolLayout;

    /**
     * Only one of the two select buttons is visible at a time, and toggleSelectAll reads this
     * button's visibility to pick its action.
     */
    private Button selectAllButton;

    private Button selectNothingButton;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver(this);
    /**
     * The copy, move and delete dialogs are created once and reused, with their type reset to each
     * new task id; the rename dialog is created anew for every rename.
     */
    ProgressDialog2 copyDialog, renameDialog, moveDialog, deleteDialog;
    ProgressDialog3 zipDialog;

    /**
     * handleDeleteResult reports how many entries this holds in its toast and then clears it.
     */
    List<String> pendingDeletes = new ArrayList<String>();
    /**
     * Conflict-handling lists: pendingSources takes the "unRename" entries of a conflict map,
     * extraSources is appended to it in finishCopyMove, and skippedSources goes to the follow-up
     * task. showCopyDialog and showMoveDialog clear all three.
     */
    List<String> pendingSources = new ArrayList<String>();
    List<String> skippedSources = new ArrayList<String>();
    List<String> extraSources = new ArrayList<String>();

    /**
     * Receives task messages and also runs the delayed refresh posted by exitEditMode; onDestroy
     * drops everything still queued on it.
     */
    Handler messageHandler = new AlbumMessageHandler(this);

    /**
     * String.valueOf turns a null path into "null", so appendCount("Camera", 12) gives
     * "Camera(12)" and appendCount(null, 3) gives "null(3)".
     */
    public static String appendCount(String albumPath, long count) {
        return new StringBuilder(String.valueOf(albumPath)).append("(").append(count).append(")").toString();
    }

    /**
     * operationType is 0 for copy and 1 for move, matching the values finishCopyMove checks. The
     * dialog names only the first conflicting entry together with the total count, and the cancel
     * listener receives the same target and type.
     */
    void showConflictDialog(final int operationType, List<String> nameList,
            final String targetPath) {
        if ((nameList == null) || nameList.isEmpty()) {
            return;
        }
        NameConflictDialog conflictDialog = new NameConflictDialog(this, nameList.get(0),
                nameList.size());
        conflictDialog.setListener(new AlbumCheckListener(this, nameList, operationType, targetPath));
        conflictDialog.setOnCancelListener(new CancelTaskListener(this, targetPath, operationType));
        conflictDialog.show();
    }

    /**
     * arg1 carries the percent and obj the current file name; messages for another task, or those
     * arriving while the dialog is hidden, are dropped.
     */
    void updateDeleteProgress(Message msg) {
        int msgTaskId = msg.arg2;
        if ((deleteDialog != null) && deleteDialog.isShowing()
                && (deleteDialog.getType() == msgTaskId)) {
            int percent = msg.arg1;
            String fileName = String.valueOf(msg.obj);
            deleteDialog.updateProgress(fileName, percent);
        }
    }

    /**
     * When this task's zip dialog is showing, it is dismissed, and a completion dialog with the
     * archive path from obj follows only for a ZIP-mode dialog that was not cancelled. Otherwise a
     * toast is shown, chosen by type, unless that operation was cancelled.
     */
    void handleZipResult(Message msg, OperationType type) {
        int msgTaskId = msg.arg2;
        if ((zipDialog != null) && zipDialog.isShowing()
                && (zipDialog.getType() == msgTaskId)) {
            zipDialog.dismiss();
            ZipCompleteDialog complete = null;
            if (zipDialog.getMode() == OperationType.ZIP) {
                if (!ArchiveUtils.isCompressCancelled()) {
                    String zipPath = String.valueOf(msg.obj);
                    complete = new ZipCompleteDialog(this, OperationType.ZIP);
                    complete.setPath(zipPath);
                }
            }
            if (complete != null) {
                complete.setJumpListener(new AlbumMoveListener(this));
                complete.show();
            }
        } else if (!(OperationType.ZIP == type ? ArchiveUtils.isCompressCancelled() : ArchiveUtils.isExtractCancelled())) {
            // A zip or unzip that failed is not told as finished.
            AndroidUtils.showToast(getString(
                    (type == OperationType.ZIP) ? R.string.zip_completed_toast
                            : R.string.unzip_completed_toast, String.valueOf(msg.obj)));
        }
    }

    /**
     * With refresh true the method only leaves edit mode and refreshes. Otherwise it starts a
     * second copy (type 0) or move (type 1) over the remaining sources; any other type value
     * starts nothing.
     */
    void finishCopyMove(String targetPath, int operationType, boolean refresh) {
        exitEditMode();
        refreshView();
        if (refresh) {
            return;
        }
        // extraSources is merged in before the emptiness check, so a task still starts when only
        // extra entries remain.
        pendingSources.addAll(extraSources);
        // If nothing is pending and nothing was skipped, no follow-up task is queued and no dialog
        // opens.
        if (pendingSources.isEmpty() && skippedSources.isEmpty()) {
            return;
        }
        if (operationType == 0) {
            int copyTaskId = TaskManager.getInstance().addTask(
                    new FileCopyTask(pendingSources, targetPath, skippedSources, true));
            showCopyDialog(copyTaskId);
        } else if (operationType == 1) {
            int moveTaskId = TaskManager.getInstance().addTask(
                    new FileMoveTask(pendingSources, targetPath, skippedSources, true));
            showMoveDialog(moveTaskId);
        }
    }

    /**
     * FileRenameTask takes the new path first and the old path second, the reverse of this
     * method's parameters.
     */
    void renameFile(String oldPath, String newPath) {
        int renameTaskId = TaskManager.getInstance().addTask(new FileRenameTask(newPath, oldPath));
        renameDialog = new ProgressDialog2(this, true);
        renameDialog.advance(getString(R.string.renameing));
        renameDialog.setTitle(getString(R.string.rename));
        renameDialog.setProgressListener(new RenameConfirmListener(this));
        renameDialog.setType(renameTaskId);
        renameDialog.show();
    }

    /**
     * A directory does not go into the archive as a folder: its album images are looked up in the
     * scan database by the directory path plus a trailing separator, so "/sdcard/DCIM/Camera" is
     * queried as "/sdcard/DCIM/Camera/". Plain files are added as they are.
     */
    private void zipPaths(String zipName, ArrayList<String> selectedPaths) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < selectedPaths.size(); i++) {
            String path = selectedPaths.get(i);
            File f = new File(path);
            if (f.isDirectory()) {
                paths.addAll(ScanNewDatabase.defaultDbName().queryPathsByAlbumPath(path + File.separator));
            } else {
                paths.add(path);
            }
        }
        int zipTaskId = TaskManager.getInstance().addTask(new ZipFileTask(zipName, paths, NavigationMode.Category));
        zipDialog = new ProgressDialog3(this, FileUtils.getFileName(zipName),
                OperationType.ZIP);
        zipDialog.setType(zipTaskId);
        zipDialog.setZipListener(new AlbumZipCallback(this, zipName));
        // reset clears any state left over from an earlier zip before the reused-style dialog is
        // shown.
        zipDialog.reset().show();
    }

    /**
     * Rejects the target in this order: a display path equal to the phone root, a directory that
     * is not writable, then a target lying inside one of the selected entries. The first match
     * sets the toast; it returns false without starting a task, or true once the copy is queued.
     */
    boolean copyToTarget(String targetPath) {
        int toast = 0;
        // the virtual "My Phone" root cannot be written to
        if ("\u6211\u7684\u624b\u673a/".equals(FileUtils.toPhoneDisplayPath(targetPath))) {
            toast = R.string.target_cant_write;
        } else if (!(new File(targetPath)).canWrite()) {
            toast = R.string.target_cant_write;
        } else if (FileUtils.isUnderAnyDirectory(BrowseBaseFragment.selectedPaths, targetPath)) {
            toast = R.string.tagert_son;
        }
        if (toast != 0) {
            AndroidUtils.showToast(toast);
            return false;
        }
        int taskId = TaskManager.getInstance().addTask(new FileCopyTask(BrowseBaseFragment.selectedPaths, targetPath));
        showCopyDialog(taskId);
        return true;
    }

    /**
     * The refresh and the toast run even when the dialog belongs to another task, so every delete
     * result is reported.
     */
    void handleDeleteResult(Message msg) {
        int msgTaskId = msg.arg2;
        if ((deleteDialog != null) && deleteDialog.isShowing()
                && (deleteDialog.getType() == msgTaskId)) {
            exitEditMode();
            deleteDialog.dismiss();
        }
        refreshView();
        if (pendingDeletes.size() > 0) {
            AndroidUtils.showToast(
                    getString(R.string.del_detail, pendingDeletes.size()));
            pendingDeletes.clear();
        } else {
            AndroidUtils.showToast(R.string.del_suc);
        }
    }

    /**
     * Variant of copyToTarget that skips the root and writability checks and only refuses targets
     * inside the selection.
     */
    boolean copySelectionInto(String targetPath) {
        if (FileUtils.isUnderAnyDirectory(BrowseBaseFragment.selectedPaths, targetPath)) {
            AndroidUtils.showToast(R.string.tagert_son);
            return false;
        }
        int taskId = TaskManager.getInstance().addTask(new FileCopyTask(BrowseBaseFragment.selectedPaths, targetPath));
        showCopyDialog(taskId);
        return true;
    }

    /**
     * Beyond the copy checks, a move is refused when the target equals the parent of the first
     * selected path. For example, selecting /sdcard/DCIM/a.jpg and choosing /sdcard/DCIM yields
     * same_path_move.
     */
    boolean moveSelectionTo(String targetPath) {
        int toast = 0;
        if (!(new File(targetPath)).canWrite()) {
            toast = R.string.target_cant_write;
        } else if (FileUtils.isUnderAnyDirectory(BrowseBaseFragment.selectedPaths, targetPath)) {
            toast = R.string.tagert_son;
        } else if (FileUtils.isSamePath(FileUtils.getParentDirectory(BrowseBaseFragment.selectedPaths.get(0)), targetPath)) {
            toast = R.string.same_path_move;
        }
        if (toast != 0) {
            AndroidUtils.showToast(toast);
            return false;
        }
        int taskId = TaskManager.getInstance().addTask(new FileMoveTask(BrowseBaseFragment.selectedPaths, targetPath));
        showMoveDialog(taskId);
        return true;
    }

    /**
     * Static, so it can be called without an activity instance; it only shows the unreadable-file
     * toast.
     */
    static void showUnreadableError() {
        AndroidUtils.showToast(R.string.contain_cant_read_file);
    }

    /**
     * The dialog starts at 1% with a "ready to delete" message until the task sends its first
     * progress.
     */
    void showDeleteDialog(int taskId) {
        if (deleteDialog == null) {
            deleteDialog = new ProgressDialog2(this);
            deleteDialog.setTitle(getString(R.string.deling));
            deleteDialog.setProgressListener(new DeleteConfirmListener(this));
        }
        deleteDialog.setType(taskId);
        deleteDialog.resetProgress().show();
        deleteDialog.updateProgress(getString(R.string.ready_to_del_data), 1);
    }

    /**
     * Leaves edit mode and closes the dialog only for the matching task, but the not-enough-space
     * toast is always shown.
     */
    void handleCopySpaceError(Message msg) {
        int msgTaskId = msg.arg2;
        if ((copyDialog != null) && copyDialog.isShowing()
                && (copyDialog.getType() == msgTaskId)) {
            exitEditMode();
            copyDialog.dismiss();
        }
        AndroidUtils.showToast(R.string.size_not_enough);
    }

    /**
     * The title starts at "1%" while the needed space is calculated. The three conflict lists are
     * emptied so a conflict from this task does not reuse entries from an earlier one.
     */
    void showCopyDialog(int taskId) {
        if (copyDialog == null) {
            copyDialog = new ProgressDialog2(this, false);
            copyDialog.setTitle(getString(R.string.copying));
            copyDialog.setProgressListener(new CopyConfirmListener(this));
        }
        copyDialog.resetProgress().show();
        copyDialog.setType(taskId);
        copyDialog.setTitle(getString(R.string.copying) + "  1%");
        copyDialog.updateProgress(getString(R.string.calcing_need_space), 1);
        pendingSources.clear();
        extraSources.clear();
        skippedSources.clear();
    }

    /**
     * Whole-task percent update: the bar and the title both follow arg1, with no file name shown.
     */
    void updateCopyProgress(Message msg) {
        int msgTaskId = msg.arg2;
        if ((copyDialog != null) && copyDialog.isShowing()
                && (copyDialog.getType() == msgTaskId)) {
            int percentage = msg.arg1;
            copyDialog.updateProgress(null, percentage);
            copyDialog.setTitle(getString(R.string.copying) + "  " + percentage + "%");
        }
    }

    /**
     * Variant of moveSelectionTo without the writability check; it still refuses nesting and moves
     * into the same parent.
     */
    boolean moveSelectionInto(String targetPath) {
        int toast = 0;
        if (FileUtils.isUnderAnyDirectory(BrowseBaseFragment.selectedPaths, targetPath)) {
            toast = R.string.tagert_son;
        } else if (FileUtils.isSamePath(FileUtils.getParentDirectory(BrowseBaseFragment.selectedPaths.get(0)), targetPath)) {
            toast = R.string.same_path_move;
        }
        if (toast != 0) {
            AndroidUtils.showToast(toast);
            return false;
        }
        int taskId = TaskManager.getInstance().addTask(new FileMoveTask(BrowseBaseFragment.selectedPaths, targetPath));
        showMoveDialog(taskId);
        return true;
    }

    /**
     * initViews must run before the helpers are set up and the receiver is registered, because the
     * adapters it creates are what refreshView and the listeners use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);
        initViews();
        selectionStore = new FileCopyHelper();
        clipboardStore = new FileDeleteHelper();
        transferStore = new FileRenameHelper();
        // Listens for the refresh broadcast action named here.
        registerReceiver(refreshReceiver, new IntentFilter("com.qihoo.explorer.fragment.BROADCAST_REFRESH_UI"));
    }

    /**
     * Looks up the title bar, empty layouts, bottom toolbar and both grids, wires every clickable
     * item to onClick, and builds the "more" popup.
     */
    private void initViews() {
        scrollPosition = AndroidUtils.getDisplayInfo();
        mLeftBtn = (ImageButton) findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setText(R.string.edit);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleText = (TextView) findViewById(R.id.title_text);
        ImageView rightLine = (ImageView) findViewById(R.id.right_line);
        rightLine.setVisibility(View.VISIBLE);
        mDetailEmptyLayout = (LinearLayout) findViewById(R.id.detail_empty_layout);
        mDetailEmptyTip = (TextView) findViewById(R.id.detail_empty_tip);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mEmptyTip = (TextView) findViewById(R.id.empty_tip);

        toolLayout = (LinearLayout) findViewById(R.id.bottom_toolbar);
        Button toolbarCopy = (Button) toolLayout.findViewById(R.id.toolbar_item_copy);
        toolbarCopy.setOnClickListener(this);
        Button toolbarMove = (Button) toolLayout.findViewById(R.id.toolbar_item_move);
        toolbarMove.setOnClickListener(this);
        Button toolbarDel = (Button) toolLayout.findViewById(R.id.toolbar_item_del);
        toolbarDel.setOnClickListener(this);
        Button toolbarMore = (Button) toolLayout.findViewById(R.id.toolbar_item_more);
        toolbarMore.setOnClickListener(this);
        selectAllButton = (Button) toolLayout.findViewById(R.id.toolbar_item_select_all);
        selectAllButton.setOnClickListener(this);
        selectNothingButton = (Button) toolLayout.findViewById(R.id.toolbar_item_select_nothing);
        selectNothingButton.setOnClickListener(this);

        mDetailLayout = (LinearLayout) findViewById(R.id.detail_layout);
        mNavListView = (ListView) findViewById(R.id.nav_list_view);
        mNavAdapter = new AlbumNavAdapter(this);
        mNavListView.setAdapter(mNavAdapter);
        mNavListView.setOnItemClickListener(new CategoryClickListener(this));
        mDetailGridView = (AlbumDetailGridView) findViewById(R.id.detail_grid_view);
        mDetailAdapter = new AlbumDetailAdapter(this);
        mDetailGridView.setAdapter(mDetailAdapter);
        // The detail grid gets drag, click, long-click and scroll listeners; the surface grid gets
        // only click and long-click listeners.
        mDetailGridView.setDragListener(new MoveScrollCallback(this));
        mDetailGridView.setOnItemClickListener(new AlbumItemClickListener(this));
        mDetailGridView.setOnItemLongClickListener(new AlbumItemLongClickListener(this));
        mDetailGridView.setOnScrollListener(new ScrollStateListener(this));
        mSurfaceGridView = (GridView) findViewById(R.id.surface_grid_view);
        mSurfaceAdapter = new AlbumSurfaceAdapter(this);
        mSurfaceGridView.setAdapter(mSurfaceAdapter);
        mSurfaceGridView.setOnItemClickListener(new AlbumItemSelectListener(this));
        mSurfaceGridView.setOnItemLongClickListener(new AlbumSurfaceLongClickListener(this));

        View contentView = LayoutInflater.from(this).inflate(R.layout.toolbar_popu, null);
        ImageView imgZip = (ImageView) contentView.findViewById(R.id.img_zip);
        imgZip.setImageResource(R.drawable.toolbar_pop_zip);
        TextView txtZip = (TextView) contentView.findViewById(R.id.txt_zip);
        txtZip.setText(R.string.zip);
        RelativeLayout itemZip = (RelativeLayout) contentView.findViewById(R.id.item_zip);
        itemZip.setOnClickListener(this);
        RelativeLayout itemSend = (RelativeLayout) contentView.findViewById(R.id.item_send);
        itemSend.setOnClickListener(this);
        RelativeLayout itemRename = (RelativeLayout) contentView.findViewById(R.id.item_rename);
        itemRename.setOnClickListener(this);
        RelativeLayout itemDetail = (RelativeLayout) contentView.findViewById(R.id.item_detail);
        itemDetail.setOnClickListener(this);
        RelativeLayout itemBackup = (RelativeLayout) contentView.findViewById(R.id.item_backup);
        itemBackup.setOnClickListener(this);
        RelativeLayout itemDragonfly = (RelativeLayout) contentView.findViewById(R.id.item_dragonfly);
        itemDragonfly.setOnClickListener(this);
        // Focusable popup sized to its content; its items are routed to onClick like the toolbar
        // buttons.
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the PopupWindow can be dismissed by touching outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Mirrors showCopyDialog for moves: the title starts at "1%" and the shared conflict lists are
     * cleared.
     */
    void showMoveDialog(int taskId) {
        if (moveDialog == null) {
            moveDialog = new ProgressDialog2(this, false);
            moveDialog.setTitle(getString(R.string.moving));
            moveDialog.setProgressListener(new MoveConfirmListener(this));
        }
        moveDialog.resetProgress().show();
        moveDialog.setType(taskId);
        moveDialog.setTitle(getString(R.string.moving) + "  1%");
        moveDialog.updateProgress(getString(R.string.calcing_need_space), 1);
        pendingSources.clear();
        extraSources.clear();
        skippedSources.clear();
    }

    /**
     * Per-file copy progress: the title moves only when arg1 exceeds the bar's current value, so a
     * lower per-file figure never lowers the shown percent, while the bar and file name are still
     * updated.
     */
    void updateCopyFileProgress(Message msg) {
        int msgTaskId = msg.arg2;
        if ((copyDialog != null) && copyDialog.isShowing()
                && (copyDialog.getType() == msgTaskId)) {
            int percentage = msg.arg1;
            String fileName = String.valueOf(msg.obj);
            if (percentage > copyDialog.getProgress()) {
                copyDialog.setTitle(getString(R.string.copying) + "  " + percentage + "%");
            }
            copyDialog.updateProgress(fileName, percentage);
        }
    }

    /**
     * Tears down in reverse of setup: the receiver is unregistered, queued messages and the
     * delayed refresh are removed, the adapters' loaders are stopped and the task listener is
     * unregistered by TAG.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(refreshReceiver);
        messageHandler.removeCallbacksAndMessages(null);
        mNavAdapter.resumeLoading();
        mDetailAdapter.cancelLoading();
        mSurfaceAdapter.pauseImageLoading();
        TaskManager.getInstance().unregisterListener(AlbumActivity.TAG);
    }

    /**
     * Back is always consumed here, and handleBack decides whether to leave a mode, go up a level
     * or finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The task listener is registered on every resume, and the views are reloaded to pick up
     * changes made while the activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TaskManager.getInstance().registerListener(new AlbumMessageTarget(this));
        refreshView();
    }

    /**
     * Without a mounted SD card, only the empty layout with the no_sdcard tip is shown and the
     * edit button is hidden, returning before any adapter reloads. With a card, the album list
     * always reloads, then the surface or detail layout is rebuilt according to viewMode.
     */
    final void refreshView() {
        if (!SdCardUtils.isMounted()) {
            mEmptyTip.setText(R.string.no_sdcard);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mSurfaceGridView.setVisibility(View.GONE);
            mDetailLayout.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.GONE);
            if (viewMode == ViewMode.SURFACE) {
                mTitleText.setText(R.string.category_image);
            }
            return;
        }
        mEmptyLayout.setVisibility(View.GONE);
        mNavAdapter.reload();
        mNavAdapter.notifyDataSetChanged();
        if (viewMode == ViewMode.SURFACE) {
            mTitleText.setText(R.string.category_image);
            mSurfaceGridView.setVisibility(View.VISIBLE);
            mDetailLayout.setVisibility(View.GONE);
            // Leaving detail mode stops the detail thumbnail loader before the album surfaces
            // reload.
            mDetailAdapter.cancelLoading();
            mSurfaceAdapter.refresh();
            mSurfaceAdapter.notifyDataSetChanged();
        } else if (viewMode == ViewMode.DETAIL) {
            mSurfaceGridView.setVisibility(View.GONE);
            mDetailLayout.setVisibility(View.VISIBLE);
            // In detail mode without an open album, the first album is selected before its images
            // are loaded.
            if (TextUtils.isEmpty(currentDirPath)) {
                selectNavItem(0);
            }
            mDetailAdapter.loadPath(currentDirPath);
            mDetailAdapter.notifyDataSetChanged();
            scrollNavTo(selectedNavIndex);
        }
    }

    /**
     * The chosen album is placed 7 density-scaled pixels below the top; with a scale of 1.5 the
     * offset is (int) 10.5 = 10.
     */
    void scrollNavTo(int i) {
        mNavListView.setSelectionFromTop(i, (int) (7.0F * scrollPosition.scale));
    }

    /**
     * obj holds three lists keyed "unRename", "rename" and "target". Entries without conflicts
     * become pendingSources, and the conflicting ones go to a copy conflict dialog (type 0) whose
     * target is the first "target" entry. A null map is ignored.
     */
    void handleRenameResult(Message msg) {
        HashMap<String, List<String>> nameMap = (HashMap<String, List<String>>) msg.obj;
        if (nameMap != null) {
            int msgTaskId = msg.arg2;
            if ((copyDialog != null) && copyDialog.isShowing()
                    && (copyDialog.getType() == msgTaskId)) {
                copyDialog.dismiss();
            }
            pendingSources = new ArrayList(
                    (Collection) nameMap.get("unRename"));
            List<String> renameList = new ArrayList(
                    (Collection) nameMap.get("rename"));
            List<String> targetList = new ArrayList(
                    (Collection) nameMap.get("target"));
            showConflictDialog(0, renameList, targetList.get(0));
        }
    }

    /**
     * arg1 counts entries that were not copied and obj is a copied path. A positive count gives
     * the copy_detail toast; otherwise the toast names the parent directory of obj in phone
     * display form.
     */
    void handleCopyResult(Message msg) {
        int msgTaskId = msg.arg2;
        if ((copyDialog != null) && copyDialog.isShowing()
                && (copyDialog.getType() == msgTaskId)) {
            exitEditMode();
            refreshView();
            copyDialog.dismiss();
        }
        refreshView();
        String s = String.valueOf(msg.obj);
        int extraCount = msg.arg1;
        AndroidUtils
                .showToast(extraCount > 0 ? getString(R.string.copy_detail, extraCount)
                        : getString(R.string.copy_to_suc, (Object[]) new String[] { FileUtils
                                .toPhoneDisplayPath(FileUtils
                                        .getParentDirectory(s)) }));
    }

    /**
     * Returns true only if surface selection or detail edit mode was active and has now been left;
     * handleBack relies on a false result to go up a level or finish. Surface selection is checked
     * first.
     */
    final boolean exitEditMode() {
        boolean exited = true;
        if (mSurfaceAdapter.selectionMode) {
            mSurfaceAdapter.deselectAll();
            mSurfaceAdapter.selectionMode = false;
            mSurfaceAdapter.notifyDataSetChanged();
            mRightBtn.setText(R.string.edit);
        } else if (mDetailAdapter.editMode) {
            // A folder the navigation adapter added during editing is removed, the album reloaded
            // and a refresh posted 50 ms later on messageHandler.
            if (mNavAdapter.hasNewFolder) {
                mNavAdapter.removeFolder();
                mNavAdapter.notifyDataSetChanged();
                mDetailAdapter.loadPath(currentDirPath);
                messageHandler.postDelayed(new AlbumRefreshRunnable(this), 50L);
            }
            mNavAdapter.selectedPosition = -1;
            mDetailAdapter.deselectAll();
            mRightBtn.setText(R.string.edit);
            mDetailAdapter.editMode = false;
            mDetailGridView.dragEnabled = false;
            mDetailAdapter.notifyDataSetChanged();
        } else {
            exited = false;
        }
        return exited;
    }

    /**
     * Repeats the surface-mode exit of handleBack: if image selections exist, the image category
     * is marked clicked, then its selection entry and image paths are cleared, a rescan is started
     * and the activity finishes.
     */
    private void handleBackPathsUnused() {
        if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(FileCategory2.IMAGE)) {
            if ((BrowseCategoryFragment.selectedPathsByCategory
                    .get(FileCategory2.IMAGE).size() > 0)
                    && BrowseCategoryFragment.categoryInfoMap
                            .containsKey(FileCategory2.IMAGE)) {
                BrowseCategoryFragment.categoryInfoMap
                        .get(FileCategory2.IMAGE).clicked = true;
            }
            BrowseCategoryFragment.selectedPathsByCategory
                    .remove(FileCategory2.IMAGE);
        }
        BrowseCategoryFragment.selectedImagePaths.clear();
        AppUtils.scanCategoryAsync(FileCategory2.IMAGE);
        exitEditMode();
        finish();
    }

    /**
     * Same as handleCopySpaceError for moves, with an extra refresh when the dialog matches.
     */
    void handleMoveSpaceError(Message msg) {
        int msgTaskId = msg.arg2;
        if ((moveDialog != null) && moveDialog.isShowing()
                && (moveDialog.getType() == msgTaskId)) {
            exitEditMode();
            refreshView();
            moveDialog.dismiss();
        }
        AndroidUtils.showToast(R.string.size_not_enough);
    }

    /**
     * In detail mode, Back first leaves edit mode; otherwise it returns to the surface view,
     * clearing the album index and path and publishing the null path. In surface mode it first
     * leaves selection; otherwise it updates the image category state and finishes.
     */
    private void handleBack() {
        if (viewMode == ViewMode.DETAIL) {
            if (!exitEditMode()) {
                // The current album's surface is passed to removeImageFromCategory before
                // selectedNavIndex is reset, because afterwards the index no longer points at it.
                MediaFileUtils.removeImageFromCategory(mNavAdapter.getSurfaceAt(selectedNavIndex));
                selectedNavIndex = -1;
                currentDirPath = null;
                BrowseCategoryFragment.albumPath = currentDirPath;
                viewMode = ViewMode.SURFACE;
                refreshView();
            }
        } else if (viewMode == ViewMode.SURFACE) {
            if (!exitEditMode()) {
                if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(FileCategory2.IMAGE)) {
                    if (BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.IMAGE)
                            .size() > 0 && BrowseCategoryFragment.categoryInfoMap
                                .containsKey(FileCategory2.IMAGE)) {
                        BrowseCategoryFragment.categoryInfoMap
                                .get(FileCategory2.IMAGE).clicked = true;
                    }
                    BrowseCategoryFragment.selectedPathsByCategory.remove(FileCategory2.IMAGE);
                }
                BrowseCategoryFragment.selectedImagePaths.clear();
                AppUtils.scanCategoryAsync(FileCategory2.IMAGE);
                exitEditMode();
                finish();
            }
        }
    }

    /**
     * Whole-task move percent: the bar and title both follow arg1.
     */
    void updateMoveProgress(Message msg) {
        int msgTaskId = msg.arg2;
        if ((moveDialog != null) && moveDialog.isShowing()
                && (moveDialog.getType() == msgTaskId)) {
            int percentage = msg.arg1;
            moveDialog.updateProgress(null, percentage);
            moveDialog.setTitle(getString(R.string.moving) + "  " + percentage + "%");
        }
    }

    /**
     * The title only rises with arg1, as in updateCopyFileProgress, while the bar follows each
     * per-file value.
     */
    void updateMoveFileProgress(Message msg) {
        int msgTaskId = msg.arg2;
        if ((moveDialog != null) && moveDialog.isShowing()
                && (moveDialog.getType() == msgTaskId)) {
            int percentage = msg.arg1;
            String fileName = String.valueOf(msg.obj);
            if (percentage > moveDialog.getProgress()) {
                moveDialog.setTitle(getString(R.string.moving) + "  " + percentage + "%");
            }
            moveDialog.updateProgress(fileName, percentage);
        }
    }

    /**
     * Which button is visible decides the action: select all keeps the current mode, while select
     * nothing also leaves surface selection or detail edit mode. The visible button is swapped
     * afterwards.
     */
    private void toggleSelectAll() {
        if (selectAllButton.getVisibility() == View.VISIBLE) {
            if (viewMode == ViewMode.SURFACE) {
                mSurfaceAdapter.selectAll();
                mSurfaceAdapter.notifyDataSetChanged();
            } else if (viewMode == ViewMode.DETAIL) {
                mDetailAdapter.selectAll();
                mDetailAdapter.notifyDataSetChanged();
            }
            showSelectNothingButton();
        } else {
            if (viewMode == ViewMode.SURFACE) {
                mSurfaceAdapter.deselectAll();
                mSurfaceAdapter.selectionMode = false;
                mSurfaceAdapter.notifyDataSetChanged();
            } else if (viewMode == ViewMode.DETAIL) {
                mDetailAdapter.deselectAll();
                mDetailAdapter.editMode = false;
                mDetailAdapter.notifyDataSetChanged();
            }
            showSelectAllButton();
        }
    }

    /**
     * Shows the select-all button and hides select-nothing, the state toggleSelectAll uses for
     * "select all next".
     */
    public final void showSelectAllButton() {
        selectAllButton.setVisibility(View.VISIBLE);
        selectNothingButton.setVisibility(View.GONE);
    }

    public final void showSelectNothingButton() {
        selectAllButton.setVisibility(View.GONE);
        selectNothingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Move counterpart of handleRenameResult: it opens a type 1 conflict dialog, and it dismisses
     * the move dialog whenever it is showing, without comparing task ids.
     */
    void handleMoveRenameResult(Message msg) {
        HashMap<String, List<String>> nameMap = (HashMap<String, List<String>>) msg.obj;
        if (nameMap != null) {
            if ((moveDialog != null) && moveDialog.isShowing()) {
                moveDialog.dismiss();
            }
            pendingSources = new ArrayList(
                    (Collection) nameMap.get("unRename"));
            List<String> renameList = new ArrayList(
                    (Collection) nameMap.get("rename"));
            List<String> targetList = new ArrayList(
                    (Collection) nameMap.get("target"));
            showConflictDialog(1, renameList, targetList.get(0));
        }
    }

    /**
     * The argument only chooses the branch; the count in the title is read from
     * BrowseBaseFragment.selectedPaths. At zero or below the toolbar hides and the title falls
     * back to the category name, or in detail mode to getParentName of the album path.
     */
    public final void updateSelectionTitle(int selectedCount) {
        if (selectedCount > 0) {
            mTitleText.setText(getString(R.string.selected_num, BrowseBaseFragment.selectedPaths.size()));
            toolLayout.setVisibility(View.VISIBLE);
        } else {
            if (viewMode == ViewMode.DETAIL) {
                mTitleText.setText(FileUtils.getParentName(currentDirPath));
            } else {
                mTitleText.setText(R.string.category_image);
            }
            toolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletion starts only from the confirm dialog's listener; the message is built from the
     * current shared selection.
     */
    private void showDeleteMenu() {
        ConfirmDialog del = new ConfirmDialog(this, new AlbumSelectionListener(this));
        del.setTitle(getString(R.string.del)).setMessage(BrowseBaseFragment.buildDeleteMessage(BrowseBaseFragment.selectedPaths)).show();
    }

    /**
     * The path picker opens at ROOT_PATH, and PathHideListener receives the chosen copy target.
     */
    private void pickCopyTarget() {
        SelectPathDialog selectPath = new SelectPathDialog(this, AppConstants.ROOT_PATH);
        selectPath.setPathListener(new PathHideListener(this));
        selectPath.show();
    }

    /**
     * Unlike the copy result, the success toast shows obj itself in display form, not its parent.
     */
    void handleMoveResult(Message msg) {
        int msgTaskId = msg.arg2;
        if ((moveDialog != null) && moveDialog.isShowing()
                && (moveDialog.getType() == msgTaskId)) {
            exitEditMode();
            moveDialog.dismiss();
        }
        refreshView();
        String s = String.valueOf(msg.obj);
        int extraCount = msg.arg1;
        AndroidUtils
                .showToast(extraCount > 0 ? getString(R.string.move_detail, extraCount)
                        : getString(R.string.move_to_suc, (Object[]) new String[] { FileUtils
                                .toPhoneDisplayPath(s) }));
    }

    /**
     * Same picker as pickCopyTarget, but PathHideListener2 receives the chosen move target.
     */
    private void pickMoveTarget() {
        SelectPathDialog selectPath = new SelectPathDialog(this, AppConstants.ROOT_PATH);
        selectPath.setPathListener(new PathHideListener2(this));
        selectPath.show();
    }

    /**
     * obj carries the error text that is shown as the toast; the refresh runs even when the dialog
     * belongs to another task.
     */
    void handleRenameError(Message msg) {
        int msgTaskId = msg.arg2;
        if ((renameDialog != null) && renameDialog.isShowing()
                && (renameDialog.getType() == msgTaskId)) {
            exitEditMode();
            renameDialog.dismiss();
        }
        refreshView();
        AndroidUtils.showToast(msg.obj.toString());
    }

    /**
     * Any directory in the selection blocks sending, and so does a selection with nothing
     * readable. Edit mode ends only when openFiles reports success, so a failed send keeps the
     * selection.
     */
    private void sendSelected() {
        popupWindow.dismiss();
        ArrayList<FileItem> fileList = new ArrayList<FileItem>();
        for (String path : BrowseBaseFragment.selectedPaths) {
            fileList.add(new FileItem(new File(path)));
        }
        if (!AppUtils.noDirectories(fileList)) {
            AndroidUtils.showToast(R.string.cant_dir_send);
        } else if (!AppUtils
                .hasReadableFile(BrowseBaseFragment.selectedPaths)) {
            AndroidUtils.showToast(R.string.selected_file_cant_read);
        } else {
            if (FileUtils.openFiles(this, fileList)) {
                exitEditMode();
            }
        }
    }

    /**
     * Closes the matching zip dialog and always shows the not-enough-space toast.
     */
    void handleZipSpaceError(Message msg) {
        int msgTaskId = msg.arg2;
        if ((zipDialog != null) && zipDialog.isShowing()
                && (zipDialog.getType() == msgTaskId)) {
            zipDialog.dismiss();
        }
        AndroidUtils.showToast(R.string.zip_tip_not_enough_space);
    }

    /**
     * Only a single selected entry that is both readable and writable can be renamed; the name
     * dialog opens in its parent directory, prefilled with the current name.
     */
    private void renameSelected() {
        popupWindow.dismiss();
        if (BrowseBaseFragment.selectedPaths.size() > 1) {
            AndroidUtils.showToast(R.string.only_one_item_rename);
        } else {
            File f = new File(BrowseBaseFragment.selectedPaths.get(0));
            if (f.canRead() && f.canWrite()) {
                FileType type = f.isDirectory() ? FileType.FOLDER : FileType.FILE;
                new NameInputDialog(this, type, NavigationMode.Category,
                        f.getParent(), new AlbumRenameListener(this, f))
                        .setTitle(getString(R.string.rename))
                        .setTip(getString(R.string.input_new_file_name))
                        .setOkText(getString(R.string.modify)).setInitialName(f.getName()).show();
            } else {
                AndroidUtils.showToast(R.string.selected_file_cant_write);
            }
        }
    }

    /**
     * arg1 goes to setTotal rather than to the progress bar, unlike the other zip updates.
     */
    void updateZipPercent(Message msg) {
        int msgTaskId = msg.arg2;
        if ((zipDialog != null) && zipDialog.isShowing()
                && (zipDialog.getType() == msgTaskId)) {
            int percentage = msg.arg1;
            zipDialog.setTotal(percentage);
        }
    }

    /**
     * Property dialog for exactly one selected entry; with more than one only a toast appears.
     */
    private void showDetail() {
        popupWindow.dismiss();
        if (BrowseBaseFragment.selectedPaths.size() > 1) {
            AndroidUtils.showToast(R.string.only_one_item_detail);
        } else {
            File selectedFile = new File(BrowseBaseFragment.selectedPaths.get(0));
            FilePropertyDialog dialog = new FilePropertyDialog(this, selectedFile,
                    new DirSelectListener(this));
            dialog.show();
        }
    }

    /**
     * Per-file zip progress: the title only rises with arg1 and the bar follows each value.
     */
    void updateZipFileProgress(Message msg) {
        int msgTaskId = msg.arg2;
        if ((zipDialog != null) && zipDialog.isShowing()
                && (zipDialog.getType() == msgTaskId)) {
            int percentage = msg.arg1;
            String fileName = String.valueOf(msg.obj);
            if (percentage > zipDialog.getProgress()) {
                zipDialog.setTitle(getString(R.string.zipping) + "  " + percentage + "%");
            }
            zipDialog.updateProgress(fileName, percentage);
        }
    }

    /**
     * A single entry is named by buildZipFileName. Several entries are named after the category
     * title in surface mode or the album's parent name in detail mode, for example COMPRESS_PATH +
     * "Camera.zip", and getUniqueFileName then keeps the name from clashing with an existing file.
     */
    private void zipSelected() {
        popupWindow.dismiss();
        // The selection is copied first so the zip inputs do not depend on later changes to the
        // shared list, such as deselection.
        ArrayList<String> selectedPaths = new ArrayList<String>(BrowseBaseFragment.selectedPaths);
        String zipName;
        if (selectedPaths.size() == 1) {
            zipName = ArchiveUtils.buildZipFileName(AppConstants.COMPRESS_PATH, selectedPaths);
        } else {
            String parentName;
            if (viewMode == ViewMode.SURFACE) {
                parentName = getString(R.string.category_image);
            } else {
                parentName = FileUtils.getParentName(currentDirPath);
            }
            zipName = AppConstants.COMPRESS_PATH + parentName + ".zip";
        }
        zipName = FileUtils.getUniqueFileName(zipName);
        zipPaths(zipName, selectedPaths);
        exitEditMode();
    }

    /**
     * Whole-task zip percent: the bar and the title both follow arg1.
     */
    void updateZipCount(Message msg) {
        int msgTaskId = msg.arg2;
        if ((zipDialog != null) && zipDialog.isShowing()
                && (zipDialog.getType() == msgTaskId)) {
            int count = msg.arg1;
            zipDialog.updateProgress(null, count);
            zipDialog.setTitle(getString(R.string.zipping) + "  " + count + "%");
        }
    }

    /**
     * Wi-Fi or an unknown network uploads at once; any other network type first asks for
     * confirmation, and AlbumConfirmListener continues from there.
     */
    private void checkNetworkForUpload() {
        String networkType = NetworkUtils.getNetworkType2();
        if (("wifi".equals(networkType)) || ("unknown".equals(networkType))) {
            uploadSelected();
        } else {
            new ConfirmDialog(this, new AlbumConfirmListener(this))
                    .setMessage(getString(R.string.not_wifi_network))
                    .setTitle(getString(R.string.upload_to_cloud))
                    .setCancelText(getString(R.string.cancel))
                    .setOkText(getString(R.string.backup)).show();
        }
    }

    /**
     * The limit counts expanded file paths, not selected entries. Two albums of 300 images give
     * 600 > 500 and are refused with the popup left open. Otherwise the unexpanded selection is
     * handed to ChoosePathActivity as "send_paths".
     */
    final void uploadSelected() {
        ArrayList<String> paths = MediaFileUtils
                .expandPaths(BrowseBaseFragment.selectedPaths);
        if (paths.size() > 500) {
            AndroidUtils.showToast(this,
                    getString(R.string.upload_too_many, 500));
        } else {
            popupWindow.dismiss();
            Intent send = new Intent(this, ChoosePathActivity.class);
            send.putExtra("from", NavigationMode.Category);
            send.putExtra("send_paths", BrowseBaseFragment.selectedPaths);
            startActivity(send);
            exitEditMode();
        }
    }

    /**
     * Switching to a different position cancels the detail loader and, in edit mode, clears the
     * selection. A negative position or an empty album list returns after that without changing
     * the album.
     */
    public final void selectNavItem(int position) {
        if (selectedNavIndex != position) {
            mDetailAdapter.cancelLoading();
            if (mDetailAdapter.editMode) {
                mDetailAdapter.deselectAll();
                mRightBtn.setText(R.string.cancel);
            }
        }

        if (position < 0 || mNavAdapter.getCount() <= 0) {
            return;
        }

        // The previous album's surface is passed to removeImageFromCategory, because
        // selectedNavIndex is still the old value here.
        MediaFileUtils.removeImageFromCategory(mNavAdapter.getSurfaceAt(selectedNavIndex));
        FileInfo mFileInfo = (FileInfo) mNavAdapter.getItem(position);
        selectedNavIndex = position;
        // The path gets a trailing separator, so "/sdcard/DCIM/Camera" becomes
        // "/sdcard/DCIM/Camera/", the form refreshView loads and handleBack clears.
        currentDirPath = mFileInfo.getAbsolutePath() + File.separator;
        BrowseCategoryFragment.albumPath = currentDirPath;
        mNavAdapter.notifyDataSetChanged();
        mTitleText.setText(mFileInfo.getName());
    }

    /**
     * Routes every toolbar, title-bar and popup click by view id; ids without a case are ignored.
     */
    @Override
    public void onClick(View view) {
        List<String> list = null;
        switch (view.getId()) {
            case R.id.toolbar_item_copy:
                pickCopyTarget();
                break;
            case R.id.toolbar_item_del:
                showDeleteMenu();
                break;
            case R.id.toolbar_item_move:
                pickMoveTarget();
                break;
            case R.id.toolbar_item_select_all:
                toggleSelectAll();
                break;
            case R.id.toolbar_item_select_nothing:
                toggleSelectAll();
                break;
            case R.id.toolbar_item_more:
                popupWindow.showAtLocation((View) findViewById(R.id.detail_grid_view),
                        Gravity.BOTTOM | Gravity.RIGHT, 0, toolLayout.getHeight());
                break;
            // The toolbar upload button and the popup backup item share the network check.
            case R.id.toolbar_item_upload:
            case R.id.item_backup:
                checkNetworkForUpload();
                break;
            case R.id.toolbar_item_transport:
            // Sending by QR is limited to 100 expanded file paths; above that only a toast appears
            // and the popup stays open.
            case R.id.item_dragonfly:
                list = MediaFileUtils.expandPaths(BrowseBaseFragment.selectedPaths);
                if (list.size() <= 100) {
                    popupWindow.dismiss();
                    sendSendQR(list);
                    exitEditMode();
                } else {
                    AndroidUtils.showToast(
                            this,
                            getString(R.string.dragonfly_send_QR_file_too_many, 100));
                }
                break;
            // The button's text is the mode flag: "edit" enters selection or edit mode and clears
            // any leftover shared selection, anything else leaves the mode and deselects
            // everything.
            case R.id.right_btn:
                String btnText = ((Button) view).getText().toString();
                if (getString(R.string.edit).equals(btnText)) {
                    if (!BrowseBaseFragment.selectedPaths.isEmpty()) {
                        BrowseBaseFragment.selectedPaths.clear();
                    }
                    if (viewMode == ViewMode.SURFACE) {
                        mSurfaceAdapter.selectionMode = true;
                        mSurfaceAdapter.notifyDataSetChanged();
                    } else if (viewMode == ViewMode.DETAIL) {
                        mDetailAdapter.editMode = true;
                        mDetailAdapter.notifyDataSetChanged();
                    }
                    ((Button) view).setText(R.string.cancel);
                    break;
                } else {
                    if (viewMode == ViewMode.SURFACE) {
                        mSurfaceAdapter.deselectAll();
                        mSurfaceAdapter.selectionMode = false;
                        mSurfaceAdapter.notifyDataSetChanged();
                    } else if (viewMode == ViewMode.DETAIL) {
                        mDetailAdapter.deselectAll();
                        mDetailAdapter.editMode = false;
                        mDetailAdapter.notifyDataSetChanged();
                    }
                    ((Button) view).setText(R.string.edit);
                }
                break;
            // New albums can only be created in detail mode; in surface mode a toast is shown and
            // the method returns.
            case R.id.toolbar_item_new_album:
                if (viewMode == ViewMode.SURFACE) {
                    AndroidUtils.showToast(this, R.string.about_bbs);
                    return;
                }
                AlbumAddListener albumAddListener = new AlbumAddListener(this);
                CreateFileDialog createFileDialog = new CreateFileDialog(this,
                        FileType.ALBUM, MainActivity.currentTab, AlbumNavAdapter.getDefaultDir(),
                        albumAddListener);
                createFileDialog.setTip(getString(R.string.input_new_album_name)).show();
                break;
            case R.id.left_btn:
                handleBack();
                break;
            case R.id.item_zip:
                zipSelected();
                break;
            case R.id.item_send:
                sendSelected();
                break;
            // Renaming is blocked until the category scan has finished.
            case R.id.item_rename:
                if (!BrowseCategoryFragment.scanFinished) {
                    AndroidUtils.showToast(this, R.string.rename_wait_refresh_completed);
                    break;
                }
                renameSelected();
                break;
            case R.id.item_detail:
                showDetail();
                break;
        }
    }

    /**
     * Receives the already expanded path list from onClick and passes it as "send_files".
     */
    private void sendSendQR(List<String> paths) {
        Intent intent = new Intent(this, SendQRActivity.class);
        intent.putExtra("send_files", (ArrayList<String>) paths);
        startActivity(intent);
    }

}
