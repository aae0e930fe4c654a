/*
 * Scrolls the current main tab's list to position, picking the view by tab and, in the category
 * tab, by category. A null view is skipped, so nothing happens when the matching view does not
 * exist.
 */
package com.qihoo.explorer.fragment;


import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.util.FileCategory2;

final class ScrollToPositionTask implements Runnable {
    private final int position;
    final BrowseBaseFragment fragment;

    ScrollToPositionTask(BrowseBaseFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (MainActivity.currentTab == NavigationMode.Category) {
            // Image category scrolls audioGridView and video category scrolls categoryGridView;
            // other categories use gridView.
            if (FileCategory2.IMAGE == BrowseCategoryFragment.currentCategory && this.fragment.audioGridView != null) {
                this.fragment.audioGridView.setSelection(this.position);
            } else if (FileCategory2.VIDEO == BrowseCategoryFragment.currentCategory && this.fragment.categoryGridView != null) {
                this.fragment.categoryGridView.setSelection(this.position);
            } else if (this.fragment.gridView != null) {
                this.fragment.gridView.setSelection(this.position);
            }
        } else if (MainActivity.currentTab == NavigationMode.Dir && this.fragment.gridView != null) {
            this.fragment.gridView.setSelection(this.position);
        } else if (MainActivity.currentTab == NavigationMode.Cloud && this.fragment.pullGridView != null) {
            // The cloud tab's pull-to-refresh wrapper is bypassed; the selection is set on its
            // inner refreshable view.
            this.fragment.pullGridView.getRefreshableView().setSelection(this.position);
        }
    }
}
