/*
 * Shows upload tasks in an expandable list and reacts to transfer callbacks from the service it
 * registers with in onCreate. Tasks live in in-memory lists. uploadingTasks and uploadedTasks are
 * handed to the adapter, and pausedTasks collects the tasks reported by updateTaskStatus until the
 * restart-all button drains it. Progress callbacks update visible rows directly, while list
 * changes are posted to the handler as MSG_REFRESH_LIST. The toolbar buttons restart paused tasks,
 * cancel every running upload and then show a warning dialog, or clear history after confirmation;
 * leaving the screen updates the upload-status flag in ConfigManager.
 */
package com.qihoo.explorer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.qihoo.explorer.config.ConfigManager;
import com.qihoo.explorer.db.TransportDatabase;
import com.qihoo.explorer.event.TaskEvent;
import com.qihoo.explorer.util.CaptchaLoader;
import com.qihoo.explorer.util.DialogUtils;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.service.TransferService;

import java.util.ArrayList;
import java.util.List;

public class UploadListActivity extends BaseTransportActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TaskEvent {

	public static String TAG3 = "UploadListActivity";

    public static final String EXTRA_KEY = "K";
    public static String EXTRA_FROM = "from";
    ProgressDialog progressDialog;
    AlertDialog warningDialog;

	private AlertDialog uploadedWarningDialog;

    UploadListAdapter adapter;

	/**
	 * uploadingTasks and uploadedTasks are the two lists passed to the adapter in onCreate;
	 * onUploadFinished keeps uploadedTasks newest first and capped at 25 entries.
	 */
	List<TransportTaskInfo> uploadingTasks = new ArrayList<TransportTaskInfo>();
    List<TransportTaskInfo> uploadedTasks = new ArrayList<TransportTaskInfo>();

    List<TransportTaskInfo> pendingTasks = new ArrayList<TransportTaskInfo>();
    List<TransportTaskInfo> failedTasks = new ArrayList<TransportTaskInfo>();
    /**
     * pausedTasks receives each task that updateTaskStatus finds, and the restart-all button
     * empties it.
     */
    List<TransportTaskInfo> pausedTasks = new ArrayList<TransportTaskInfo>();

    private ExpandableListView uploadListView;
	private ImageView backButton;
    TransferService transferService3;

    private static final int MSG_REFRESH_LIST = 5000;
    private static final int MSG_UPDATE_PROGRESS = 6000;
    private static final int MSG_START_TASKS = 7000;
    private static final int MSG_CHECK_TASKS = 8000;

    private static final int MSG_TASK_ADDED = 8001;
    private static final int MSG_TASK_REMOVED = 8002;
    private static final int MSG_TASK_FAILED = 8003;
    private static final int MSG_TASK_DONE = 8004;

