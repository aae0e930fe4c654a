/*
 * Holds a list of cloud items and a target folder for a move, checks them in execute and hands the
 * work to a MoveWorker thread; cancel goes through interruptWorker and release does nothing.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.model.YunFileItem;

import java.util.ArrayList;
import java.util.List;

public final class CloudMoveTask extends FileBaseTask {
	public static final String TASK_NAME = "CloudMoveTask";

	String targetPath = null;
	List<YunFileItem> items = null;

	public CloudMoveTask(List<YunFileItem> items, String targetPath) {
		this.targetPath = targetPath;
		// Copied so later changes to the caller's list do not alter which items are moved.
		this.items = new ArrayList<YunFileItem>(items);
		taskName = QihooApplication.getAppContext().getString(R.string.task_name_move, this.targetPath);
	}

	@Override
	public final void execute() {
		// A non-empty list here is what lets MoveWorker read item 0 without its own check.
		if (items.isEmpty() || TextUtils.isEmpty(targetPath)) {
			handler.obtainMessage(20092, -1, taskId).sendToTarget();
			return;
		}

		worker = new MoveWorker(this);
		worker.start();
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}

	@Override
	public final void release() {
	}
}
