package com.qihoo.explorer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.qihoo.explorer.task.TaskEvent;
import com.qihoo.explorer.task.UploadRequest;
import com.qihoo.explorer.task.UploadTask;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.service.TransferConnection;
import com.qihoo.explorer.service.TransferService;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses get access to TransferService through a connection held in a static field, so every
 * instance shares one binding.
 */
public abstract class BaseTransportActivity extends FragmentActivity {
	public static String TAG = "BaseTransportActivity";

	/**
	 * the application-wide task list
	 */
	public static List<TransportTaskInfo> transportTasks = new ArrayList<TransportTaskInfo>();
	/**
	 * This list is static, so its contents outlive any single activity instance.
	 */
	public static List<TransportTaskInfo> finishedTasks = new ArrayList<TransportTaskInfo>();
	private static TransferConnection serviceConnection = new TransferConnection();
	private static Application application;
	private TransferService transferService;
	private long lastBindTime;
	/**
	 * This is in milliseconds. It stops getTransferService from rebinding more often than every 2
	 * seconds.
	 */
	private final int bindRetryInterval = 2000;

	protected abstract void onTransportReady();

	/**
	 * stop the current transfer service
	 */
	public final void stopTransfer() {
		// Unbinding comes first, while the connection is still registered. The service is then
		// bound once more and released at once, before stopSelf runs.
		unbindService(serviceConnection);
		if (transferService != null) {
			if (bindTransferService()) {
				unbindService(serviceConnection);
			}
			transferService.stopSelf();
		}
	}

	/**
	 * pause the file transfers, including downloads and uploads
	 */
	public final void pauseTransfers() {
		if (transferService != null) {
			transferService.pauseDownloads();
			transferService.pauseUploads();
		}
	}

	/**
	 * resume the paused file transfers
	 */
	public final void resumeTransfers() {
		if (transferService != null) {
			transferService.resumeDownloads();
			transferService.resumeUploads();
		}
	}

	/**
	 * cancel the file transfer in the task list
	 * 
	 * @param fullpaths
	 *            the paths of the tasks to cancel
	 */
	public final void cancelTasks(List<String> fullpaths) {
		if (transferService != null) {
			transferService.cancelTasks(fullpaths);
		}
	}

	/**
	 * resume the specified transfer tasks
	 * 
	 * @param ids
	 *            the tasks to resume
	 */
	public final void resumeTasks(List<String> ids) {
		if (transferService != null) {
			transferService.resumeTasks(ids);
		}
	}

	/**
	 * query file transfer existence in the task list
	 * 
	 * @param targetPaths
	 *            the paths to look up
	 * @return the paths found in the task list
	 */
	public final List<String> queryTaskPaths(ArrayList<String> targetPaths) {
		// If the service is not bound yet, this returns an empty list instead of null, so callers
		// can iterate the result without a check.
		return transferService != null ? transferService.findQueuedPaths(targetPaths) : new ArrayList<String>();
	}

	/**
	 * @param names
	 *            the file names to look up
	 * @return file names in the queue
	 */
	public final List<String> queryTaskNames(ArrayList<String> names) {
		return transferService != null ? transferService.findQueuedNames(names) : new ArrayList<String>();
	}

	/**
	 * add a task to the task list
	 * 
	 * @param task
	 *            the task to add
	 * @return false if the task was not queued
	 */
	public final boolean submitDownload(UploadTask task) {
		try {
			// getTransferService can return null while the binding is still pending. The resulting
			// exception is caught, and false tells the caller that the task was not queued.
			getTransferService().submitTask(task);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * add an upload task to the task list
	 * 
	 * @param upTask
	 *            the file to upload
	 * @return false if the upload was not queued, as while the bind is still pending
	 */
	public final boolean submitUpload(UploadRequest upTask) {
		try {
			getTransferService().submitRequest(upTask);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the bound <b>TransferService</b>, binding it again if needed<br>
	 */
	public final synchronized TransferService getTransferService() {
		// Rebinding happens only when there is no service and more than bindRetryInterval has
		// passed since the last successful bind. For example, a call 1500 ms after a bind skips
		// rebinding.
		if ((serviceConnection == null || transferService == null) && System.currentTimeMillis() - lastBindTime > bindRetryInterval) {
			if (bindTransferService()) {
				lastBindTime = System.currentTimeMillis();
			}
		}
		if (serviceConnection != null) {
			// The service reference is always refreshed from the connection. It stays null until
			// the connection has received the service.
			transferService = serviceConnection.getService();
		}
		if (transferService != null) {
			getMainLooper();
			transferService.refresh();
		}
		// This can be null if the bind has not completed yet.
		return transferService;
	}

	private boolean bindTransferService() {
		Intent bindIntent = new Intent(this, TransferService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. The return value only reports
		// whether the bind request was accepted.
		return bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void addTask(TaskEvent task) {
		try {
			getTransferService().addTaskEvent(task);
		} catch (Exception e) {
		}
	}

	private void removeTask(TaskEvent task) {
		try {
			getTransferService().removeTaskEvent(task);
		} catch (Exception e) {
		}
	}

	/**
	 * get the application-wide context
	 */
	private static Context getAppBaseContext() {
		// This only works after some subclass's onCreate has set the static application field.
		return application.getBaseContext();
	}

	private static Application getCachedApplication() {
		return application;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application is stored before binding, so the static context getters work for the
		// rest of the activity's life.
		application = getApplication();
		if (bindTransferService()) {
			lastBindTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			// already unbound by stopTransfer
		}
		// Destroying any subclass instance stops the shared service for all of them.
		stopService(new Intent(this, TransferService.class));
		super.onDestroy();
	}
}
