/*
 * Screen that lists recycle-bin entries and lets the user select them to restore, delete or view
 * details, or empty the whole bin. Each action passes through a ConfirmDialog whose callback
 * queues a task with TaskManager and then calls back here to show a reused progress dialog tagged
 * with that task id. The update and done methods take Message objects whose arg2 holds a task id;
 * a dialog is touched only when that id matches. Selection state lives in the adapter's
 * selectionMode flag and its selected set, which exitSelectionMode clears.
 */
package com.qihoo.explorer.recycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.model.RecycleModel;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.FilePropertyDialog;
import com.qihoo.explorer.view.ProgressDialog2;

import java.util.List;

public class RecycleManagerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final String logTag = "RecycleManagerActivity";
    Handler handler = new RecycleHandler(this);
    // ====widgets====
    private ImageButton leftButton;
    TextView titleText;
    ImageView rightLine;
    Button rightButton;
    LinearLayout bottomToolbar;
    Button selectAllButton;
    Button selectNothingButton;
    ListView listView;
    LinearLayout emptyLayout;
    TextView emptyTip;
    // dialog
    ProgressDialog2 restoreDialog;
    /**
     * There is one progress dialog per task kind. Each is built on first use, reused for every
     * later task of that kind, and retagged with the current task id through setType.
     */
    ProgressDialog2 deleteDialog;
    ProgressDialog2 emptyDialog;
    // ====data====
    private RecycleAdapter adapter;
    // ====variables====
    // task
    public static final int TASK_RESTORE = 60;
    /**
     * Public task codes: restore and delete each pair a start code with a done code one higher,
     * while empty has no done code here.
     */
    public static final int TASK_RESTORE_DONE = 61;
    public static final int TASK_DELETE = 50;
    public static final int TASK_DELETE_DONE = 51;
    public static final int TASK_EMPTY = 70;

    /** Called when the activity is first created. */
    private void initViews() {
        // Views are looked up only after setContentView. Every title and toolbar click goes
        // through this activity's onClick.
        setContentView(R.layout.recycle);

        // empty
        emptyTip = (TextView)this.findViewById(R.id.empty_tip);
        emptyLayout = (LinearLayout)this.findViewById(R.id.empty_layout);

        // sdcard unmounted
        if (!SdCardUtils.isMounted()) {
            // With no mounted SD card, the empty layout shows a no-card message at once, but the
            // rest of the views are still wired up below.
            emptyTip.setText(R.string.no_sdcard);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // title buttons
        leftButton = (ImageButton)this.findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (Button)this.findViewById(R.id.right_btn);
        // The right button starts as the empty-bin action. exitSelectionMode and
        // showSelectionCountUpdate set this same text back.
        rightButton.setText(R.string.recycle_empty);
        rightButton.setOnClickListener(this);

        // title
        titleText = (TextView)this.findViewById(R.id.title_text);
        titleText.setText(R.string.recycle_name);

        // line
        rightLine = (ImageView)this.findViewById(R.id.right_line);
        rightLine.setVisibility(View.VISIBLE);

        // list view
        listView = (ListView)this.findViewById(R.id.file_list);
        listView.setOnItemClickListener(this);
        // The adapter owns the selection state (selectionMode and the selected items) that the
        // rest of this class reads and clears.
        adapter = new RecycleAdapter(this, this);
        listView.setAdapter(adapter);

        // toolbar
        bottomToolbar = (LinearLayout)this.findViewById(R.id.bottom_toolbar);
        // The delete, restore and detail buttons are not kept in fields; onClick tells them apart
        // by view id.
        Button button = (Button)this.findViewById(R.id.toolbar_item_del);
        button.setOnClickListener(this);
        button = (Button)this.findViewById(R.id.toolbar_item_restore);
        button.setOnClickListener(this);
        button = (Button)this.findViewById(R.id.toolbar_item_detail);
        button.setOnClickListener(this);
        selectAllButton = (Button)this.findViewById(R.id.toolbar_item_select_all);
        selectAllButton.setOnClickListener(this);
        selectNothingButton = (Button)this.findViewById(R.id.toolbar_item_select_nothing);
        selectNothingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        case R.id.right_btn:
            showEmptyConfirmDialog();
            break;
        // toolbar items
        case R.id.toolbar_item_del:
            showDeleteConfirmDialog();
            break;
        case R.id.toolbar_item_restore:
            showRestoreConfirmDialog();
            break;
        case R.id.toolbar_item_detail:
            showDetail();
            break;
        // Select-all and select-nothing swap visibility, so only one of the pair is shown.
        // notifyDataSetChanged redraws every row's selection icon.
        case R.id.toolbar_item_select_all:
            adapter.selectAll();
            adapter.notifyDataSetChanged();
            selectAllButton.setVisibility(View.GONE);
            selectNothingButton.setVisibility(View.VISIBLE);
            break;
        case R.id.toolbar_item_select_nothing:
            adapter.deselectAll();
            adapter.notifyDataSetChanged();
            selectAllButton.setVisibility(View.VISIBLE);
            selectNothingButton.setVisibility(View.GONE);
            break;
        }
    }

    private void showEmptyConfirmDialog() {
        // The callback only queues the task once the user confirms; dismissing the dialog changes
        // nothing.
        new ConfirmDialog(this, new EmptyRecycleCallback(this))
            .setTitle(getString(R.string.recycle_empty_title))
            .setMessage(getString(R.string.recycle_is_empty)).show();
    }

    void showEmptyDialog(final int taskId) {
        // On later calls the same dialog and listener are kept, only retagged with the new task id
        // and reset to zero progress.
        if (emptyDialog == null) {
            emptyDialog = new ProgressDialog2(this, true);
            emptyDialog.setTitle(getString(R.string.recycle_empty_title));
            emptyDialog.setProgressListener(new EmptyDialogListener(this));
        }
        // setType stores the task id that the update and done handlers compare against msg.arg2.
        emptyDialog.setType(taskId);
        emptyDialog.resetProgress().show();
    }

    private void showDeleteConfirmDialog() {
        List<RecycleModel> files = adapter.getSelectedItems();
        // With nothing selected, pressing delete does nothing at all: no dialog and no toast.
        if (! files.isEmpty()) {
            new ConfirmDialog(this, new DeleteConfirmCallback(this, files))
            .setTitle(getString(R.string.recycle_del_title))
            .setMessage(getString(R.string.recycle_is_del)).show();
        }
    }

    private void showRestoreConfirmDialog() {
        List<RecycleModel> files = adapter.getSelectedItems();
        if (! files.isEmpty()) {
            // As with delete, an empty selection shows no dialog.
            new ConfirmDialog(this, new RestoreConfirmCallback(this, files))
            .setTitle(getString(R.string.recycle_restore_title))
            .setMessage(getString(R.string.recycle_is_restore)).show();
        }
    }

    private void showDetail() {
        // Details need exactly one selected item. None shows a not-found toast, and two or more
        // show a one-item-only toast; for example, 3 selected gives the latter.
        List<RecycleModel> files = adapter.getSelectedItems();
        if (files == null || files.isEmpty()) {
            AndroidUtils.showToast(this, R.string.file_not_exist);
        } else if (files.size() > 1) {
            AndroidUtils.showToast(this, R.string.only_one_item_detail);
        } else {
            RecycleModel rf = files.get(0);
            // Both the plain and the coded absolute path of the entry are passed to the property
            // dialog.
            FilePropertyDialog dialog = new FilePropertyDialog(this,
                    rf.getAbsolutePath(), rf.getName(), rf.lastModified(),
                    rf.isDirectory(), rf.getAbsoluteCodedPath());
            dialog.show();
        }
    }

    /**
     * 删除对话框
     */
    void showDeleteDialog(final int taskId) {
        if (deleteDialog == null) {
            deleteDialog = new ProgressDialog2(this);
            deleteDialog.setTitle(getString(R.string.recycle_del_title));
            deleteDialog.setProgressListener(new DeleteDialogListener(this));
        }
        deleteDialog.setType(taskId);
        deleteDialog.resetProgress().show();
    }

    void showRestoreDialog(final int taskId) {
        if (restoreDialog == null) {
            restoreDialog = new ProgressDialog2(this);
            restoreDialog.setTitle(getString(R.string.recycle_restore_title));
            // RestoreListener fills the role for this dialog that DeleteDialogListener and
            // EmptyDialogListener fill for the other two.
            restoreDialog.setProgressListener(new RestoreListener(this));
        }
        restoreDialog.setType(taskId);
        restoreDialog.resetProgress().show();
    }

    // ================== life cycle ==================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // A new RecycleHandler2 is registered on each create. onDestroy unregisters by the logTag
        // string rather than by this object.
        TaskManager.getInstance().registerListener(new RecycleHandler2(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().unregisterListener(this.logTag);
    }

    // ================== data ==================//

    final void reloadData() {
        // The adapter is refreshed and then told to redraw. Every completion and every cancel or
        // background path calls this, so the list follows the bin's contents.
        adapter.refresh();
        adapter.notifyDataSetChanged();
    }

    // ================== selection ==================//

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a ViewHolder tag are ignored. Any tap on a tagged row enters selection
        // mode.
        ViewHolder listViewItem = (ViewHolder) view.getTag();
        if (listViewItem != null) {
            if (! adapter.selectionMode) {
                adapter.selectionMode = true;
            }
            // The tapped row's icon is set straight from the new selection state without notifying
            // the whole adapter.
            adapter.toggleSelection(position);
            boolean selected = adapter.isSelected(position);
            listViewItem.selectedIcon.setImageResource(
                    selected ? R.drawable.blue_selected : R.drawable.blue_unselected
            );
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is always consumed. If selection mode is on, the first press only leaves
        // it; a press outside selection mode closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            if (! exitSelectionMode()) {
                finish(); // close this screen
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Returns true only when selection mode was on and has just been cleared: the right button
     * text is reset and the rows are redrawn. Otherwise it returns false, so callers can fall back
     * to finishing.
     */
    final boolean exitSelectionMode() {
        boolean processed = false;
        if (adapter.selectionMode) {
            rightButton.setText(R.string.recycle_empty);
            adapter.deselectAll();
            adapter.selectionMode = false;
            adapter.notifyDataSetChanged();
            processed = true;
        }
        return processed;
    }

    private void handleBack() {
        if (! exitSelectionMode()) {
            finish(); // close this screen
        }
    }

    // ================== messages handling ==================//

    /**
     * 批量删除进度
     */
    void updateDeleteProgress(Message msg) {
        // msg.arg1 is taken as the dialog's maximum and msg.arg2 as the task id. Messages from any
        // other task are skipped; for example, if task 3 went to the background and the dialog was
        // retagged for task 4, messages from task 3 are ignored.
        int taskId = msg.arg2;
        if (deleteDialog != null && deleteDialog.isShowing() && deleteDialog.getType() == taskId) {
            deleteDialog.setMax(msg.arg1);
        }
    }

    /**
     * 批量删除消息
     */
    void updateDeleteMessage(Message msg) {
        int taskId = msg.arg2;
        if (deleteDialog != null && deleteDialog.isShowing() && deleteDialog.getType() == taskId) {
            // msg.obj is read as a file path, and the dialog shows only its file name. An empty
            // path does not advance the dialog.
            String filePath = msg.obj.toString();
            if (! TextUtils.isEmpty(filePath)) {
                String fileName = FileUtils.getFileName(filePath);
                deleteDialog.advance(fileName);
            }
        }
    }

    void handleDeleteDone(Message msg) {
        int taskId = msg.arg2;
        // The dialog is closed and selection cleared only for the matching task. The reload and
        // success toast below run for every done message, including one from a backgrounded task
        // whose dialog is no longer showing.
        if (deleteDialog != null && deleteDialog.isShowing() && deleteDialog.getType() == taskId) {
            exitSelectionMode();
            deleteDialog.dismiss();
        }
        reloadData();
        AndroidUtils.showToast(R.string.recycle_del_success);
    }

    /**
     * 批量恢复进度
     */
    void updateRestoreProgress(Message msg) {
        int taskId = msg.arg2;
        // Uses the same task-id matching as updateDeleteProgress, applied to the restore dialog.
        if (restoreDialog != null && restoreDialog.isShowing() && restoreDialog.getType() == taskId) {
            restoreDialog.setMax(msg.arg1);
        }
    }

    /**
     * 批量恢复消息
     */
    void updateRestoreMessage(Message msg) {
        int taskId = msg.arg2;
        if (restoreDialog != null && restoreDialog.isShowing() && restoreDialog.getType() == taskId) {
            String filePath = msg.obj.toString();
            if (! TextUtils.isEmpty(filePath)) {
                String fileName = FileUtils.getFileName(filePath);
                restoreDialog.advance(fileName);
            }
        }
    }

    void handleRestoreDone(Message msg) {
        int taskId = msg.arg2;
        // Works like handleDeleteDone: only a matching, visible dialog is dismissed, but the list
        // always reloads.
        if (restoreDialog != null && restoreDialog.isShowing() && restoreDialog.getType() == taskId) {
            exitSelectionMode();
            restoreDialog.dismiss();
        }
        reloadData();
        AndroidUtils.showToast(R.string.recycle_restore_success);
    }

    void handleEmptyDone(Message msg) {
        int taskId = msg.arg2;
        // Emptying has no progress or message handlers here, only this completion step.
        if (emptyDialog != null && emptyDialog.isShowing() && emptyDialog.getType() == taskId) {
            exitSelectionMode();
            emptyDialog.dismiss();
        }
        reloadData();
        AndroidUtils.showToast(R.string.recycle_empty_success);
    }

    // ================== ui helper ==================//

    /**
     * 根据选择的项目数更新界面
     * 
     * @param count 选择的项目数
     */
    void showSelectionCountUpdate(int count) {
        // A positive count goes into the title and shows the toolbar. When every row is selected,
        // for example 5 of 5, select-nothing replaces select-all; at 4 of 5, select-all stays. A
        // count of zero restores the bin title and the empty-bin label and hides the toolbar.
        if (count > 0) {
            titleText.setText(getString(R.string.selected_num, count));
            bottomToolbar.setVisibility(View.VISIBLE);
            // 如果全选了，则显示"取消全选"按钮，否则显示"全选"按钮
            if (listView.getCount() == count) {
                selectAllButton.setVisibility(View.GONE);
                selectNothingButton.setVisibility(View.VISIBLE);
            } else {
                selectAllButton.setVisibility(View.VISIBLE);
                selectNothingButton.setVisibility(View.GONE);
            }
        } else {
            titleText.setText(R.string.recycle_name);
            rightButton.setText(R.string.recycle_empty);
            bottomToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空白视图
     * 
     * @param empty true，显示；false，隐藏
     */
    void showEmptyView(boolean empty) {
        if (empty) {
            // A fresh tip text is set on each call that shows the empty view.
            StringUtil.setRandomSymbolText(emptyTip);
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The empty-bin button and its divider are hidden while there is nothing to empty, and
            // shown again together with the list.
            rightButton.setVisibility(View.GONE);
            rightLine.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.VISIBLE);
        }
    }
}
