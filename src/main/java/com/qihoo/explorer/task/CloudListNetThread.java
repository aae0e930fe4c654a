/*
 * Fetches the children of owner.folder from the cloud. It rebuilds the display list and the cached
 * rows only when FileUtils2.isHashDifferent reports that the stored hash differs from the server's
 * updateKey. A failed fetch posts 22306 with the result, which may be null; an unchanged folder
 * posts 22307. A changed folder posts 22305 with the sorted list, starts the thumb load, rewrites
 * the cache and stores the new key. Each of these paths ends with 20092, while a cancelled run
 * returns without messages.
 */
package com.qihoo.explorer.task;

import android.content.ContentValues;
import android.text.TextUtils;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.CloudNodeList;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class CloudListNetThread extends Thread {
	final CloudListNetTask owner;

	CloudListNetThread(CloudListNetTask owner) {
		this.owner = owner;
	}

	public final void run() {
		CloudNodeList nodeList = CloudApi.listChildren(owner.folder);
		if (owner.isCancelled()) {
			return;
		}

		if (nodeList == null || nodeList.errno != 0) {
			owner.handler.obtainMessage(22306, -1, owner.taskId, nodeList).sendToTarget();
			owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			return;
		}

		if (FileUtils2.isHashDifferent(owner.folder, nodeList.data.updateKey)) {
			List<YunFile> nodes = nodeList.data.nodeList;
			CloudListDatabase database = CloudListDatabase.getInstance();
			// For the root folder with no root row yet, a root directory row is added whose
			// count_size is the child count taken before the row itself is appended. For example,
			// 5 children give count_size 5 and 6 rows to store.
			if (File.separator.equals(owner.folder)
					&& database.countByRemoteName(File.separator) <= 0) {
				YunFile item = new YunFile();
				item.count_size = nodeList.data.nodeList.size();
				item.name = File.separator;
				item.type = 1;
				item.version = 1;
				nodes.add(item);
			}

			ArrayList<String> nids = new ArrayList<String>();;
			ArrayList<YunFileItem> dirs = new ArrayList<YunFileItem>();
			ArrayList<YunFileItem> files = new ArrayList<YunFileItem>();;
			List<ContentValues> cvs = new ArrayList<ContentValues>(nodes.size());
			int index = 0;
			int count = nodes.size();
			while (index < count && !owner.isCancelled()) {
				YunFile item = nodes.get(index++);
				// Entries with an empty name are left out of the display lists, but they are still
				// stored below.
				if(!TextUtils.isEmpty(item.getFname())){
					if (item.type == 0) {
						files.add(new YunFileItem(item));
						if (owner.refreshThumbs) {
							if (FileUtils.isImageFile(item.getFname())) {
								nids.add(item.nid);
							}
						}
					} else {
						dirs.add(new YunFileItem(item));
					}
				}
				// Every node, including ones left out of display, becomes one ContentValues row.
				cvs.add(CloudListDatabase.toContentValues(item));
			}

			if (owner.isCancelled()) {
				return;
			}

			FileUtils2.sortFileLists(files, dirs);
			dirs.addAll(files);
			HashMap<String, List<YunFileItem>> data = new HashMap<String, List<YunFileItem>>();
			data.put(owner.folder, dirs);
			// Once past this check, the database update runs to the end with no further cancel
			// check. The old rows of the folder are removed before the new ones are inserted, and
			// the new updateKey is stored only after the rows are replaced.
			if (!owner.isCancelled()) {
				owner.handler.obtainMessage(22305, -1, owner.taskId, data).sendToTarget();

				// Trigger Thumb Update
				owner.startThumbLoad(owner.taskId, owner.folder, nids);
				database.deleteByParentPath(owner.folder);
				database.addValues(cvs);
				database.updateChildNodeHash(owner.folder, nodeList.data.updateKey);
				owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			}
		} else {
			owner.handler.obtainMessage(22307, -1, owner.taskId).sendToTarget();
			owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
			return;
		}
	}
}
