/*
 * Keeps the in-memory category lists and the selected-album set in step after a file or directory
 * is renamed, where src is the old path and origin the new one. onPathPair reads the hidden-file
 * and category-filter preferences into fields. It then starts a RenameWorker thread, which calls
 * back into moveDirectory, renameFileEntry, isVisibleFile and moveCategoryEntry. It also starts a
 * rename service with both paths. The fields are written before the thread starts, so the worker
 * sees the values read for that rename. Album selection and per-album item lists live in static
 * collections on BrowseCategoryFragment, which the UI shares.
 */
package com.qihoo.explorer.extra;

import android.content.Intent;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.PathPairListener;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.service.FileRenameService;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileTypeResolver;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.List;

public final class FileRenameHandler extends BaseFileHelper implements PathPairListener {

	// 是否显示隐藏文件，true显示，false不显示
	private boolean showHidden = false;
	// 是否勾选了分类过滤选项
	private boolean filterByCategory = false;

	/**
	 * True when the extension resolves to the image category and the path contains no "/."
	 * segment, meaning no dot-prefixed file or folder appears anywhere along it.
	 */
	private static boolean isImageFile(String path) {
		String ext = FileUtils.extractExtension(path);
		return FileTypeResolver.getCategory(ext) == FileCategory2.IMAGE
				&& !path.contains("/.");
	}

	/**
	 * Moves a renamed image between albums in the shared selection state. The old album is its
	 * parent directory, and it is touched only when it is currently selected. If the old album has
	 * no item list, it is just deselected; otherwise the matching item is removed from its list.
	 * The new album is selected if absent, and its media cache entry is evicted. Example: renaming
	 * /a/x.jpg to /b/x.jpg, when /a's list holds only x.jpg, deselects /a, empties its list and
	 * selects /b.
	 */
	static void moveCategoryEntry(String oldPath, String newPath) {
		if (isImageFile(oldPath)) {
			String oldAlbum = FileUtils.getParentDirectory(oldPath);
			if (BrowseCategoryFragment.selectedImagePaths.contains(oldAlbum)) {
				if (!BrowseCategoryFragment.fileItemsByPath.containsKey(oldAlbum)) {
					BrowseCategoryFragment.selectedImagePaths.remove(oldAlbum);
				} else {
					List<FileItem> paths = BrowseCategoryFragment.fileItemsByPath
							.get(oldAlbum);
					// When the renamed image is the last one left, the whole album is deselected and
					// its list emptied.
					if (paths.size() == 1 && paths.get(0).getFile().getAbsolutePath().equals(oldPath)) {
						BrowseCategoryFragment.selectedImagePaths
								.remove(oldAlbum);
						paths.clear();
					} else {
						// The loop breaks right after the removal, so the for-each iterator is
						// never advanced over the changed list, which would throw
						// ConcurrentModificationException.
						for (FileItem item : paths) {
							if (item.getFile().getAbsolutePath()
									.equals(oldPath)) {
								paths.remove(item);
								break;
							}
						}
					}
				}
			}
		}
		if (isImageFile(newPath)) {
			String newAlbum = FileUtils.getParentDirectory(newPath);
			if (!BrowseCategoryFragment.selectedImagePaths.contains(newAlbum)) {
				BrowseCategoryFragment.selectedImagePaths.add(newAlbum);
			}
			MediaFileUtils.evictCache(newAlbum);
		}
	}

	/**
	 * Image, audio and video files count as visible only outside dot-prefixed paths, whatever the
	 * hidden-files preference. Any other file in a dot-prefixed path is visible only when
	 * showHidden is set. Example: /sd/.cache/a.mp3 is never visible, while /sd/.cache/a.txt is
	 * visible only with showHidden true.
	 */
	final boolean isVisibleFile(String path) {
		boolean visible = false;
		FileCategory2 category = FileTypeResolver.getCategory(FileUtils
				.extractExtension(path));
		boolean folderHidden = path.contains("/.");
		if (category == FileCategory2.IMAGE
				|| category == FileCategory2.AUDIO
				|| category == FileCategory2.VIDEO) {
			visible = !folderHidden;
		} else {
			visible = showHidden || !folderHidden;
		}
		return visible;
	}

