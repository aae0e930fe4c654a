/*
 * Decides when a weekly log pass is due and moves new lines from the scan file into the upload and
 * history files. Callers check shouldScan, then call migrateLogs, which stamps the scan time
 * shared through PrefsManager. The history file acts as the set of lines already queued, so a line
 * already in it is not queued again.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class CloudLogCleaner {
	private static final String TAG = CloudLogCleaner.class.getSimpleName();

	public static boolean enabled = true;

	/**
	 * A stored time of 0 means never run: it writes 1 and returns false, and the next call sees 1
	 * and returns true. Otherwise a pass is due once 604800000 ms, seven days, have passed in
	 * either direction, since Math.abs also fires after the clock moves backward.
	 */
	public static boolean shouldScan(Context context) {

		boolean s = false;
		long last = PrefsManager.getInstance().getLong(context, "key_clear_cloud_log_last_scan", 0L);
		long now = System.currentTimeMillis();
		if (last == 0) {
			PrefsManager.getInstance().putLong(context, "key_clear_cloud_log_last_scan", 1L);
		} else if (Math.abs(now - last) >= 7 * 24 * 60 * 60 * 1000 || last == 1) { // 每隔7天扫描一次
			s = true;
		}

		return s;
	}

	public static void migrateLogs(Context context) {
		long now = System.currentTimeMillis();
		PrefsManager.getInstance().putLong(context, "key_clear_cloud_log_last_scan", now);
		String path = context.getFilesDir().getAbsolutePath();
		File noHit = new File(path, "o_c_y_s");

		if (noHit.exists()) {
			List<String> hits = LogFileStore.readNonEmptyLines(path
					+ File.separator + "o_c_y_h");
			List<String> records = new ArrayList<String>();
			{
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(
							new FileReader(noHit), 1024);
					String line = null;
					// Stops at end of file or at the first empty line, since readLine's null also
					// counts as empty; lines after a blank line are not read.
					for (;;) {
						line = reader.readLine();
						if (TextUtils.isEmpty(line)) {
							break;
						}
						if (!hits.contains(line)) {
							records.add(line);
						}
					}

				} catch (Exception e) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception e) {
						}
					}
				}
			}

			if (records.size() > 0) {
				// The upload file is deleted before appending, so it holds only this run's new
				// lines while the history file keeps growing.
				deleteUploadFile(context);
				LogFileStore.appendLines(context, records, "o_c_y_u");
				LogFileStore.appendLines(context, records, "o_c_y_h");
			}
		}
	}
	public static void deleteUploadFile(Context context) {
		File file = new File(context.getFilesDir(), "o_c_y_u");
		if (file.exists()) {
			file.delete();
		}
	}

	public static void deleteScanFile(Context context) {
		String path = context.getFilesDir().getAbsolutePath();
		File file = new File(path, "o_c_y_s");
		if (file.exists()) {
			file.delete();
		}
	}

}
