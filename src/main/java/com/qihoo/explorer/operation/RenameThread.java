/*
 * Background worker that applies one rename to the in-memory lists, the two scan databases and the
 * image caches. run chooses the folder or the file branch by whether the target is now a
 * directory, then resets both database versions, notifies listeners, evicts the source's image
 * folder if there is one, and refreshes the storage paths and the media broadcast.
 */
package com.qihoo.explorer.operation;

import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class RenameThread extends Thread
{
	final FileRenameHelper owner;
    private final String targetPath;
    private final String sourcePath;

    /**
     * Arguments arrive as target then source, matching the call in FileRenameHelper.renameFile.
     */
    RenameThread(final FileRenameHelper fileRenameHelper, String targetPath, String sourcePath)
    {
		super();

		this.owner = fileRenameHelper;
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
    }

    @Override
    public final void run()
    {
        List<String> updateList = new ArrayList<String>();

        // For a folder, the children are updated first, then all rows under the old folder path
        // are dropped from both databases.
        if (new File(this.targetPath).isDirectory()) {
			this.owner.moveDirectory(this.sourcePath,targetPath);
        
			this.owner.fileManager.deleteByAlbumPath(this.sourcePath);            
			this.owner.scanManager.deletePath(this.sourcePath);
		}
        else
		{
			this.owner.updateEntry(this.sourcePath, this.targetPath);            
			FileRenameHelper.updateMediaIndex(sourcePath, targetPath);            

			// Database rows for the old path are deleted only when it was visible, the same gate
			// updateEntry uses.
			if (this.owner.isVisiblePath(this.sourcePath)) {
				this.owner.fileManager.deleteByPath(this.sourcePath);
            	this.owner.scanManager.deleteByPath(this.sourcePath);
			}
        }

		this.owner.fileManager.defaultDbVersion();
		this.owner.fileManager.notifyChanged();
		this.owner.scanManager.defaultDbVersion();

        // updateList holds at most this one folder; FileUtils.isImageFile decides here, not the
        // helper's own image check.
        if (FileUtils.isImageFile(this.sourcePath)) {
            String mediaPath = FileUtils.getParentDirectory(this.sourcePath);
            if (!updateList.contains(mediaPath)) {
                updateList.add(mediaPath);
            }
        }

        MediaFileUtils.clearImageCache();
        for (String mediaPath : updateList) {
            MediaFileUtils.evictCache(mediaPath);
        }
        
        BrowseBaseFragment.refreshStoragePaths();
        MediaFileUtils.sendRefreshBroadcast();
    }

}
