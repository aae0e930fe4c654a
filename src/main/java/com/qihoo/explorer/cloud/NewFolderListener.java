/*
 * Turns the folder name typed into the input dialog into a cloud folder-creation task. It queues
 * the task with TaskManager and shows its progress dialog.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.task.CloudCreateDirTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.view.InputCallback;

import java.io.File;

final class NewFolderListener implements InputCallback {
	
	final ChoosePathActivity activity;

	NewFolderListener(final ChoosePathActivity activity) {
		this.activity = activity;
	}

	// add the newFolder task.
	@Override
	public final void onInput(final String folderName) {
		// The path ends with a separator, so the remote folder convention holds. For example,
		// currentPath "/docs/" and input "new" give "/docs/new/". currentPath must already end
		// with a separator.
		final String newFolderPath = activity.currentPath + folderName + File.separator;
		final TaskManager taskManager = TaskManager.getInstance();
		final int taskId = taskManager.addTask(new CloudCreateDirTask(newFolderPath));
		activity.showCreateFolderProgress(taskId);
	}
}
