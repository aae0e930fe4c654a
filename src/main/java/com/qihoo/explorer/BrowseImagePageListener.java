/*
 * Reacts to a page change in the image gallery. On the first load it only toggles the bars. After
 * that it hides the extra buttons, records the new position and updates the file name and the "n
 * of total" header. It then removes the activity's filePath from the image category's checked
 * paths and clears its cached entry in DateUtils.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.touchgallery.widget.PageChangeListener;
import com.qihoo.explorer.util.DateUtils;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

final class BrowseImagePageListener implements PageChangeListener {
    final BrowseImageActivity activity;

    BrowseImagePageListener(BrowseImageActivity activity){
        this.activity = activity;
    }
    @Override
    public final void onPageSelected(int currentPage) {
        if (activity.firstLoad) {
            activity.toggleBars();
        } else {
            activity.showExtraButtons = false;
            activity.updateButtonState();
            activity.currentPosition = currentPage;
            // The name comes from originalImages when that list has entries, otherwise from
            // imageList at the same position.
            if (!activity.originalImages.isEmpty()) {
                activity.fileNameView.setText(new File(activity.originalImages.get(activity.currentPosition)).getName());
            } else {
                activity.fileNameView.setText(FileUtils.getFileName(activity.imageList
                        .get(activity.currentPosition)));
            }
            // The position is zero-based, so page 0 of 5 images shows as 1 of 5.
            activity.folderInfoView.setText(activity.getString(R.string.show_item_title,
                    activity.currentPosition + 1, activity.imageList.size()));
            System.gc();

            if(BrowseCategoryFragment.categoryCheckedPaths.containsKey(FileCategory2.IMAGE) && activity.currentPosition < activity.imageList.size()){
                BrowseCategoryFragment.categoryCheckedPaths.get(FileCategory2.IMAGE).remove(activity.filePath);
            }

            DateUtils.clearCachedFile(activity.filePath);
        }
    }
}
