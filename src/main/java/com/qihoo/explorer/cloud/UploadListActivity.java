/*
 * Shows upload tasks in an expandable list built from a running list and a finished list, with a
 * toolbar to cancel all, retry failed tasks and clear the history. Loading runs on an
 * UploadLoadThread only once the transfer service is bound, and moves and retries then send
 * refreshMsgWhat to the handler. runningTasks, finishedTasks and pendingRetryTasks are
 * package-visible and shared with helper classes; static twins of several instance methods take
 * the activity as a parameter. The finished list is kept newest first and capped at 25 entries.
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
import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadListActivity extends BaseTransportActivity implements
		View.OnClickListener {
	public static String TAG = "UploadListActivity";

	private LinearLayout bottomToolbar;
	private LinearLayout emptyLayout;
	/**
	 * The what-code sent to handler whenever a change to the lists needs the screen redrawn.
	 */
	private final int refreshMsgWhat = 1001;

	ExpandableListView listView;
	UploadListAdapter adapter;
	TextView emptyTip;
	/**
	 * Receives refreshMsgWhat; every pending message and callback on it is dropped in onDestroy.
	 */
	Handler handler = new UploadListHandler(this);

	/**
	 * Created on first use by showProgressDialog or showLoadingDialog and then reused;
	 * refreshViews and refreshList dismiss it.
	 */
	ProgressDialog2 loadingDialog;
	/**
	 * Read in onCreate and read again in onTransferServiceBound.
	 */
	TransferService transferService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_list);

		// find views and set listeners
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.upload_list_title);

		bottomToolbar = (LinearLayout) findViewById(R.id.bottom_toolbar);
		Button btnCancel = (Button) findViewById(R.id.toolbar_all_cancel);
		btnCancel.setOnClickListener(this);
		Button btnRetry = (Button) findViewById(R.id.toolbar_all_start);
		btnRetry.setOnClickListener(this);
		Button btnCleanHistory = (Button) findViewById(R.id.toolbar_clean_history);
		btnCleanHistory.setOnClickListener(this);

		adapter = new UploadListAdapter(this, this);
		listView = (ExpandableListView) findViewById(R.id.upload_exp_list);
		listView.setAdapter(adapter);
		// hide the default group indicator
		listView.setGroupIndicator(null);
		listView.setOnScrollListener(new UploadScrollListener(this));
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyTip = (TextView) findViewById(R.id.empty_tip);
		// The tip reads ready_data until a refresh finds the adapter empty.
		emptyTip.setText(R.string.ready_data);
		// Must come after the adapter and every view are looked up, since it touches all four.
		updateEmptyView();

		transferService = getTransferService();
	}

	/**
	 * Loading hands the active uploads to the service, so it starts once the service is bound.
	 */
	@Override
	protected void onTransferServiceBound() {
		transferService = getTransferService();
		startLoading();
	}

	/**
	 * Linear search of runningTasks by local file name alone: it returns the first match, skips
	 * null entries and returns null when nothing matches; finished tasks are not searched.
	 */
	static TransportTaskInfo findTask(UploadListActivity activity, String localName) {
		Iterator<TransportTaskInfo> iterator = activity.runningTasks.iterator();
		TransportTaskInfo info;
		while (iterator.hasNext()) {
			info = iterator.next();
			if (info != null && info.localFileName.equals(localName)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Redraws from the current lists: dismisses the loading dialog, hands both lists to the
	 * adapter, and only when the adapter is empty switches the tip to upload_list_nothing, before
	 * showing or hiding the list.
	 */
	void refreshViews() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		adapter.setTaskGroups(runningTasks, finishedTasks);
		adapter.notifyDataSetChanged();
		if (adapter.isEmpty()) {
			emptyTip.setText(R.string.upload_list_nothing);
		}
		updateEmptyView();
	}

	/**
	 * Static twin of refreshViews for callers holding the activity.
	 */
	static void refreshList(UploadListActivity activity) {
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		activity.adapter.setTaskGroups(activity.runningTasks, activity.finishedTasks);
		activity.adapter.notifyDataSetChanged();
		if (activity.adapter.isEmpty()) {
			activity.emptyTip.setText(R.string.upload_list_nothing);
		}
		activity.updateEmptyView();
	}

	// listType 0 is the uploading list, anything else the history
	static void confirmDeleteTask(UploadListActivity activity, TransportTaskInfo info, int listType) {
		// A null task shows no dialog.
		if (info != null) {
			int messageId = listType == 0 ? R.string.upload_cancel_warning_single
					: R.string.upload_history_cancel_warning_single;
			new ConfirmDialog(activity, new DeleteTaskListener(activity, info))
					.setTitle(activity.getString(R.string.delete_task))
					.setMessage(activity.getString(messageId))
					.setOkText(activity.getString(R.string.del)).show();
		}
	}

	// moves a finished upload into the history, which keeps at most 25 entries
	static void moveToFinished(UploadListActivity activity, String localName, String remoteName) {
		// Iterates over a copy because the match is removed from runningTasks inside the loop; a
		// task must match on both local and remote names, and only the first such task is moved.
		for (TransportTaskInfo info : new ArrayList<TransportTaskInfo>(activity.runningTasks)) {
			if (!localName.equals(info.localFileName) || !remoteName.equals(info.remoteFileName)) {
				continue;
			}
			// With no finished list the task still leaves runningTasks but is not recorded.
			if (activity.finishedTasks != null) {
				info.progress = 100;
				// Status 200 is the value retryFailedTasks skips as not failed.
				info.status = 200;
				activity.finishedTasks.add(0, info);
				if (activity.finishedTasks.size() > 25) {
					// Entries past the first 25 are removed in place, so the list keeps its own
					// backing; e.g. 26 entries become the first 25, newest first.
					activity.finishedTasks.subList(25, activity.finishedTasks.size()).clear();
				}
			}
			activity.runningTasks.remove(info);
			// Sent only when a task matched.
			activity.handler.sendEmptyMessage(activity.refreshMsgWhat);
			break;
		}
	}

	/**
	 * Instance twin of confirmDeleteTask.
	 */
	private void showDeleteTaskDialog(TransportTaskInfo info, int listType) {
		if (info != null) {
			int messageId = listType == 0 ? R.string.upload_cancel_warning_single
					: R.string.upload_history_cancel_warning_single;
			new ConfirmDialog(this, new DeleteTaskListener(this, info))
					.setTitle(getString(R.string.delete_task))
					.setMessage(getString(messageId))
					.setOkText(getString(R.string.del)).show();
		}
	}

	/**
	 * Instance twin of moveToFinished, except that the cap of 25 reassigns finishedTasks to a
	 * subList view of its first 25 entries instead of clearing the rest in place.
	 */
	private void markFinished(String localName, String remoteName) {
		for (TransportTaskInfo info : new ArrayList<TransportTaskInfo>(runningTasks)) {
			if (!localName.equals(info.localFileName) || !remoteName.equals(info.remoteFileName)) {
				continue;
			}
			if (finishedTasks != null) {
				info.progress = 100;
				info.status = 200;
				finishedTasks.add(0, info);
				if (finishedTasks.size() > 25) {
					finishedTasks = finishedTasks.subList(0, 25);
				}
			}
			runningTasks.remove(info);
			handler.sendEmptyMessage(refreshMsgWhat);
			break;
		}
	}

	/**
	 * The dialog is built once, with the upload_list_del title and no background button; every
	 * call shows it and advances it with the ready_data text.
	 */
	void showProgressDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog2(this, true);
			loadingDialog.setTitle(getString(R.string.upload_list_del));
			loadingDialog.hideBackgroundButton();
		}
		loadingDialog.show();
		loadingDialog.advance(getString(R.string.ready_data));
	}

	/**
	 * Dismisses the loading dialog if it is showing; Dialog.dismiss may be called from any thread.
	 */
	final void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Instance twin of findTask: the first running task with this local name, or null.
	 */
	private TransportTaskInfo findUploadingTask(String localName) {
		Iterator<TransportTaskInfo> iterator = runningTasks.iterator();
		TransportTaskInfo info;
		while (iterator.hasNext()) {
			info = iterator.next();
			if (info != null && info.localFileName.equals(localName)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Same lookups and listeners as onCreate, but it does not set the empty tip's text, call
	 * updateEmptyView or fetch the transfer service.
	 */
	private void initViews() {
		((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.upload_list_title);
		bottomToolbar = (LinearLayout) findViewById(R.id.bottom_toolbar);
		((Button) findViewById(R.id.toolbar_all_cancel)).setOnClickListener(this);
		((Button) findViewById(R.id.toolbar_all_start)).setOnClickListener(this);
		((Button) findViewById(R.id.toolbar_clean_history)).setOnClickListener(this);
		adapter = new UploadListAdapter(this, this);
		listView = (ExpandableListView) findViewById(R.id.upload_exp_list);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnScrollListener(new UploadScrollListener(this));
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyTip = (TextView) findViewById(R.id.empty_tip);
	}

	/**
	 * Shows either the empty layout alone or the list with its toolbar, depending on whether the
	 * adapter is empty.
	 */
	final void updateEmptyView() {
		if (adapter.isEmpty()) {
			emptyLayout.setVisibility(View.VISIBLE);
			bottomToolbar.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			bottomToolbar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each call starts a new UploadLoadThread.
	 */
	private void startLoading() {
		new UploadLoadThread(this).start();
	}

	private void confirmCancelAll() {
		// With no running uploads, only a toast is shown.
		if (runningTasks.size() == 0) {
			AndroidUtils.showToast(R.string.no_uploading_task);
		} else {
			// Uploads are paused in the service and here before the dialog opens, so they stay
			// paused while the user decides.
			transferService.pauseUploads();
			pauseUploads();
			new ConfirmDialog(this, new UploadSelectListener(this))
					.setTitle(getString(R.string.delete_task))
					.setMessage(getString(R.string.upload_cancel_warning))
					.setOkText(getString(R.string.del)).show();
		}
	}

	/**
	 * Static twin of showProgressDialog.
	 */
	static void showLoadingDialog(UploadListActivity activity) {
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new ProgressDialog2(activity, true);
			activity.loadingDialog.setTitle(activity.getString(R.string.upload_list_del));
			activity.loadingDialog.hideBackgroundButton();
		}
		activity.loadingDialog.show();
		activity.loadingDialog.advance(activity.getString(R.string.ready_data));
	}

	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.upload_anim_in, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.apkIconLoader.stop();
		// Passing null removes every queued callback and message, including the refresh.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs onExit, then still returns super.onKeyDown, so the default Back handling
			// goes on.
			onExit();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected final void onExit() {
		UploadDatabase db = UploadDatabase.getInstance();
		int count = db.countActive();

		// The need_show_upload_status flag is cleared only when the database counts no active
		// uploads; otherwise it is left as it is.
		if (count <= 0) {
			AccountPreferences.getInstance().putBoolean(
					"need_show_upload_status", Boolean.valueOf(false));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left button does what Back does: onExit, then finish.
		case R.id.left_btn:
			onExit();

			finish();
			break;
		case R.id.toolbar_all_cancel:
			confirmCancelAll();
			break;
		case R.id.toolbar_all_start:
			retryFailedTasks();
			break;
		case R.id.toolbar_clean_history:
			confirmCleanHistory();
			break;
		}
	}

	private void retryFailedTasks() {
		// Needs both failed tasks and running tasks; if either list is empty, it only shows a
		// toast.
		if (pendingRetryTasks.isEmpty() || runningTasks.isEmpty()) {
			AndroidUtils.showToast(R.string.no_retry_task);
			return;
		}

		// reset the failed tasks and hand them to the transfer service again
		List<TransportTaskInfo> toRetry = new ArrayList<TransportTaskInfo>();
		List<TransportTaskInfo> failedTasks = new ArrayList<TransportTaskInfo>(
				pendingRetryTasks);
		// pendingRetryTasks is copied and emptied first, so entries already at status 200 are
		// dropped here, neither retried nor kept.
		pendingRetryTasks.clear();

		for (TransportTaskInfo finished : failedTasks) {
			if (200 != finished.status) {
				for (TransportTaskInfo item : runningTasks) {
					if (item.localFileName.equals(finished.localFileName)
							&& item.remoteFileName
									.equals(finished.remoteFileName)) {
						// Every running entry with the same local and remote names is reset to
						// status 0 and progress 0.
						item.status = 0;
						item.progress = 0;
					}
				}

				// Example: pending A (status 3) and B (status 200) give one retry, with A set to
				// status 100, while B is discarded.
				finished.status = 100;
				toRetry.add(finished);
			}
		}

		if (toRetry.size() > 0) {
			// The release task starts on its own thread before the service receives the retry
			// list.
			new Thread(new UploadReleaseTask(this)).start();
			transferService.addUploadTasks(toRetry);
		}
		// The refresh is sent even when nothing was retried.
		handler.sendEmptyMessage(refreshMsgWhat);
	}

	private void confirmCleanHistory() {
		// An empty history only shows a toast; otherwise UploadDeleteListener handles the
		// confirmation.
		if (finishedTasks.size() == 0) {
			AndroidUtils.showToast(R.string.no_uploaded_task);
			return;
		}

		ConfirmDialog dialog = new ConfirmDialog(this, new UploadDeleteListener(this));
		dialog.setTitle(getString(R.string.delete_record))
				.setMessage(getString(R.string.upload_history_cancel_warning))
				.setOkText(getString(R.string.del)).show();
	}

	private void confirmCancelTask() {
		// Same dialog and listener as cancel-all, without the empty check or the pausing of
		// uploads.
		ConfirmDialog dialog = new ConfirmDialog(this, new UploadSelectListener(this));
		dialog.setTitle(getString(R.string.delete_task))
				.setMessage(getString(R.string.upload_cancel_warning))
				.setOkText(getString(R.string.del)).show();
	}

	/**
	 * Uploads in progress, matched either by local name or by the local and remote name pair.
	 */
	List<TransportTaskInfo> runningTasks = new ArrayList<TransportTaskInfo>();

	/**
	 * History, newest first, trimmed to 25 entries when a task is moved in.
	 */
	List<TransportTaskInfo> finishedTasks = new ArrayList<TransportTaskInfo>();

	/**
	 * Failed tasks waiting for retryFailedTasks, which empties this list on each run that gets
	 * past its check.
	 */
	List<TransportTaskInfo> pendingRetryTasks = new ArrayList<TransportTaskInfo>();
}
