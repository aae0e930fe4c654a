/*
 * Lists in-progress and finished download tasks and reacts to transfer events for them. Task lists
 * are allocated in the constructor and given to TaskListAdapter as the same objects, so changing
 * them in place and then sending MSG_REFRESH_LIST to the handler updates the screen. As a
 * TaskEvent listener registered with the transfer service, the activity gets status changes, which
 * mark tasks for restart, and progress updates, which drive the visible rows. At progress 100, a
 * RemoveTaskRunnable is posted after 100 ms. Toolbar buttons pause and cancel all downloads after
 * a confirmation, restart collected tasks, or clear history, with loading, cancelling and
 * restarting done on background threads.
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
import com.qihoo.explorer.db.TaskDatabase;
import com.qihoo.explorer.listener.TaskEvent;
import com.qihoo.explorer.util.CaptchaLoader;
import com.qihoo.explorer.util.DialogUtils;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.service.TransferService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadListActivity extends BaseTransportActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TaskEvent {
	
    public static final String TAB_OTHER = "O";
    private static final int MSG_REFRESH_LIST = 5000;
    private static final int MSG_6000 = 6000;
    private static final int MSG_START_ALL = 7000;
    private static final int MSG_8000 = 8000;
    private static final int MSG_8001 = 8001;
    private static final int MSG_8002 = 8002;
    private static final int MSG_8003 = 8003;
    private static final int MSG_8004 = 8004;
    public static String EXTRA_FROM = "from";
    ProgressDialog progressDialog;
    private ExpandableListView taskListView;
    TaskListAdapter taskAdapter;
    private AlertDialog historyCancelDialog;
    AlertDialog warningDialog;
    public final String TAG2 = "DownloadListActivity";
    List<TransportTaskInfo> downloadingTasks;
    List<TransportTaskInfo> downloadedTasks;
    List<TransportTaskInfo> pendingTasks;
    List<TransportTaskInfo> failedTasks;
    /**
     * Filled by onTaskStatusChanged and drained by the start-all button.
     */
    List<TransportTaskInfo> restartTasks;
    TransferService transferService2;
    Handler handler;

    public DownloadListActivity() {
        // The lists exist before onCreate so that loadTasks and the adapter can share them from
        // the start.
        downloadingTasks = new ArrayList<TransportTaskInfo>();
        downloadedTasks = new ArrayList<TransportTaskInfo>();
        pendingTasks = new ArrayList<TransportTaskInfo>();
        failedTasks = new ArrayList<TransportTaskInfo>();
        restartTasks = new ArrayList<TransportTaskInfo>();
        handler = new DownloadListHandler(this);
    }

    /**
     * Returns the first non-null in-progress task whose localFileName matches exactly, or null
     * when there is none.
     */
    private TransportTaskInfo findTaskByLocalName(String localName) {
		for (TransportTaskInfo transportTaskInfo : downloadingTasks)
			if (transportTaskInfo != null
					&& transportTaskInfo.localFileName.equals(localName)) {
				return transportTaskInfo;
			}
		return null;
	}

	private void moveToHistory(String localName, String remoteName) {
		ArrayList<TransportTaskInfo> arrayList = new ArrayList<TransportTaskInfo>();
		// The search runs over a snapshot, so removing the match from downloadingTasks afterwards
		// does not disturb the loop.
		arrayList.addAll(downloadingTasks);
		Iterator<TransportTaskInfo> itr = arrayList.iterator();
		TransportTaskInfo transportTaskInfo = null;
		boolean found = false;
		while (itr.hasNext()) {
			transportTaskInfo = (TransportTaskInfo) itr.next();
			boolean localEqual;
			// A localFileName ending in a separator is compared as is. Any other name is compared
			// through CaptchaLoader.getTempPath, since the reported name may be the temporary
			// path.
			if (transportTaskInfo.localFileName.endsWith(File.separator))
				localEqual = localName.equals(transportTaskInfo.localFileName);
			else
				localEqual = localName.equals(CaptchaLoader
						.getTempPath(transportTaskInfo.localFileName));
			if (localEqual && remoteName.equals(transportTaskInfo.remoteFileName)) {
				found = true;
				break;
			}
		}
		// With no match, both lists stay as they are and no refresh is sent.
		if (found) {
			if (downloadedTasks != null) {
				transportTaskInfo.progress = 100;
				transportTaskInfo.status = 500;
				// Newest entries go to the front. Trimming beyond 25 removes the oldest: at 26
				// entries, subList(25, 26) is cleared, leaving the 25 newest.
				downloadedTasks.add(0, transportTaskInfo);
				if (downloadedTasks.size() > 25)
					downloadedTasks.subList(25, downloadedTasks.size()).clear();
			}
			downloadingTasks.remove(transportTaskInfo);
			handler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}
	
    private void showCancelConfirm(
    		final ArrayList<TransportTaskInfo> tasks, final ArrayList<String> localNames) {
    	// Either list being null means no dialog is shown.
    	if (tasks == null || localNames == null)
    		return;
    	
    	warningDialog = DialogUtils.createDialog(
    			DownloadListActivity.this,
    			R.string.warning,
    			tasks.size() < 2 ? R.string.download_cancel_warning_single :
    				R.string.download_cancel_warning,
    			R.string.ok,
    			new CancelConfirmListener(DownloadListActivity.this, localNames, tasks),
    			R.string.cancel,
    			new CancelDismissListener(DownloadListActivity.this));
    	warningDialog.setCancelable(false);
		warningDialog.show();
	}
    
    private void showCancelWarning(
    		final ArrayList<TransportTaskInfo> tasks,
    		final ArrayList<String> ids, final int groupType, int notifyId) {
    	// The incoming notifyId only chooses the text family: 0 picks the download-cancel
    	// warnings, and any other value the history warnings. For example, notifyId 1 with three
    	// tasks resolves to download_history_cancel_warning.
    	notifyId = notifyId == 0 ?
    			(tasks.size() < 2 ? R.string.download_cancel_warning_single : R.string.download_cancel_warning) :
    				(tasks.size() < 2 ? R.string.download_history_cancel_warning_single :
    					R.string.download_history_cancel_warning);
    	warningDialog = DialogUtils.createDialog(
    			DownloadListActivity.this,
    			R.string.warning,
    			notifyId,
    			R.string.ok,
    			new CancelWarningListener(DownloadListActivity.this, tasks, ids, groupType),
    			R.string.cancel,
    			new DismissListener(DownloadListActivity.this));
    	// Not cancelable, so the dialog closes only through one of its two buttons.
    	warningDialog.setCancelable(false);
		warningDialog.show();
	}

	private void deleteTasksAsync(ArrayList<TransportTaskInfo> tasks) {
		Thread thread = new Thread(new CancelTasksThread(this, tasks));
		thread.start();
	}

	private void loadTasks() {
		LoadTasksThread loadTasksThread = new LoadTasksThread(this);
		loadTasksThread.start();
    }

	private void showHistoryCancelDialog() {
		historyCancelDialog = DialogUtils.createDialog(this, R.string.warning,
				R.string.download_history_cancel_warning, R.string.ok,
				new CleanHistoryPositiveListener(this), R.string.cancel,
				new CleanHistoryNegativeListener(this));
        historyCancelDialog.show();
    }

	// Clears the download status flag once no download tasks remain.
	@Override
	protected final void onTransportReady() {
		// The flag is cleared only when the task database reports no downloads in progress. It is
		// left as is otherwise.
		if (TaskDatabase.getInstance().getDownloadingCount() <= 0)
			ConfigManager.getInstance().put("need_show_download_status", false);
	}

	@Override
    public final void onTaskStatusChanged(String localName, int status) {
        TransportTaskInfo transportTaskInfo = null;
        Iterator<TransportTaskInfo> itr = downloadingTasks.iterator();
        TransportTaskInfo t;
        while (true) {
            if (!itr.hasNext()) {
            	t = null;
            	break;
            }
            t = itr.next();
            // This matches localFileName exactly, without the temp-path comparison used for
            // progress events.
            if (t != null && t.localFileName.equals(localName)) {
            	transportTaskInfo = t;
                break;
            }
        }
        if (transportTaskInfo != null) {
        	transportTaskInfo.status = status;
        	// A task whose status changes is queued for start-all. Repeated changes for the same
        	// task add it again.
        	restartTasks.add(transportTaskInfo);
            handler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

    @Override
    public final void onTaskProgress(String localFileName, String remoteFileName, int progress) {
        // Only row views currently attached to the list are updated. Rows scrolled out of view get
        // nothing until they are rebound.
        int count = taskListView.getChildCount();
        for (int i = 0; i < count; i++) {
        	TaskViewHolder viewHolder = (TaskViewHolder) taskListView.getChildAt(i).getTag();
            if (viewHolder != null) {
                boolean fileNameSame = false;
                // A row matches when its local name, or for non-directory names its temp path,
                // equals the reported local name and the remote names are equal.
                if (localFileName.equals(viewHolder.taskInfo.localFileName.endsWith(File.separator) ? 
                		viewHolder.taskInfo.localFileName : 
                			CaptchaLoader.getTempPath(viewHolder.taskInfo.localFileName)) &&
                		remoteFileName.equals(viewHolder.taskInfo.remoteFileName)) {
                    fileNameSame = true;
                }

                // Rows whose task already holds status 500, the value moveToHistory assigns,
                // ignore further progress.
                if (fileNameSame && viewHolder.taskInfo.status != 500) {
                    // A negative progress value replaces the bar with an error label and sets the
                    // task's status to 3.
                    if (progress < 0) {
                    	viewHolder.progressBar.setVisibility(View.GONE);
                    	viewHolder.statusText.setVisibility(View.VISIBLE);
                    	viewHolder.statusText.setText(R.string.download_error);
                    	viewHolder.taskInfo.status = 3;
                    } else if (viewHolder.progressBar.getVisibility() == View.GONE) {
                    	viewHolder.statusText.setVisibility(View.GONE);
                    	viewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    // Values above 100 are clamped, so 120 is shown as 100.
                    progress = Math.min(progress, 100);
                    // Updates apply only when the bar's tag still names this task, which guards
                    // against a reused row showing another task's progress. They also apply only
                    // when the value rises, so progress never moves backwards.
                    if (viewHolder.taskInfo.localFileName.equals(viewHolder.progressBar.getTag().toString()) && 
                    		progress > viewHolder.progressBar.getProgress()) {
                    	viewHolder.taskInfo.progress = progress;
                    	viewHolder.progressBar.setProgress(progress);
                    }
                }
            }
        }
        // Any value of 100 or more schedules the task's removal 100 ms later on the handler.
        if (progress >= 100)
            handler.postDelayed(new RemoveTaskRunnable(this, localFileName, remoteFileName), 100L);
    }

	@Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            // The download status flag is checked before leaving, as it is for the back key.
            onTransportReady();
            finish();
            break;
        case R.id.toolbar_all_cancel:
            if (downloadingTasks.size() == 0) {
            	DialogUtils.showToast(this, R.string.no_downloading_task);
            } else {
            	ArrayList<String> fileIds = new ArrayList<String>();
            	ArrayList<TransportTaskInfo> transportTaskInfos = new ArrayList<TransportTaskInfo>();
                transportTaskInfos.addAll(downloadingTasks);
                for (TransportTaskInfo transportTaskInfo : transportTaskInfos) {
                	// Each in-progress task is identified by a task ID built from its local name,
                	// remote name and the Download type.
                	fileIds.add(CaptchaLoader.getTaskId(
                					transportTaskInfo.localFileName,
                					transportTaskInfo.remoteFileName,
                					TransportTaskInfo.Type.Download));
                }
                // All transfers are paused before the confirmation appears, so they stay paused
                // while the dialog is open.
                transferService2.pauseAll();
                queryTaskNames(fileIds);
                warningDialog = DialogUtils.createDialog(
                		DownloadListActivity.this,
                		R.string.warning,
                		transportTaskInfos.size() < 2 ? R.string.download_cancel_warning_single :
                			R.string.download_cancel_warning,
                		R.string.ok,
                		new CancelConfirmListener(DownloadListActivity.this, fileIds, transportTaskInfos),
                		R.string.cancel,
                		new CancelDismissListener(DownloadListActivity.this));
                warningDialog.setCancelable(false);
				warningDialog.show();
            }
            break;
        case R.id.toolbar_all_start:
        	// Restart needs both queued status changes and in-progress tasks; if either list is
        	// empty only a toast is shown.
        	if (restartTasks.size() == 0 || downloadingTasks.size() == 0) {
            	DialogUtils.showToast(this, R.string.no_redownloading_task);
            } else {
            	List<TransportTaskInfo> removeTasks = new ArrayList<TransportTaskInfo>();
            	ArrayList<TransportTaskInfo> tasks = new ArrayList<TransportTaskInfo>();
            	tasks.addAll(restartTasks);
            	// restartTasks is emptied before processing, so status changes arriving afterwards
            	// gather for the next press.
            	restartTasks.clear();
                if (tasks != null && tasks.size() > 0) {
                    for (TransportTaskInfo task : tasks) {
                    	// Tasks with status 500 are skipped. Matching in-progress entries are
                    	// reset to status 300 with zero progress, and the queued entry gets status
                    	// 400 and is collected for starting.
                    	if (task.status != 500) {
                    		for (TransportTaskInfo downloadingTask : downloadingTasks) {
            					if (downloadingTask.localFileName.equals(task.localFileName) &&
            							downloadingTask.remoteFileName.equals(task.remoteFileName)) {
            						downloadingTask.status = 300;
            						downloadingTask.progress = 0;
            					}
            				}
            				task.status = 400;
            				removeTasks.add(task);
            			}
                    }
                    // The background runnable and the transfer service start only when at least
                    // one task qualified, but MSG_START_ALL is sent either way.
                    if(removeTasks.size() > 0) {
                    	RestartTasksRunnable restartTasksRunnable = 
                        		new RestartTasksRunnable(DownloadListActivity.this);
        				new Thread(restartTasksRunnable).start();
        				transferService2.startTasks(removeTasks);
                    }
                    handler.sendEmptyMessage(MSG_START_ALL);
                }
            }
            break;
        case R.id.toolbar_clean_history:
            if(downloadedTasks.size() == 0) {
            	DialogUtils.showToast(this, R.string.no_downloaded_task);
            } else {
                historyCancelDialog = DialogUtils.createDialog(this, R.string.warning,
                		R.string.download_history_cancel_warning, R.string.ok,
                		new CleanHistoryPositiveListener(this), R.string.cancel,
                		new CleanHistoryNegativeListener(this));
                historyCancelDialog.show();
            }
            break;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list);
        transferService2 = getTransferService();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.waitting_operation));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Loading starts on a background thread before the list view and adapter are set up in the
        // lines below.
        loadTasks();
        taskListView = (ExpandableListView) findViewById(R.id.exp_list);
        ((Button) findViewById(R.id.toolbar_all_cancel)).setOnClickListener(this);
        ((Button) findViewById(R.id.toolbar_all_start)).setOnClickListener(this);
        ((Button) findViewById(R.id.toolbar_clean_history)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        taskAdapter = new TaskListAdapter(DownloadListActivity.this, this, taskListView);
        taskAdapter.setData(downloadingTasks, downloadedTasks);
        taskListView.setAdapter(taskAdapter);
        // A failure to register is swallowed so that onCreate still completes.
        try {
            getTransferService().registerListener(this);
        } catch (Exception ignored) {
        }
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key clears the download status flag before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onTransportReady();
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onResume() {
		// The enter transition is overridden on every resume, not only on the first launch.
		overridePendingTransition(R.anim.upload_anim_in, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
