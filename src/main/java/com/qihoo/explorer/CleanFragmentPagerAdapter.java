/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager, so page N is simply element N
 * of the list; the activity puts the garbage page at 0 and the big-file page at 1, and the page
 * listener maps those indices back to tabs.
 */
package com.qihoo.explorer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CleanFragmentPagerAdapter extends FragmentPagerAdapter {

    final FileCleanActivity activity;

    private ArrayList<Fragment> fragments;
    
    public CleanFragmentPagerAdapter(FileCleanActivity activity, ArrayList fragments) {
        super(activity.getSupportFragmentManager()); 
        this.activity = activity;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    
    /**
	 * Return a Fragment associated with a position.
	 */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

}
