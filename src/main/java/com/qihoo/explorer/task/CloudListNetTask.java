package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

import java.util.ArrayList;

/**
 * Lists a cloud folder from the network through a CloudListNetThread. When refreshThumbs is set,
 * the thread hands image nids to startThumbLoad, which runs a CloudListNetRunnable on a separate
 * thread to fetch their previews.
 */
public final class CloudListNetTask extends FileBaseTask {

	public final static String taskTag = "CloudListNetTask";

	String folder = null;
	/**
	 * When true, the worker collects the nids of every image file in the listing for a thumb
	 * fetch.
	 */
	boolean refreshThumbs = false;

	public CloudListNetTask(String path, boolean thumb) {
		folder = path;
		refreshThumbs = thumb;
		taskName = QihooApplication.getAppContext().getString(
				R.string.task_name_cloud_list, folder);
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it posts 22311 with this.taskId and starts
	 * a thread that is not stored in worker, passing the taskId parameter as that thread's message
	 * id.
	 */
	void startThumbLoad(int taskId, String folder, ArrayList<String> nids) {
		if (nids != null && !nids.isEmpty()) {
			handler.obtainMessage(22311,
					-1, this.taskId, folder).sendToTarget();
			new Thread(new CloudListNetRunnable(this, nids, taskId, folder)).start();
		}
	}

	@Override
	public final void execute() {
		if (TextUtils.isEmpty(folder)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
		} else {
			worker = new CloudListNetThread(this);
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