	/**
	 * Drops the path from its category's item collection and, if present, from that category's
	 * path list; a path without a category is ignored.
	 */
	private static void removeFileFromCategory(String path) {
		FileCategory mCategory = getFileCategory(path);
		if (mCategory != null) {
			mCategory.deleteFileItemByPath(path);
			List<String> filePaths = getCategoryFileList(mCategory.getCategory());
			if (filePaths != null && filePaths.contains(path)) {
				filePaths.remove(path);
			}
		}
	}

	/**
	 * Walks the directory at origin, the new location, and mirrors each file's entry through
	 * renameFileEntry, recursing into subdirectories. Each old path is built from src plus the
	 * same child name. Example: src /sd/old and origin /sd/new holding a.txt gives
	 * renameFileEntry("/sd/old/a.txt", "/sd/new/a.txt"). After the children are handled, the old
	 * directory's cache entry is evicted and the selection moves from the old key to the new one,
	 * both ending in a separator. Nothing happens when listFiles returns null.
	 */
	final void moveDirectory(String src, String origin) {
		File dest = new File(origin);
		File[] files = dest.listFiles();
		if (files != null) {
			for (File temp : files) {
				String srcTemp = src + File.separator + temp.getName();
				String desTemp = origin + File.separator + temp.getName();
				if (temp.isDirectory()) {
					moveDirectory(srcTemp, desTemp);
				} else {
					renameFileEntry(srcTemp, desTemp);
				}
			}
			MediaFileUtils.evictCache(src + File.separator);
			if (BrowseCategoryFragment.selectedImagePaths.contains(src
					+ File.separator)) {
				BrowseCategoryFragment.selectedImagePaths.remove(src
						+ File.separator);
			}
			if (!BrowseCategoryFragment.selectedImagePaths.contains(origin
					+ File.separator)) {
				BrowseCategoryFragment.selectedImagePaths.add(origin
						+ File.separator);
			}
		}
	}

	/**
	 * Registers a path with its category, the file manager and the category's path list, but only
	 * when isValidFile accepts it under the current filter setting; the contains check prevents a
	 * duplicate list entry.
	 */
	private void addFileToCategory(String path) {
		if (isValidFile(path, filterByCategory)) {
			FileCategory mCategory = getFileCategory(path);
			if (mCategory != null) {
				mCategory.addFileItems(new FileItem(path));
				fileManager.addFile(path);
				List<String> filePaths = getCategoryFileList(mCategory
						.getCategory());
				if (filePaths != null && !filePaths.contains(path)) {
					filePaths.add(path);
				}
			}
		}
	}

	/**
	 * Removes the old path from its category only if it would have been shown. It adds the new
	 * path only when the path is visible and isValidFile accepts it under the category filter.
	 * Because of the contains checks, each category path list holds at most one copy of a path.
	 */
	final void renameFileEntry(String src, String origin) {
		if (isVisibleFile(src)) {
			FileCategory mCategory = getFileCategory(src);
			if (mCategory != null) {
				mCategory.deleteFileItemByPath(src);
				List<String> filePaths = getCategoryFileList(mCategory
						.getCategory());
				if (filePaths != null && filePaths.contains(src)) {
					filePaths.remove(src);
				}
			}
		}
		if (isVisibleFile(origin)
				&& isValidFile(origin, filterByCategory)) {
			FileCategory mCategory = getFileCategory(origin);
			if (mCategory != null) {
				mCategory.addFileItems(new FileItem(origin));
				fileManager.addFile(origin);
				List<String> filePaths = getCategoryFileList(mCategory
						.getCategory());
				if (filePaths != null && !filePaths.contains(origin)) {
					filePaths.add(origin);
				}
			}
		}
	}

	/**
	 * Does nothing when either path is null. The defaults are hidden files off and category filter
	 * on. The worker updates in-memory state on its own thread while the service runs at the same
	 * time. The service gets the old path under fileNameKey and the new path under newFileNameKey.
	 */
	@Override
	public final void onPathPair(String src, String origin) {
		if (src != null && origin != null) {
			showHidden = CommonPreferences.getInstance().getBoolean(
					"need_to_show_hidden_files", false);
			filterByCategory = CommonPreferences.getInstance().getBoolean(
					"is_checked_filter_category_option", true);

			new RenameWorker(this, origin, src).start();

			Intent intent = new Intent(QihooApplication.getAppContext(),
					FileRenameService.class);
			intent.putExtra(fileNameKey, src);
			intent.putExtra(newFileNameKey, origin);
			QihooApplication.getAppContext().startService(intent);
		}
	}

}
