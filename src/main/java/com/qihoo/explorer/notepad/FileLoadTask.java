package com.qihoo.explorer.notepad;

import com.qihoo.explorer.util.FileUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the whole file of the editor in its charset off the UI thread and posts the text (what 1)
 * or the failure (what 0) to the editor's handler. With no charset given, the charset is detected
 * from the file and kept on the editor for saving.
 */
final class FileLoadTask implements Runnable {
	final EditActivity activity;

	FileLoadTask(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		BufferedReader reader = null;
		try {
			if (activity.charset == null) {
				activity.charset = FileUtils.detectCharset(activity.path);
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(activity.path), activity.charset));
			StringBuilder content = new StringBuilder();
			char[] buffer = new char[8192];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				content.append(buffer, 0, count);
			}
			activity.handler.obtainMessage(EditActivityHandler.MSG_LOADED, content.toString()).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(EditActivityHandler.MSG_LOAD_FAILED);
		} finally {
			FileUtils.closeQuietly(reader);
		}
	}
}
