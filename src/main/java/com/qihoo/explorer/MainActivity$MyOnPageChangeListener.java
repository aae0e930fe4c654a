/*
 * Keeps the activity's tab in step with the pager by mapping each newly selected page index to a
 * navigation mode and asking the activity to select that tab.
 */
package com.qihoo.explorer;

import android.support.v4.view.ViewPager;

public class MainActivity$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    public MainActivity$MyOnPageChangeListener(MainActivity main) {
		this.activity = main;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
        // Page selections are ignored while the activity's resumed flag is false.
        if (activity.resumed) {
            // Indexes other than 0, 1 or 2 match no case and select nothing.
            switch (position) {
                case 0:
                    activity.selectTab(NavigationMode.Category);
                    break;
                case 1:
                    activity.selectTab(NavigationMode.Dir);
                    break;
                case 2:
                    activity.selectTab(NavigationMode.Cloud);
                    break;
            }
        }

	}
}
