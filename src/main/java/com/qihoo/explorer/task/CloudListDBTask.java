package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

import java.util.ArrayList;

/**
 * Lists a cloud folder from the local CloudListDatabase cache through a CloudListDBThread. When
 * refreshThumbs is set, the thread hands image nids back to startThumbLoad, which runs a
 * CloudListDBRunnable on a separate thread.
 */
public final class CloudListDBTask extends FileBaseTask {

	public final static String taskTag = "CloudListDBTask";

	String folder = null;
	/**
	 * When true, the worker collects nids of images whose thumbs need to be fetched again.
	 */
	boolean refreshThumbs = false;

	public CloudListDBTask(String path, boolean refreshImage) {
		folder = path;
		refreshThumbs = refreshImage;
		taskName = QihooApplication.getAppContext().getString(
				R.string.task_name_cloud_list, path);
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it posts 22211 with this.taskId and starts
	 * a thread that is not stored in worker, passing the taskId parameter as that thread's message
	 * id.
	 */
	void startThumbLoad(int taskId, String folder, ArrayList<String> nids){
		if(nids != null && !nids.isEmpty()) {
			handler.obtainMessage(22211,
					-1, this.taskId, folder).sendToTarget();
			new Thread(new CloudListDBRunnable(this, nids, taskId, folder)).start();
		}
	}

	@Override
	public final void execute() {
		if (TextUtils.isEmpty(folder)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
		} else {
			worker = new CloudListDBThread(this);
			worker.start();
		}
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}

	@Override
	public final void release() {

	}

}
