/*
 * Lists active downloads and finished history in an expandable list through TaskListAdapter, with
 * a toolbar to cancel all, retry failed and clear history. Tasks are loaded by LoadTasksThread
 * once the TransferService is bound. Changes are announced by posting refreshMessageId to
 * DownloadListHandler. Three lists hold the state: `downloadTasks` (active), `finishedTasks`
 * (newest first, capped at 25) and `abortTasks` (failed). Destructive actions go through a
 * ConfirmDialog carrying a DeleteTaskAction, CancelTasksAction or ClearHistoryAction. Leaving
 * through the back key or left button clears the "need_show_download_status" preference when the
 * database reports no active downloads.
 */
package com.qihoo.explorer.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AccountPreferences;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends BaseTransportActivity implements
		View.OnClickListener {

	public final String logTag = "DownloadListActivity";
	/**
	 * Message posted to mUiThreadMsgHandler by moveToFinished and retryFailedTasks after they
	 * change the lists.
	 */
	private final int refreshMessageId = 1001;

	private LinearLayout toolbar;

	TaskListAdapter taskAdapter;
	private LinearLayout emptyView;
	TextView emptyText;
	ExpandableListView expandList;
	
	TransferService transferService;
	ProgressDialog2 progressDialog;

	List<TransportTaskInfo> downloadTasks = new ArrayList<TransportTaskInfo>();
	List<TransportTaskInfo> finishedTasks = new ArrayList<TransportTaskInfo>();
	/**
	 * Failed tasks; retryFailedTasks takes a snapshot and empties this list.
	 */
	List<TransportTaskInfo> abortTasks = new ArrayList<TransportTaskInfo>();

	long lastRefreshTime = 0;

	Handler mUiThreadMsgHandler = new DownloadListHandler(this) ;

	/**
	 * Starts a new loader thread on each call.
	 */
	private void loadTasks() {
		new LoadTasksThread(this).start();
	}

	/**
	 * Dismisses a showing progress dialog and hands both lists to the adapter. It switches the
	 * empty text to "nothing" only when the adapter is empty, then updates which views are
	 * visible.
	 */
	void refreshList() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		taskAdapter.addChildLists(downloadTasks, finishedTasks);
		taskAdapter.notifyDataSetChanged();
		if (taskAdapter.isEmpty()) {
			emptyText.setText(R.string.download_list_nothing);
		}

		updateEmptyState();
	}

	private void initViews() {
		final ImageButton left = (ImageButton) findViewById(R.id.left_btn);
		left.setOnClickListener(this);
		
		final TextView center = (TextView) findViewById(R.id.title_text);
		center.setText(R.string.download_list_title);
		
		toolbar = (LinearLayout) findViewById(R.id.bottom_toolbar);
		
		Button cancelAllButton = (Button) findViewById(R.id.toolbar_all_cancel);
		cancelAllButton.setOnClickListener(this);
		
		Button startButton = (Button) findViewById(R.id.toolbar_all_start);
		startButton.setOnClickListener(this);
		
		Button cleanHistoryButton = (Button) findViewById(R.id.toolbar_clean_history);
		cleanHistoryButton.setOnClickListener(this);
		
		taskAdapter = new TaskListAdapter(this, this);
		expandList = (ExpandableListView)findViewById(R.id.download_exp_list);
		expandList.setAdapter(taskAdapter);
		expandList.setGroupIndicator(null);
		expandList.setOnScrollListener(new DownloadScrollListener(this));
		
		emptyView = (LinearLayout)findViewById(R.id.empty_layout);
		emptyText = (TextView)findViewById(R.id.empty_tip);
	}

	/**
	 * Shows either the empty view alone, or the toolbar together with the list.
	 */
	final void updateEmptyState() {
		if (taskAdapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.GONE);
			expandList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			expandList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Searches only active downloads, by exact localFileName. Null entries are skipped, and null
	 * is returned when nothing matches.
	 */
	TransportTaskInfo findTask(String path) {
		for (TransportTaskInfo info : downloadTasks) {
			if (info != null && info.localFileName.equals(path)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Each task's temp file is removed through deleteLocalFile.
	 */
	static void deleteFiles(List<TransportTaskInfo> tasks) {
		for (TransportTaskInfo info : tasks) {
			deleteLocalFile(info.localFileName);
		}
	}

	/**
	 * Asks before deleting a task.
	 * 
	 * @param mode
	 *            0 for a running download, otherwise a history entry
	 */
	void showDeleteConfirm(TransportTaskInfo task, int mode) {
		if (task == null) {
			return;
		}
		
		int id;
		// The mode only picks the warning text; the same DeleteTaskAction runs in both cases.
		if (mode == 0) {
			id = R.string.download_cancel_warning_single;
		} else {
			id = R.string.download_history_cancel_warning_single;
		}
		
		DeleteTaskAction action = new DeleteTaskAction(this, task);
		ConfirmDialog confirm = new ConfirmDialog(this, action);
		confirm.setTitle(getString(R.string.delete_task)).setMessage(getString(id)).setOkText(getString(R.string.del)).show();
	}

	/**
	 * Iterates over a copy so the removal below is safe. A file entry matches when `task` equals
	 * the temp name of its localFileName; an entry ending in a separator is compared as is. The
	 * remote name must also be equal, and only the first match is moved.
	 */
	void moveToFinished(String task, String remote) {
		List<TransportTaskInfo> temp = new ArrayList<TransportTaskInfo>(downloadTasks);
		for (TransportTaskInfo t : temp) {

			String path = t.localFileName;
			if (!path.endsWith(File.separator)) {
				path = FileUtils2.getTempFileName(path);
			}
			
			if (task.equals(path) && remote.equals(t.remoteFileName)) {
				if (finishedTasks != null) {
					// Status 500 marks the entry as finished; retryFailedTasks skips entries with
					// this status.
					t.progress = 100;
					t.status = 500;
					// Newest first. When a 26th entry is added, the list is cut back to its first
					// 25 and the oldest is dropped.
					finishedTasks.add(0, t);
					// the history keeps at most 25 entries
					if (finishedTasks.size() > 25) {
						// The first 25 entries are copied into a fresh list so the dropped
						// entries are not kept alive by a view.
						finishedTasks = new ArrayList<TransportTaskInfo>(finishedTasks.subList(0, 25));
					}
				}
				
				downloadTasks.remove(t);
				mUiThreadMsgHandler.sendEmptyMessage(refreshMessageId);
				break;
			}
		}
	}
	
	/**
	 * Builds the dialog once and reuses it, re-showing the "ready_data" message each time;
	 * refreshList dismisses it.
	 */
	void showProgressDialog(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog2(this, true);
			progressDialog.setTitle(getString(R.string.download_list_del));
			progressDialog.hideBackgroundButton();
		}
		
		progressDialog.show();
		String msg = getString(R.string.ready_data);
		progressDialog.advance(msg);
	}

	/**
	 * Deletes the temp-name variant of the path, not the path itself; a missing file is ignored.
	 */
	static void deleteLocalFile(String localPath)
	{
		File localFile = new File(FileUtils2.getTempFileName(localPath));
		if (localFile.exists()) {
			localFile.delete();
		}
	}

	/**
	 * The download executor is restarted and running downloads are paused before the confirmation
	 * is shown; declining resumes them (CancelTasksAction.onCancel).
	 */
	private void cancelAllTasks() {
		final int size = downloadTasks.size();
		if (size == 0) {
			AndroidUtils.showToast(R.string.no_downloading_task);
			return;
		}

		transferService.restartDownloadExecutor();
		pauseDownloads();
		
		// The snapshot fixes which tasks the dialog acts on, even if downloadTasks changes while
		// it is open.
		List<TransportTaskInfo> cancelTasks = new ArrayList<TransportTaskInfo>(downloadTasks);
		CancelTasksAction action = new CancelTasksAction(this, cancelTasks);
		ConfirmDialog confirm = new ConfirmDialog(this, action);
		confirm.setTitle(getString(R.string.delete_task)).setMessage(getString(R.string.download_cancel_warning)).setOkText(getString(R.string.del)).show();
	}

	/**
	 * Shows the same confirmation as cancelAllTasks, but without restarting the executor, pausing
	 * downloads or checking for an empty list.
	 */
	private void confirmCancelAll() {
		List<TransportTaskInfo> cancelTasks = new ArrayList<TransportTaskInfo>(downloadTasks);
		CancelTasksAction action = new CancelTasksAction(this, cancelTasks);
		ConfirmDialog confirm = new ConfirmDialog(this, action);
		confirm.setTitle(getString(R.string.delete_task)).setMessage(getString(R.string.download_cancel_warning)).setOkText(getString(R.string.del)).show();
	}
	
	private void retryFailedTasks() {
		// Retrying needs both failed and active tasks; if either list is empty, only a toast is
		// shown.
		if (abortTasks.size() == 0 || downloadTasks.size() == 0) {
			AndroidUtils.showToast(this, R.string.no_retry_task);
			return;
		}
		
		List<TransportTaskInfo> retryList = new ArrayList<TransportTaskInfo>();
		List<TransportTaskInfo> temp = new ArrayList<TransportTaskInfo>(abortTasks);
		abortTasks.clear();

		// Finished (status 500) entries are dropped. For the rest, the active entry with the same
		// local and remote names is reset to status 300 and progress 0. The failed entry is marked
		// 400 and queued for retry.
		for (TransportTaskInfo info : temp) {
			if (info.status == 500) {
				continue;
			}

			for (TransportTaskInfo task : downloadTasks) {
				if(task.localFileName.equals(info.localFileName) && task.remoteFileName.equals(info.remoteFileName)){
					task.status = 300;
					task.progress = 0;
					break;
				}
			}
			
			info.status = 400;
			retryList.add(info);
		}
		
		if(retryList.size() > 0){
			new Thread(new RetryTasksRunnable(this)).start();
			this.transferService.addDownloadTasks(retryList);
		}
		
		// Posted even when nothing was retried, so the list redraws with the emptied abortTasks.
		mUiThreadMsgHandler.sendEmptyMessage(refreshMessageId);
	}
	
	/**
	 * An empty history gives a toast; otherwise ClearHistoryAction runs once the user confirms.
	 */
	private void clearHistory() {
		int size = finishedTasks.size();

		if (size == 0) {
			AndroidUtils.showToast(R.string.no_downloaded_task);
			return;
		}

		ClearHistoryAction action = new ClearHistoryAction(this);
		ConfirmDialog confirm = new ConfirmDialog(this, action);
		confirm.setTitle(getString(R.string.delete_record)).setMessage(getString(R.string.download_history_cancel_warning)).setOkText(getString(R.string.del)).show();
	}

	/**
	 * Only ever turns the flag off; with one or more active downloads the stored value is left
	 * unchanged.
	 */
	protected final void saveDownloadStatus() {
		DownloadDbHelper db = DownloadDbHelper.getInstance();

		int count = db.countActive();

		if (count <= 0) {
			AccountPreferences.getInstance().putBoolean("need_show_download_status", false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Records the status before closing, as the back key does in onKeyDown.
			saveDownloadStatus();
			finish();
			break;

		case R.id.toolbar_all_cancel:
			cancelAllTasks();
			break;
			
		case R.id.toolbar_all_start:
			retryFailedTasks();
			break;
			
		case R.id.toolbar_clean_history:
			clearHistory();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);

		final ImageButton left = (ImageButton) findViewById(R.id.left_btn);
		left.setOnClickListener(this);
		
		final TextView center = (TextView) findViewById(R.id.title_text);
		center.setText(R.string.download_list_title);

		toolbar = (LinearLayout) findViewById(R.id.bottom_toolbar);
		
		Button cancelAllButton = (Button) findViewById(R.id.toolbar_all_cancel);
		cancelAllButton.setOnClickListener(this);
		
		Button startButton = (Button) findViewById(R.id.toolbar_all_start);
		startButton.setOnClickListener(this);
		
		Button cleanHistoryButton = (Button) findViewById(R.id.toolbar_clean_history);
		cleanHistoryButton.setOnClickListener(this);
		
		taskAdapter = new TaskListAdapter(this, this);
		expandList = (ExpandableListView)findViewById(R.id.download_exp_list);
		expandList.setAdapter(taskAdapter);
		expandList.setGroupIndicator(null);
		expandList.setOnScrollListener(new DownloadScrollListener(this));
		
		emptyView = (LinearLayout) findViewById(R.id.empty_layout);
		emptyText = (TextView)findViewById(R.id.empty_tip);
		// Placeholder text shown until refreshList replaces it.
		emptyText.setText(R.string.ready_data);
		
		updateEmptyState();
		
		// Fetched again in onTransferServiceBound, which is also where the task list starts
		// loading.
		transferService = getTransferService();
	}

	/**
	 * Loading hands the active downloads to the service, so it starts once the service is bound.
	 */
	@Override
	protected void onTransferServiceBound() {
		transferService = getTransferService();
		loadTasks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The token is null, so removeCallbacksAndMessages removes every queued callback and
		// message of this handler.
		mUiThreadMsgHandler.removeCallbacksAndMessages(null);
		// Flushes pending download database writes when the screen goes away.
		DownloadDbHelper.getInstance().flush();
	}

	@Override
	protected void onResume() {
		// Applies the enter animation each time the screen resumes.
		overridePendingTransition(R.anim.upload_anim_in, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key records the download status, then goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveDownloadStatus();
		}
		return super.onKeyDown(keyCode, event);
	}
}
