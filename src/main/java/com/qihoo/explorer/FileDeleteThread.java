/*
 * Background thread that deletes one image path and reports the result to the activity's handler.
 * It sends 1001 on failure and 1002 with the path on success. It then sends 1003 once a new
 * current image is chosen. With showDeviceFlag set, the file goes into its volume's recycle bin
 * instead of being deleted. A path that no longer exists sends nothing.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.database.RecycleHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.MediaIndexer;

import java.io.File;

final class FileDeleteThread extends Thread {
	
	final BrowseImageActivity activity;
	
	private final String path;
	
	FileDeleteThread(BrowseImageActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public final void run() {
		boolean reported = false;
		try {
			boolean deleted = true;
			File file = new File(this.path);
			if (file.exists()) {
				if (BrowseBaseFragment.showDeviceFlag) {
					String volRoot = SdCardUtils.findVolumeRoot(file.getAbsolutePath());
					if (com.qihoo.explorer.util.RecycleHelper.moveIntoBin(volRoot, file, 0)) {
						// 更新回收站显示
						RecycleHelper.getInstance().flushModels();
					} else {
						deleted = false;
					}
				} else {
					deleted = FileUtils.deleteFile(file);
				}
				if (!deleted) {
					this.activity.handler.sendEmptyMessage(1001);
				} else {
					// Assumes the deleted file is the one at currentPosition, because the entry is
					// removed by index rather than by path.
					this.activity.imagePaths.remove(this.activity.currentPosition);
					this.activity.handler.obtainMessage(1002, this.path).sendToTarget();
					reported = true;
					this.activity.thumbnailLoader.removeFromCache(this.path);
					MediaIndexer.deleteIndex(this.path, 0);
					MediaIndexer.deleteIndex(this.path, 3);
					if (this.activity.imagePaths.isEmpty()) {
						this.activity.recycleDistantBitmaps();
					} else {
						BrowseImageActivity.bitmapCache.remove(this.path);
						// Deleting the last of five images leaves currentPosition 4 past size-1 =
						// 3, so it steps back to 3. Otherwise the next image slides into the same
						// index.
						if (this.activity.currentPosition > this.activity.imagePaths.size() - 1) {
							this.activity.currentPosition = this.activity.currentPosition - 1;
						}
						this.activity.initialFileName = this.activity.imagePaths.get(this.activity.currentPosition);
						this.activity.handler.sendEmptyMessage(1003);
					}				
				}
			}
		} catch (Exception e) {
			// Any failure before the delete was reported is logged and reported to the handler
			// with 1001.
			e.printStackTrace();
			// reported keeps a failure after the 1002 message from also sending 1001.
			if (!reported) {
				this.activity.handler.sendEmptyMessage(1001);
			}
		}
	}
}
