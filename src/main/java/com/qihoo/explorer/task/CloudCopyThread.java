/*
 * Does the work of a CloudCopyTask. First it expands pendingPaths into owner.copyList and posts
 * 22603 with progress 2. Then it copies each entry through CloudApi, posting 22604 with the
 * progress and the source path after every entry. It ends with 22607, carrying a result code and a
 * failure count, followed by 20092. If cancelled after either phase, it posts 22608 instead.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.util.StringUtil;

import java.io.File;

final class CloudCopyThread extends Thread {
	final CloudCopyTask owner;

	CloudCopyThread(CloudCopyTask owner) {
		this.owner = owner;
	}

	public final void run() {
		String dstName = null;
		String wholePath = null;

		int total = 0;
		int errorCode = -2;
		// copyList is emptied first, so only entries gathered in this run are copied.
		owner.copyList.clear();
		for (String from : owner.pendingPaths) {
			if (owner.isCancelled()) {
				break;
			}
			// 如果是目录（网盘API协议中,已“/”结尾）
			if (from.endsWith(File.separator)) {
				owner.collectFiles(from);
			} else {
				owner.recordRename(from);
				owner.copyList.add(from);
			}
		}

		// 汇总操作
		owner.progress = 2;
		owner.handler.obtainMessage(22603, owner.progress, owner.taskId)
				.sendToTarget();

		if (owner.isCancelled()) {
			owner.handler.obtainMessage(22608, -1, owner.taskId).sendToTarget();
			return;
		}

		// execute copy
		total = owner.copyList.size();
		int current = 0;
		int currentIndex = 0;
		for (String from : owner.copyList) {
			if (owner.isCancelled()) {
				break;
			}
			// 根据当前文件原始目录/文件夹名，构造出需要被复制到的目标文件目录/文件夹名
			dstName = StringUtil.replaceFirst(from, owner.sourceDir, owner.targetDir);
			// 获得已经改名后的路径
			wholePath = owner.applyRenames(dstName);
			// Directory entries go to copyDir with the target directory; files go to copyFile with
			// their original source path.
			if (wholePath.endsWith(File.separator)) {
				errorCode = CloudApi.copyDir(wholePath, owner.targetDir);
			} else {
				errorCode = CloudApi.copyFile(from, wholePath);
			}
			// current counts the entries whose copy returned non-zero, and it travels as the obj
			// of 22607.
			if (errorCode != 0) {
				current++;
			}

			// Progress is the share of entries done; 3 of 4 gives 75. The max keeps it from
			// falling below 2: with 200 entries, the first gives 0 and the value stays at 2.
			owner.progress = Math.max(owner.progress, ++currentIndex * 100 / total);
			owner.handler.obtainMessage(22604, owner.progress, owner.taskId, from)
					.sendToTarget();
		}

		if (owner.isCancelled()) {
			owner.handler.obtainMessage(22608, -1, owner.taskId).sendToTarget();
			return;
		}

		// 执行操作结果检测，向主线程消息结束提示
		if (errorCode == 0) {
			errorCode = 100003;
		}

		owner.handler.obtainMessage(22607, errorCode, owner.taskId, current)
				.sendToTarget();
		owner.handler.obtainMessage(20092, -1, owner.taskId).sendToTarget();
	}
}