    /**
     * Receives the MSG_ codes above; callbacks send MSG_REFRESH_LIST here instead of redrawing the
     * list themselves.
     */
    Handler handler = new UploadHandler(this);

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				onTransportReady();
				this.finish();
				break;
			}
			case R.id.toolbar_all_start: {
				// The toast shows when either pausedTasks or uploadingTasks is empty, so a restart
				// needs at least one entry in each list.
				if (pausedTasks.size() == 0 || uploadingTasks.size() == 0){
					DialogUtils.showToast(this, R.string.not_have_reuploading_task);
				} else {
					List<TransportTaskInfo> uploadTasks = new ArrayList<TransportTaskInfo>();
					List<TransportTaskInfo> tasks = new ArrayList<TransportTaskInfo>();
					tasks.addAll(pausedTasks);
					// pausedTasks is copied and cleared first. Tasks with status 200, the value
					// onUploadFinished gives finished uploads, leave the list without being
					// restarted.
					pausedTasks.clear();
					for(TransportTaskInfo task : tasks) {
						if(task.status != 200){
							// Resets the uploading entry that matches by fullpath and
							// remoteFileName. When updateTaskStatus put that same object into
							// pausedTasks, the status 0 set here is then overwritten with 100, so
							// the task ends at status 100 with progress 0.
							for(TransportTaskInfo upload : uploadingTasks){
								if(upload.fullpath.equals(task.fullpath) &&
										upload.remoteFileName.equals(task.remoteFileName)){
									upload.status = 0;
									upload.progress = 0;
									break;
								}
							}

							task.status = 100;
							uploadTasks.add(task);
						}
					}

					// The service is asked to start tasks only when at least one was collected,
					// but MSG_START_TASKS is sent either way.
					if (uploadTasks.size() > 0){
						new Thread(new StartTasksThread(this)).start();
						transferService3.startTasks(uploadTasks);
					}

					handler.sendEmptyMessage(MSG_START_TASKS);
				}
				break;
			}
			case R.id.toolbar_all_cancel: {
				if (uploadingTasks.size() == 0) {
					DialogUtils.showToast(this, R.string.not_have_uploading_task);
					break;
				}

				ArrayList<String> nameList = new ArrayList<String>();
				ArrayList<String> idList = new ArrayList<String>();
				ArrayList<TransportTaskInfo> temp = new ArrayList<TransportTaskInfo>();
				// Keys are built from a copy of uploadingTasks, one per task with the Upload type,
				// and the name list lines up with them index by index.
				temp.addAll(uploadingTasks);

				for(TransportTaskInfo task : temp){
					nameList.add(task.remoteFileName);
					idList.add(CaptchaLoader.buildTaskKey(task.localFileName, task.remoteFileName, TransportTaskInfo.Type.Upload));
				}

				// Uploads are stopped and cancelTasks runs before the dialog appears, so its
				// buttons act on tasks already sent for cancelling.
				transferService3.stopUploads();
                cancelTasks(idList);

				// Fewer than two names picks the single-task wording; setCancelable(false) forces
				// a choice between OK and Cancel.
				warningDialog = DialogUtils.createDialog(this, R.string.warning, nameList.size() < 2 ?
								R.string.cancel_upload_warning_single : R.string.cancel_upload_warning,
						R.string.ok,
						new CancelAllClickListener(this, idList, nameList),
						R.string.cancel, new DismissClickListener(this));
				warningDialog.setCancelable(false);
				warningDialog.show();
				break;
			}
			case R.id.toolbar_clean_history:
				if (uploadedTasks.size() == 0) {
					DialogUtils.showToast(this, R.string.not_have_uploaded_task);
				} else {
					uploadedWarningDialog = DialogUtils.createDialog(this, R.string.warning,
							R.string.cancel_uploaded_warning,
							R.string.ok,
                            new CleanHistoryConfirmListener(this),
							R.string.cancel, new CleanHistoryCancelListener(this));
					uploadedWarningDialog.show();
				}
				break;
		}
	}

	/**
	 * Returns the first non-null uploading task whose localFileName equals name, or null when none
	 * matches.
	 */
	private TransportTaskInfo findByLocalName(String name){
		for(TransportTaskInfo task : uploadingTasks){
			if (task != null && task.localFileName.equals(name)) return task;
		}

		return null;
	}

	private void onUploadFinished(String path, String remoteName){
		// Iterates a copy so uploadingTasks can be changed inside the loop; only the first task
		// matching both the local and the remote name is moved.
		List<TransportTaskInfo> tasks = new ArrayList<TransportTaskInfo>();
		tasks.addAll(uploadingTasks);
		for(TransportTaskInfo task : tasks){
			if (path.equals(task.localFileName) && remoteName.equals(task.remoteFileName)){
				if (uploadedTasks != null) {
					task.progress = 100;
					task.status = 200;
					// The finished task gets progress 100 and status 200 and goes to the front of
					// uploadedTasks.
					uploadedTasks.add(0, task);
					if (uploadedTasks.size() > 25) {
						// Keeps only the 25 newest finished uploads. Because each one is inserted
						// at index 0, subList(0, 25) drops the oldest. A 26th entry goes in at the
						// front and the last one falls off. The list is trimmed in place.
						uploadedTasks.subList(25, uploadedTasks.size()).clear();
					}
				}
				uploadingTasks.remove(task);

				handler.sendEmptyMessage(MSG_REFRESH_LIST);
				break;
			}
		}
	}

	@Override
	public final void updateTaskProgress(String localFileName, String remoteFileName, int progress) {
        // Only rows currently attached to the list view are visited, so a task whose row is off
        // screen keeps its old progress value here.
        int childCount = uploadListView.getChildCount();
		for(int i = 0; i < childCount; ++i){
			View view = uploadListView.getChildAt(i);
			UploadViewHolder holder = (UploadViewHolder) view.getTag();

			if(holder != null &&
                    localFileName.equals(holder.taskInfo.localFileName)
                    && remoteFileName.equals(holder.taskInfo.remoteFileName)
                    && holder.taskInfo.status != 200){
				// A negative progress swaps the bar for the error text and sets the task's status
				// to 3.
				if (progress < 0) {
					holder.progressBar.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(R.string.upload_error);
					holder.taskInfo.status = 3;
				} else {
					if(holder.progressBar.getVisibility() == View.GONE){
						holder.statusText.setVisibility(View.GONE);
						holder.progressBar.setVisibility(View.VISIBLE);
					}
				}

                // Values above 100 are clamped, so 130 becomes 100. The bar only moves forward,
                // and only when its tag equals remoteFileName, so a late 40 arriving after 60 is
                // ignored.
                progress = Math.min(progress, 100);

				if(remoteFileName.equals(holder.progressBar.getTag().toString()) &&
                        progress > holder.progressBar.getProgress()){
					holder.taskInfo.progress = progress;
					holder.progressBar.setProgress(progress);
				}
			}
		}

        // Reaching 100 schedules RemoveFinishedTaskRunnable 100 ms later for this pair of local
        // and remote names, whether or not a matching row was visible.
        if(progress >= 100) {
            handler.postDelayed(new RemoveFinishedTaskRunnable(this,
                    localFileName, remoteFileName), 100);
        }
	}

    @Override
    public final void updateTaskStatus(String fullpath, int status) {
        TransportTaskInfo task = null;
        // Matches on localFileName only. The found task is appended to pausedTasks whatever the
        // new status is, so repeated calls add it again.
        for(TransportTaskInfo t : uploadingTasks){
            if (t != null && t.localFileName.equals(fullpath)) {
                task = t;
                break;
            }
        }

        if(task != null){
            task.status = status;
            pausedTasks.add(task);
            handler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

    private void showCancelUploadDialog(ArrayList<String> idList, ArrayList<String> nameList) {
		if(idList == null || nameList == null) return;
		warningDialog = DialogUtils.createDialog(this, R.string.warning, idList.size() < 2 ?
						R.string.cancel_upload_warning_single : R.string.cancel_upload_warning,
				R.string.ok,
				new CancelAllClickListener(this, nameList, idList),
				R.string.cancel, new DismissClickListener(this));
		warningDialog.setCancelable(false);
		warningDialog.show();
	}

	/**
	 * type 0 selects the uploading wording and any other value the uploaded wording; each uses its
	 * single form when fewer than two tasks are given.
	 */
	private void showCancelConfirmDialog(ArrayList<TransportTaskInfo> tasks, ArrayList<String> locations, int position, int type){
		int message;
		if (type == 0){
			message = R.string.cancel_upload_warning;
			if (tasks.size() < 2) message = R.string.cancel_upload_warning_single;
		} else {
			message = R.string.cancel_uploaded_warning;
			if (tasks.size() < 2) message = R.string.cancel_uploaded_warning_single;
		}

		warningDialog = DialogUtils.createDialog(this, R.string.warning, message, R.string.ok,
				new CancelConfirmClickListener(this, tasks, locations, position), R.string.cancel,
				new CancelNoopListener(this));
		warningDialog.setCancelable(false);
		warningDialog.show();
	}

	private void getCachedApplication() {
		new LoadTasksThread2(this).start();
	}

	private void bindTransferService() {
		uploadedWarningDialog = DialogUtils.createDialog(this, R.string.warning,
				R.string.cancel_uploaded_warning, R.string.ok, new CleanHistoryConfirmListener(this), R.string.cancel,
				new CleanHistoryCancelListener(this));
		uploadedWarningDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_list);

        // The service reference is taken before anything that uses it, including listener
        // registration at the end of onCreate.
        transferService3 = getTransferService();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.waitting_operation));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		// Task loading runs on its own thread while the views below are wired.
		new LoadTasksThread2(this).start();

		((Button) findViewById(R.id.toolbar_all_cancel)).setOnClickListener(this);
		((Button) findViewById(R.id.toolbar_all_start)).setOnClickListener(this);
		((Button)findViewById(R.id.toolbar_clean_history)).setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		uploadListView = (ExpandableListView)findViewById(R.id.upload_exp_list);

		adapter = new UploadListAdapter(this, this, uploadListView);
		adapter.setData(uploadingTasks, uploadedTasks);
		uploadListView.setAdapter(adapter);

        // Any exception from registering the listener is ignored, so the screen still opens.
        try {
            getTransferService().registerListener(this);
        } catch (Exception ex) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
	protected final void onTransportReady() {
		// Clears the need_show_upload_status flag only when the database reports no uploads in
		// progress; the back button and the back key both call this before leaving.
		if (TransportDatabase.getInstance().getUploadingCount() <= 0) {
			ConfigManager.getInstance().put("need_show_upload_status", false);
		}
	}

	@Override
	protected void onResume() {
		// The enter animation is set before super.onResume runs.
		overridePendingTransition(R.anim.upload_anim_in, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same flag check as the back button, then falls through to the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onTransportReady();
		}
		return super.onKeyDown(keyCode, event);
	}
}
