/*
 * Keeps the activity's tab state in step with swipes. Selecting page 0 or 1 calls switchType for
 * garbage or big files, matching the fragment order in initFragments, and other pages are ignored.
 */
package com.qihoo.explorer.clean;

import android.support.v4.view.ViewPager;

public class FileCleanActivity$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	final FileCleanActivity activity;
	public FileCleanActivity$MyOnPageChangeListener(FileCleanActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			activity.switchType(CleanType.CLEAN_GARBAGE);
			break;
		case 1:
			activity.switchType(CleanType.CLEAN_BIG_FILE);
			break;
		default:
			break;
		}
	}

}
