/*
 * Holds the state of a cloud copy of several paths into targetDir and runs it on a
 * CloudCopyThread. The worker calls collectFiles and recordRename to turn the pending paths into a
 * flat copyList. For each target path that is already taken, it records a unique replacement in
 * renamedDirs and renamedPaths. applyRenames then rewrites each destination through those records
 * before the copy call.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.model.CloudNodeList;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CloudCopyTask extends FileBaseTask {

	public final static String taskTag = "CloudCopyTask";

	String targetDir = null;
	String sourceDir = null;
	/**
	 * This is a copy of the caller's list, so later changes to that list do not reach the task.
	 */
	List<String> pendingPaths = null;
	//需要重命名的原路径
	List<String> renamedDirs = null;
	//待复制的路径
	List<String> copyList = null;
	//键-原路径,值-重命名之后的路径
	HashMap<String,String> renamedPaths = null;


	public CloudCopyTask(List<String> fromList, String to, String from) {
		targetDir = to;
		sourceDir = from;
		pendingPaths = new ArrayList<String>(fromList);
		renamedPaths = new HashMap<String,String>();
		renamedDirs = new ArrayList<String>();
		copyList = new ArrayList<String>();
		taskName = QihooApplication.getAppContext().getString(R.string.task_name_copy, targetDir);
	}

	/**
	 * Lists currentDir from the cloud and adds its entries to copyList. A null listing or a
	 * non-zero errno adds nothing, not even the directory itself. An empty directory is added as
	 * one entry so that it is copied as a directory. In a non-empty directory, type 0 children are
	 * added by name and every other child is walked recursively, so nested directories are added
	 * only when they are empty.
	 */
	void collectFiles(String currentDir) {
		CloudNodeList nodeList = CloudApi.listNodes(currentDir);
		if (nodeList == null || nodeList.errno != 0) {
			return;
		}
		if (nodeList.data.nodeList == null || nodeList.data.nodeList.isEmpty()) {
			recordRename(currentDir);
			copyList.add(currentDir);
			return;
		}
		recordRename(currentDir);
		for (YunFile child : nodeList.data.nodeList) {
			if (child.type == 0) {
				copyList.add(child.name);
			} else {
				collectFiles(child.name);
			}
		}
	}

	/**
	 * Builds the destination as targetDir plus the entry's name, keeping the trailing separator
	 * for directories. For example, targetDir "/t/" and directory name "b" give "/t/b/". That path
	 * is then passed to FileUtils2.getUniqueName.
	 */
	final void recordRename(String original) {
		boolean isDir = original.endsWith(File.separator);
		// 根据原文件/文件夹名，获得现在的名字
		String name = isDir ? FileUtils.getParentName(original) : FileUtils.getFileName(original);
		// 接下来构造新的文件/文件夹的路径
		String pending = new StringBuilder(String.valueOf(targetDir)).append(name).append(isDir ? File.separator : "").toString();
		// 构造改名后的新的路径
		String unused = FileUtils2.getUniqueName(pending);
		// Only real renames are stored, so renamedPaths stays empty when nothing clashes and
		// applyRenames can return at once.
		if (!pending.equals(unused)) {
			renamedDirs.add(pending);
			renamedPaths.put(pending, unused);
		}
	}

	/**
	 * Checks the recorded paths in insertion order. The first prefix that matches is handed,
	 * together with its replacement, to StringUtil.replaceFirst; the break means at most one
	 * prefix is rewritten.
	 */
	String applyRenames(String source) {
		if (renamedPaths.isEmpty()) {
			return source;
		}
		String result = source;
		for (String originalPath : renamedDirs) {
			if (result.startsWith(originalPath)) {
				result = StringUtil.replaceFirst(result, originalPath, renamedPaths
						.get(originalPath));
				break;
			}
		}
		return result;
	}

	@Override
	public final void execute() {
		// With no paths or no target, no worker starts and only 20092 is posted.
		if (pendingPaths.isEmpty() || TextUtils.isEmpty(targetDir)) {
			handler.obtainMessage(20092, -1, taskId)
					.sendToTarget();
		} else {
			worker = new CloudCopyThread(this);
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
