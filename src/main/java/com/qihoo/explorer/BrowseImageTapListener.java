/*
 * Shows the extra buttons only when the tapped page is the one the pager currently displays; taps
 * reported for other pages are ignored.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.touchgallery.widget.PageScrollStateListener;

final class BrowseImageTapListener implements PageScrollStateListener {
    final BrowseImageActivity activity;

    BrowseImageTapListener(BrowseImageActivity activity){
        this.activity = activity;
    }
    @Override
    public final void onTap(int page) {
        if (page == activity.galleryPager.getCurrentItem()) {
            activity.showExtraButtons = true;
            activity.updateButtonState();
        }
    }
}
