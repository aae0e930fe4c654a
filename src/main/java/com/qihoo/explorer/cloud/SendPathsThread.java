/*
 * Background thread that turns the paths sent to ChoosePathActivity into queued upload records.
 * Directories in the "send_paths" extra are expanded according to the "from" navigation mode. Each
 * file is written to UploadDatabase with status 100 and a remote name under the chosen folder.
 * After one flush, message 1001 is sent to the activity's handler.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class SendPathsThread extends Thread {
	
	final ChoosePathActivity activity;

	SendPathsThread(final ChoosePathActivity activity) {
		this.activity = activity;
	}
	
	// handle the send paths as corresponding task info.
	@Override
	public final void run() {
		final NavigationMode navMode = (NavigationMode) this.activity.getIntent().getSerializableExtra("from");
		final List<String> sendPaths = this.activity.getIntent().getStringArrayListExtra("send_paths");

		// With nothing to send, the thread ends without writing anything or sending the message.
		if (null == sendPaths || sendPaths.isEmpty()) {
			return ;
		}

		final List<String> filePaths = new ArrayList<String>();
		for (final String path : sendPaths) {
			final File file = new File(path);
			// Category mode lists the directory through MediaFileUtils and Dir mode through
			// FileUtils. With any other mode, including a missing extra, directories add nothing.
			if (file.isDirectory()) {
				if (NavigationMode.Category == navMode) {
					filePaths.addAll(MediaFileUtils.listPaths(path));
				} else if (NavigationMode.Dir == navMode) {
					filePaths.addAll(FileUtils.listFilePaths(path));
				}
			} else {
				filePaths.add(file.getAbsolutePath());
			}
		}

		final UploadDatabase db = UploadDatabase.getInstance();
		for (final String path : filePaths) {
			final File file = new File(path);
			final TransportTaskInfo info = new TransportTaskInfo();
			info.fullpath = file.getAbsolutePath();
			info.localFileName = file.getAbsolutePath();
			info.name = file.getName();
			// The remote name is the current remote folder plus the bare file name. For example,
			// "/docs/" and "/sdcard/a.txt" give "/docs/a.txt". Subfolder structure of expanded
			// directories is not kept.
			info.remoteFileName = new StringBuilder(String.valueOf(this.activity.currentPath)).append(file.getName()).toString();
			info.time = com.qihoo.explorer.cloud.ChoosePathActivity.formatNow();
			info.modifyTime = file.lastModified();
			info.size = file.length();
			info.status = 100;
			// Rows are only staged here. The single flush after the loop writes them together.
			db.addValue(UploadDatabase.toContentValues(info));
		}
		db.flush();

		// Sent only after the flush, so the handler sees the stored rows.
		this.activity.handler.sendEmptyMessage(1001);
	}
}
