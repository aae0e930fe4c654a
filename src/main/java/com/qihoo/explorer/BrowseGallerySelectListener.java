/*
 * Reacts to the gallery selecting an image. It records the new position and shows the image from
 * the shared bitmap cache, or starts loading it if it is not cached. It also loads each
 * neighbouring position that is not cached yet. Then it updates the title and the position
 * counter, refreshes the adapter, removes the path from the image category's selected set and
 * indexes the path. The first selection goes to the activity's own handler instead, so these steps
 * run only after the first load.
 */
package com.qihoo.explorer;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.view.YPGallery;

import java.io.File;

final class BrowseGallerySelectListener implements AdapterView.OnItemSelectedListener {

	final BrowseImageActivity activity;
	
	BrowseGallerySelectListener(BrowseImageActivity activity) {
		this.activity = activity;
	}
	

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (this.activity.firstLoad) {
			BrowseImageActivity.handleFirstSelection(this.activity);
			return;
		}

		// buttonsLocked is cleared here and set again only when a cached bitmap can be shown at
		// once, and each change is followed by enableButtons.
		this.activity.buttonsLocked = false;
		this.activity.enableButtons();
		
		if (this.activity.currentPosition != position) {
			//切换到另一张图片，重置进度
			this.activity.loadProgress = 0;
		}
		this.activity.currentPosition = position;
		int previous = this.activity.gallery.getPreviousPosition(this.activity.currentPosition);
		int next = this.activity.gallery.getNextPosition(this.activity.currentPosition);
		
		this.activity.initialFileName = this.activity.imagePaths.get(this.activity.currentPosition);
		// On a cache miss the progress bar restarts at 0 and a load begins; on a hit the image is
		// selected straight away.
		if (BrowseImageActivity.getCachedBitmap(this.activity.initialFileName) == null) {
			this.activity.updateProgress(0);	//show progress bar then load new image
			this.activity.loadImage(this.activity.initialFileName, this.activity.currentPosition);	// Load current image
		} else {
			//set the bitmap into view
			this.activity.gallery.setSelection(this.activity.currentPosition);
			this.activity.buttonsLocked = true;
			this.activity.enableButtons();
		}

		// A neighbour is loaded only when its position lies within the gallery's initial and last
		// positions and its path is missing from the cache.
		if (previous >= YPGallery.getInitialPosition() && BrowseImageActivity.getCachedBitmap(this.activity.imagePaths.get(previous)) == null) {	// previous
			this.activity.loadImage(this.activity.imagePaths.get(previous), previous);
		}
		if (next <= this.activity.gallery.getLastPosition() && BrowseImageActivity.getCachedBitmap(this.activity.imagePaths.get(next)) == null) {	// next
			this.activity.loadImage(this.activity.imagePaths.get(next), next);
		}
		
		// When originalImageList is not empty, the title takes the name at the same position from
		// that list rather than from imagePaths.
		if (!this.activity.originalImageList.isEmpty()) {
			//browse all，标题显示当前图片的名称
			this.activity.fileNameView.setText(new File(this.activity.originalImageList.get(this.activity.currentPosition)).getName());
		} else {
			//not browse all
			this.activity.fileNameView.setText(FileUtils.getFileName(this.activity.imagePaths.get(this.activity.currentPosition)));
		}
		// The counter is one-based, so position 4 of 10 images fills show_item_title with 5 and
		// 10.
		this.activity.folderInfoView.setText(this.activity.getString(R.string.show_item_title, (this.activity.currentPosition + 1), this.activity.imagePaths.size()));
		System.gc();
		this.activity.galleryAdapter.notifyDataSetChanged();
		
		if (BrowseCategoryFragment.selectedPathsByCategory.containsKey(FileCategory2.IMAGE) 
				&& this.activity.currentPosition < this.activity.imagePaths.size()) {
			BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.IMAGE).remove(this.activity.initialFileName);
		}
		AppUtils.indexPath(this.activity.initialFileName);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
