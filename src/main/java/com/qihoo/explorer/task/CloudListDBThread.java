/*
 * Reads the cached children of owner.folder, splits them into directories and files, and collects
 * image nids whose thumbs are stale. It posts the sorted list with directories first. 22202 is
 * posted before the read, and 22205 with the folder-to-list map and then 20092 at the end. An
 * empty or null cache posts only 20092. Cancellation is checked after the read, during the loop
 * and before posting, and a cancelled run returns without further messages.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class CloudListDBThread extends Thread {
	final CloudListDBTask owner;

	CloudListDBThread(CloudListDBTask owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.handler.obtainMessage(22202, -1, owner.taskId).sendToTarget();
		List<YunFileItem> fileList = CloudListDatabase.getInstance().listChildren(owner.folder);
		if (owner.isCancelled()) {
			return;
		}

		if (fileList == null || fileList.isEmpty()) {
			owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			return;
		}

		ArrayList<YunFileItem> dirs = new ArrayList<YunFileItem>();
		ArrayList<YunFileItem> files = new ArrayList<YunFileItem>();
		ArrayList<String> nids = new ArrayList<String>();
		// An image's thumb counts as current only when the value FileUtils2.getDParamFromUrl takes
		// from it equals today's date as yyyyMMdd. An empty thumb, or any other value, queues the
		// nid.
		String todayTime = AppUtils.formatCurrentTime("yyyyMMdd");
		int count = fileList.size();
		for (int index = 0; index < count && !owner.isCancelled(); ++index) {
			YunFileItem yunFileItem = fileList.get(index);
			YunFile item = yunFileItem.getYunFile();
			if (item.type == 0) {
				files.add(yunFileItem);

				if (owner.refreshThumbs) {
					if (FileUtils.isImageFile(item.getFname())) {
						if (TextUtils.isEmpty(item.thumb) || !todayTime.equals(FileUtils2.getDParamFromUrl(item.thumb))) {
							nids.add(item.nid);
						}
					}
				}
			} else {
				dirs.add(yunFileItem);
			}
		}

		if (owner.isCancelled()) {
			return;
		}

		// The thumb thread starts before 22205 is posted, so its messages are not ordered relative
		// to this thread's messages.
		owner.startThumbLoad(owner.taskId, owner.folder, nids);
		FileUtils2.sortFileLists(files, dirs);
		// After FileUtils2.sortFileLists, the files are appended to dirs, so directories lead the
		// posted list.
		dirs.addAll(files);
		HashMap<String, List<YunFileItem>> data = new HashMap<String, List<YunFileItem>>();
		data.put(owner.folder, dirs);
		if (!owner.isCancelled()) {
			owner.handler.obtainMessage(22205, -1, owner.taskId, data).sendToTarget();
			owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
		}
	}
}
