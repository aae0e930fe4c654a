/*
 * Copies files and folders into one target folder on a CopyThread and reports through the handler.
 * Messages 20604 and 20603 carry the current file and the percentage, 20621 carries name clashes,
 * and 20607 or 20608 carry the end result. prepareCopy sorts the sources by permission and name
 * clash and copies only when there is no clash. runCopy copies the sources and the pending items
 * without those checks. Both paths go through copyFile, which writes into a temp file when the
 * target exists, and through setProgress, which adds to copiedBytes against the totalBytes that
 * CopyThread sets.
 */
package com.qihoo.explorer.task;

import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FileCopyTask extends FileBaseTask {

	public static final String TASK_NAME = "FileCopyTask";

	/**
	 * Target paths are built by appending names to this folder, and prepareCopy compares it to a
	 * parent path plus a separator, so it is expected to end with a separator.
	 */
	String targetDir = null;

	/**
	 * Volume root of targetDir, cut from each target path before that path is posted as the
	 * current file.
	 */
	private String targetRoot = null;

	/**
	 * Copied through copyItems, which passes each target name through FileUtils.getUniqueFileName.
	 */
	List<String> sources = null;

	/**
	 * Copied only by runCopy, straight to their own names in targetDir.
	 */
	List<String> pendingSources = null;

	/**
	 * Sources that prepareCopy found unreadable or unwritable; its size goes out as arg1 of 20607.
	 */
	List<String> failed = null;

	FileCopyHelper recorder = null;

	/**
	 * Summed by CopyThread before any copying; it is the denominator of the percentage in
	 * setProgress.
	 */
	long totalBytes;

	long copiedBytes;

	/**
	 * When true, CopyThread calls runCopy instead of prepareCopy.
	 */
	boolean useSimpleCopy = false;

	/**
	 * When true, copyDirectory copies only the files directly inside a folder and skips its
	 * subfolders.
	 */
	private boolean skipDirectories;

	/**
	 * When set, copyFile copies only files whose MimeTypes category equals this value.
	 */
	private FileCategory2 filter;

	public FileCopyTask(List<String> sources, String targetDir) {
		this(sources, targetDir, new ArrayList<String>(), false);
	}

	/**
	 * Copies only the top-level files of each folder, filtered by category.
	 */
	public FileCopyTask(List<String> sources, String targetDir,
			FileCategory2 filter) {
		this(sources, targetDir, new ArrayList<String>(), false);
		this.skipDirectories = true;
		this.filter = filter;
	}

	public FileCopyTask(List<String> sources, String targetDir,
			List<String> pending, boolean useSimpleCopy) {
		this(sources, targetDir, pending, useSimpleCopy, false, null);
	}

	public FileCopyTask(List<String> sources, String targetDir, List<String> pending,
			boolean useSimpleCopy, boolean skipDirectories, FileCategory2 filter) {
		this.targetDir = targetDir;
		this.targetRoot = SdCardUtils.findVolumeRoot(this.targetDir);
		this.useSimpleCopy = useSimpleCopy;
		this.failed = new ArrayList<String>();
		// The caller's lists are copied, so later changes to them do not reach the task.
		this.sources = new ArrayList<String>(sources);
		this.pendingSources = new ArrayList<String>(pending);
		this.recorder = new FileCopyHelper();
		this.skipDirectories = skipDirectories;
		this.filter = filter;
		taskName = QihooApplication.getAppContext().getString(
				R.string.task_name_copy, this.targetDir);
	}

	/**
	 * A path ending in a separator is treated as a folder. Cancellation is checked between items,
	 * and a failed item is not recorded anywhere.
	 */
	private void copyItems(List<String> items) {
		String targetPath = null;

		for (String source : items) {
			if (isCancelled()) {
				break;
			}

			boolean isDir = source.endsWith(File.separator);

			String basePath = isDir ? FileUtils.getParentName(source) + File.separator
					: FileUtils.getFileName(source);
			targetPath = FileUtils.getUniqueFileName(targetDir + basePath);

			if (isDir) {
				copyDirectory(source, targetPath);
			} else {
				copyFile(source, targetPath);
			}
		}
	}

	/**
	 * targetPath must end with a separator, because child names are appended to it directly. A
	 * failed file copy ends the walk with false, but a subfolder's result is ignored. A missing
	 * source gives false, while an empty or unlistable folder counts as success.
	 */
	final boolean copyDirectory(final String sourcePath, final String targetPath) {
		if (isCancelled()) {
			return false;
		}

		File source = new File(sourcePath);
		if (!source.exists()) {
			return false;
		}

		File target = new File(targetPath);
		if (!target.exists()) {
			target.mkdirs();
		}
		target.setLastModified(source.lastModified());

		File[] files = null;
		
		try {
			files = source.listFiles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (files == null || files.length == 0) {
			return true;
		}

		boolean result;

		for (File file : files) {
			if (isCancelled()) {
				return false;
			}

			String path = targetPath + file.getName();
			if (!file.isDirectory()) {
				result = copyFile(file.getAbsolutePath(), path);
				if (!result) {
					return false;
				}
			} else if (!skipDirectories) {
				copyDirectory(file.getAbsolutePath(),
						path + File.separator);
			}
		}

		return true;
	}

	/**
	 * Adds the chunk to copiedBytes and posts 20603 only when the whole percentage rises, so
	 * progress never goes down. With totalBytes 1000, reaching 9 bytes still gives 0 and posts
	 * nothing; reaching 10 gives 1 and posts it. A zero total gives 100.
	 */
	private void setProgress(int bytesCopied) {
		this.copiedBytes += bytesCopied;
		int percentage = totalBytes > 0 ? (int) (100 * copiedBytes / totalBytes)
				: 100;
		if (percentage > this.progress) {
			this.progress = percentage;
			this.handler.obtainMessage(20603, this.progress,
					taskId).sendToTarget();
		}
	}

	private void copyFiles(List<String> files) {
		String targetPath = null;

		for (String source : files) {
			if (isCancelled()) {
				break;
			}

			boolean isDir = source.endsWith(File.separator);

			String basePath = isDir ? FileUtils.getParentName(source) + File.separator
					: FileUtils.getFileName(source);
			targetPath = targetDir + basePath;

			if (isDir) {
				copyDirectory(source, targetPath);
			} else {
				copyFile(source, targetPath);
			}
		}
	}

	/**
	 * Returns true without copying when source and target are the same path or the file is outside
	 * the filter. The data is written to the target directly, or to a unique .tmp sibling when the
	 * target already exists; that temp file replaces the target only after a full write. On
	 * cancellation or an I/O failure the partial file is deleted and false is returned.
	 */
	final boolean copyFile(final String sourcePath, final String targetPath) {
		if (FileUtils.isSamePath(sourcePath, targetPath)) {
			return true;
		}

		File source = new File(sourcePath);
		// A file outside the filter is skipped, so the rest of its folder is still copied.
		if (this.filter != null && this.filter != MimeTypes.getCategory(source)) {
			return true;
		}
		if (!source.exists()) {
			return false;
		}

		// replaceFirst treats targetRoot as a regular expression. The posted path starts with a
		// separator in place of the volume root.
		this.handler.obtainMessage(
				20604,
				progress,
				taskId, 
				targetPath.replaceFirst(this.targetRoot, File.separator))
				.sendToTarget();

		final File targetDirectory = new File(targetPath).getParentFile();
		if (!targetDirectory.exists()) {
			targetDirectory.mkdirs();
		}

		// 100KB buffer
		byte[] buffer = new byte[100 * 1024];
		int count = 0;

		// make safe copy
		long lastModified = source.lastModified();

		String tmpPath = targetPath;
		if (new File(targetPath).exists()) {
			tmpPath = FileUtils.getUniqueFileName(targetPath + ".tmp");
		}

		File tmpFile = new File(tmpPath);
		try {
			tmpFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			FileInputStream in = new FileInputStream(sourcePath);
			BufferedInputStream bis = new BufferedInputStream(in);

			FileOutputStream out = new FileOutputStream(tmpPath);
			BufferedOutputStream bos = new BufferedOutputStream(out);

			try {
				while ((count = bis.read(buffer)) != -1) {
					// Checked once per buffer read, so a cancel takes effect within one 100 KB
					// chunk.
					if (isCancelled()) {
						bos.flush();
						bos.close();
						bis.close();
						out.close();

						tmpFile.delete();

						return false;
					}

					bos.write(buffer, 0, count);
					setProgress(count);
				}
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				tmpFile.delete();
				return false;
			} finally {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			tmpFile.delete();
			return false;
		}

		if (!tmpFile.exists()) {
			return false;
		}

		// Recorded before any temp file is renamed, whether or not that rename later succeeds.
		recorder.copyFile(targetPath);

		File target = new File(targetPath);

		// When a temp file was used, the old target is deleted and the temp file is then renamed
		// onto its name. 21091 is posted for image files only on this replace path.
		boolean result = !targetPath.equals(tmpPath) ? target.delete() : true;

		if (result) {
			result = !targetPath.equals(tmpPath) ? tmpFile.renameTo(target)
					: result;
			if (result && !targetPath.equals(tmpPath)
					&& FileUtils.isImageFile(targetPath)) {
				this.handler.obtainMessage(21091, -1,
						taskId, targetPath).sendToTarget();
			}
		} else {
			return false;
		}

		if (result) {
			target.setLastModified(lastModified);
			// A source that cannot be written makes its copy read-only too.
			if (!source.canWrite()) {
				target.setReadOnly();
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sources that are unreadable or unwritable go to failed, and folders get a trailing
	 * separator. The rest are split by name clash. If any clash is found, nothing is copied and
	 * the lists are posted for the receiver to decide on. Otherwise the non-clashing items are
	 * copied, and 20608 (cancelled) or 20607 (with the failed count and targetDir) is posted.
	 */
	void prepareCopy() {
		List<String> rename = new ArrayList<String>();
		List<String> unRename = new ArrayList<String>();

		List<String> fileNames = new ArrayList<String>();

		this.failed.clear();

		for (String source : this.sources) {
			File sourceFile = new File(source);
			if (sourceFile.isDirectory()) {
				source += File.separator;
			}

			if (!sourceFile.canRead() || !sourceFile.canWrite()) {
				this.failed.add(source);
				continue;
			}
			String name = sourceFile.getName();

			// A clash counts only when the source is not already inside targetDir, and either an
			// entry of that name exists there or an earlier source had the same name.
			if (!this.targetDir.equals(sourceFile.getParent() + File.separator)
					&& (new File(this.targetDir, name).exists() || fileNames
							.contains(name))) {
				rename.add(source);
			} else {
				unRename.add(source);
				fileNames.add(name);
			}
		}
		fileNames.clear();

		if (!rename.isEmpty()) {
			HashMap<String, List<String>> map = new HashMap<String, List<String>>();

			List<String> target = new ArrayList<String>();
			target.add(this.targetDir);

			map.put("target", target);
			map.put("rename", rename);
			map.put("unRename", unRename);

			// The map keys are target, rename and unRename; the rename list holds the clashing
			// sources.
			this.handler.obtainMessage(20621, -1,
					taskId, map).sendToTarget();
			this.handler.obtainMessage(20092, -1, taskId)
					.sendToTarget();
		} else {
			// 20602 is posted first when any source was skipped for permissions, and copying goes
			// on without it.
			if (this.failed.size() > 0) {
				this.handler.obtainMessage(20602, -1,
						taskId).sendToTarget();
			}

			copyItems(unRename);

			recorder.refreshBrowser();

			if (isCancelled()) {
				this.handler.obtainMessage(20608, -1,
						taskId).sendToTarget();
			} else {
				this.handler.obtainMessage(20607,
						this.failed.size(), taskId, this.targetDir)
						.sendToTarget();
			}
		}
	}

	/**
	 * Copies the sources with unique names, then the pending items under their own names. Unlike
	 * prepareCopy, it checks no permissions or clashes, and its 20607 carries -1 instead of a
	 * failed count.
	 */
	void runCopy() {
		String targetPath = null;

		if (this.sources != null && !this.sources.isEmpty()) {
			this.copyItems(this.sources);
		}

		if (this.pendingSources != null && !this.pendingSources.isEmpty()) {
			for (String source : this.pendingSources) {
				if (isCancelled()) {
					break;
				}

				boolean isDir = source.endsWith(File.separator);

				String basePath = isDir ? FileUtils.getParentName(source) + File.separator
						: FileUtils.getFileName(source);
				targetPath = targetDir + basePath;

				if (isDir) {
					copyDirectory(source, targetPath);
				} else {
					copyFile(source, targetPath);
				}
			}
		}

		recorder.refreshBrowser();

		if (isCancelled()) {
			this.handler.obtainMessage(20608, -1,
					taskId).sendToTarget();
		} else {
			this.handler.obtainMessage(20607, -1,
					taskId, this.targetDir).sendToTarget();
		}
	}

	/**
	 * An exception stops the sum and returns what was added so far, so CopyThread's space check
	 * can see a smaller total.
	 */
	final long getTotalSize() {
		long size = 0;
		try {
			for (String source : this.sources) {
				size += FileUtils.getDirectorySize(source);
			}
			for (String source : this.pendingSources) {
				size += FileUtils.getDirectorySize(source);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	@Override
	public final void execute() {
		// With nothing to copy or no target folder, it posts 20607 and 20092 without starting a
		// thread.
		if ((this.sources.isEmpty() && this.pendingSources.isEmpty())
				|| TextUtils.isEmpty(this.targetDir)) {
			this.handler.obtainMessage(20607, -1,
					taskId, this.targetDir).sendToTarget();
			this.handler.obtainMessage(20092, -1, taskId)
					.sendToTarget();
		} else {
			worker = new CopyThread(this);
			worker.start();
		}
	}

	@Override
	public final void release() {
	}

	@Override
	public final void cancel() {
		interruptWorker();
	}
}
