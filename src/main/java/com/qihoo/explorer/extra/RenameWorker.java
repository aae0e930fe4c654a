/*
 * Background thread that applies one rename to the category and database state, then refreshes
 * caches. For a directory, it mirrors every contained entry and deletes the old path from both
 * tables. For a file, it moves the category and album entries and deletes the old path only if
 * that path was visible. Afterwards both tables get defaultDbVersion, and the image cache is
 * cleared. The old image album is evicted, storage paths are refreshed and a refresh broadcast is
 * sent.
 */
package com.qihoo.explorer.extra;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;

final class RenameWorker extends Thread {

	private final String origin;
	private final String src;
	final FileRenameHandler owner;

	RenameWorker(FileRenameHandler owner, String origin, String src) {
		super();
		this.owner = owner;
		this.origin = origin;
		this.src = src;
	}

	@Override
	public final void run() {
		ArrayList<String> albums = new ArrayList<String>();

		if (new File(origin).isDirectory()) {
			owner.moveDirectory(src, origin);
			owner.fileManager.deleteByPath(src);
			owner.settings.deleteByPath(src);
		} else {
			owner.renameFileEntry(src, origin);
			FileRenameHandler.moveCategoryEntry(src, origin);
			// The old path is dropped from both tables only when it would have been listed.
			if (owner.isVisibleFile(src)) {
				owner.fileManager.deleteByPath(src);
				owner.settings.deleteByPath(src);
			}
		}
		owner.fileManager.defaultDbVersion();
		owner.fileManager.notifyChanged();
		owner.settings.defaultDbVersion();

		if (FileUtils.isImageFile(src)) {
			String album = FileUtils.getParentDirectory(src);
			if (!albums.contains(album)) {
				albums.add(album);
			}
		}
		MediaFileUtils.clearImageCache();
		for (String s : albums) {
			MediaFileUtils.evictCache(s);
		}
		BrowseBaseFragment.refreshStoragePaths();
		MediaFileUtils.sendRefreshBroadcast();
	}

}
