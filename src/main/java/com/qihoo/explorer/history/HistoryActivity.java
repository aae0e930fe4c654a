/*
 * Screen that lists file history records from HistoryDbHelper through HistoryAdapter, with a
 * selection mode that shows a bottom toolbar and a count title. The empty button opens a
 * confirmation. EmptyConfirmListener then queues a RecycleCountAction and passes the returned id
 * to showSelectionDialog, which stores it as the progress dialog's type. When the result message
 * arrives through HistoryHandler, handleEmptyResult dismisses the dialog only if msg.arg2 matches
 * that id. The back key first leaves selection mode and only then closes the screen.
 */
package com.qihoo.explorer.history;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.qihoo.explorer.cache.HistoryDbHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.HistoryModel;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;

import java.io.File;

public class HistoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * onDestroy removes the TaskManager listener by this tag, the name HistoryHandler2 reports.
     */
    public final String tag = "HistoryActivity";

    public static final int ACTION_EMPTY = 50;
    public static final int ACTION_RESTORE = 51;
    public static final int ACTION_DELETE = 60;
    public static final int ACTION_DETAIL = 61;
    public static final int ACTION_SELECT_ALL = 70;

    private ImageButton leftButton;
    Button rightButton;
    TextView titleView;
    ImageView rightLine;
    /**
     * Created along with the activity; it routes task result messages to handleEmptyResult.
     */
    Handler handler = new HistoryHandler(this);

    LinearLayout emptyLayout;
    TextView emptyTipView;
    ListView fileList;
    HistoryAdapter adapter;
    LinearLayout bottomToolbar;
    /**
     * Built on the first empty request and reused for every later one.
     */
    ProgressDialog2 dialog;

    private void initViews() {
        setContentView(R.layout.recycle);
        emptyTipView = (TextView) findViewById(R.id.empty_tip);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        if (!SdCardUtils.isMounted()) {
            emptyTipView.setText(R.string.no_sdcard);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setText(R.string.recycle_empty);
        rightButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(R.string.history_name);
        rightLine = (ImageView) findViewById(R.id.right_line);
        rightLine.setVisibility(View.VISIBLE);

        fileList = (ListView) findViewById(R.id.file_list);
        fileList.setOnItemClickListener(this);
        // The adapter's constructor calls setEmptyState, which uses fileList, rightButton and
        // rightLine, so it must be created after those views are found.
        adapter = new HistoryAdapter(this, this);
        fileList.setAdapter(adapter);

        bottomToolbar = (LinearLayout) findViewById(R.id.bottom_toolbar);
        Button btn = (Button) findViewById(R.id.toolbar_item_del);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.toolbar_item_restore);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.toolbar_item_detail);
        btn.setOnClickListener(this);
    }

    /**
     * The count passed in is the task id from TaskManager. setType stores it for
     * handleEmptyResult, and resetProgress makes a reused dialog start from zero.
     */
    void showSelectionDialog(int count) {
        if (dialog == null) {
            dialog = new ProgressDialog2(this, true);
            dialog.setTitle(getString(R.string.history_empty_title));
            dialog.setProgressListener(new RecycleDialogListener(this));
        }
        dialog.setType(count);
        dialog.resetProgress().show();
    }

    /**
     * The dialog closes only for the task it was opened for. The list is refreshed and the success
     * toast is shown for every result message.
     */
    void handleEmptyResult(Message msg) {
        int taskId = msg.arg2;
        if (dialog != null && dialog.isShowing()) {
            if (dialog.getType() == taskId) {
                clearSelection();
                dialog.dismiss();
            }
        }
        refreshList();
        AndroidUtils.showToast(R.string.history_empty_success);
    }

    public static boolean addUriToHistory(Uri uri) {
        boolean r = false;
        String dupStr = Uri.decode(uri.toString());
        if (dupStr.startsWith("file://")) {
            dupStr = dupStr.replaceFirst("file://", "");
            File file = new File(dupStr);
            r = addHistory(SdCardUtils.toRealPath(file.getAbsolutePath()), file);
            if (r) {
                HistoryDbHelper.getInstance().flush();
            }
        }
        return r;
    }

    /**
     * Only writable files are recorded. Any exception from building or storing the model is
     * swallowed, and false is returned.
     */
    private static boolean addHistory(String path, File src) {
        boolean r = false;
        File canWriteDst = src;
        if (canWriteDst.canWrite()) {
            try {
                HistoryModel historyModel = new HistoryModel(path, src, 0);
                HistoryDbHelper instance = HistoryDbHelper.getInstance();
                instance.addModel(historyModel);
                r = true;
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * An empty list hides the list and the empty button, so there is nothing to empty.
     */
    void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            StringUtil.setRandomSymbolText(emptyTipView);
            emptyLayout.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            rightLine.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A positive count shows the count in the title and shows the toolbar; zero restores the
     * normal title and button text.
     */
    void updateSelectionTitle(int selectedCount) {
        if (selectedCount > 0) {
            titleView.setText(getString(R.string.selected_num, selectedCount));
            bottomToolbar.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.history_name);
            rightButton.setText(R.string.recycle_empty);
            bottomToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when selection mode was active and has now been left; the back key relies
     * on this to decide whether to finish.
     */
    final boolean clearSelection() {
        boolean r = false;
        if (adapter.selectionMode) {
            rightButton.setText(R.string.recycle_empty);
            adapter.clearSelection();
            adapter.selectionMode = false;
            adapter.notifyDataSetChanged();
            r = true;
        }
        return r;
    }

    private void finishOrClearSelection() {
        if (!clearSelection()) {
            finish();
        }
    }

    final void refreshList() {
        adapter.refreshItems();
        adapter.notifyDataSetChanged();
    }

    private void showEmptyConfirm() {
        new ConfirmDialog(this, new EmptyConfirmListener(this)).setTitle(getString(R.string.history_empty_title)).setMessage(getString(R.string.history_is_empty)).show();
    }

    /**
     * Enters selection mode if needed, then toggles the row and updates its icon directly instead
     * of redrawing the whole list.
     */
    private void toggleItemSelection(View v, int pos) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        if (viewHolder != null) {
            if (!adapter.selectionMode) {
                adapter.selectionMode = true;
            }
            adapter.toggleSelection(pos);
            viewHolder.selectedIcon.setImageResource(adapter.isItemSelected(pos) ? R.drawable.blue_selected : R.drawable.blue_unselected);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.toolbar_item_select_all:
                adapter.selectAll();
                adapter.notifyDataSetChanged();
                break;
            case R.id.toolbar_item_select_nothing:
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                break;
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                showEmptyConfirm();
                break;
            case R.id.toolbar_item_del:
                // Deleting records asks for confirmation first; DeleteRecordCallback acts on the
                // answer.
                new ConfirmDialog(this, new DeleteRecordCallback(this)).setTitle(getString(R.string.history_del_title)).setMessage(getString(R.string.history_is_del)).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The listener is removed by tag in onDestroy.
        TaskManager.getInstance().registerListener(new HistoryHandler2(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().unregisterListener(tag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder's path is set in HistoryAdapter.getView. Images go to the image viewer, and
        // every other file goes to the generic opener.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder != null) {
            if (FileUtils.isImageFile(viewHolder.path)) {
                BrowseBaseFragment.openImage(this, viewHolder.path);
            } else {
                BrowseBaseFragment.openFile(this, new File(viewHolder.path));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = false;
        switch (keyCode) {
            // Back is always consumed: it clears the selection if there is one and otherwise
            // finishes.
            case KeyEvent.KEYCODE_BACK:
                finishOrClearSelection();
                r = true;
                break;
            default:
                r = super.onKeyDown(keyCode, event);
        }
        return r;
    }
}
