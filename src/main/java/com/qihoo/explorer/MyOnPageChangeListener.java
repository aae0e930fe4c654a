/*
 * Turns a ViewPager page index into a tab and hands it to FileCleanActivity.switchTab: page 0 is
 * the garbage tab, page 1 the big-file tab, and any other index is ignored; the scroll callbacks
 * do nothing.
 */
package com.qihoo.explorer;

import android.support.v4.view.ViewPager.OnPageChangeListener;

//MyOnPageChangeListener只处理切换栏目的动作
public class MyOnPageChangeListener implements OnPageChangeListener {

    final FileCleanActivity activity;

    public MyOnPageChangeListener(FileCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
            
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    	CleanTab tab;
    	switch (position) {
    	case 0:
    		tab = CleanTab.CLEAN_GARBAGE;
    		break;
    	case 1: 
    		tab = CleanTab.CLEAN_BIG_FILE;
    		break;
    	default:
    		return;
    	}

        this.activity.switchTab(tab);
    }
}
