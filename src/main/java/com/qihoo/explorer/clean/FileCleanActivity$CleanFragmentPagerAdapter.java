/*
 * Feeds the pager a fixed list of fragments supplied by FileCleanActivity. Page positions are list
 * indexes: garbage is 0 and big files 1, as initFragments builds the list.
 */
package com.qihoo.explorer.clean;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FileCleanActivity$CleanFragmentPagerAdapter extends FragmentPagerAdapter {
	
	final FileCleanActivity activity;
	private ArrayList<Fragment> fragments;

	public FileCleanActivity$CleanFragmentPagerAdapter(FileCleanActivity activity, ArrayList fragments){
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Delegates to the base class, which reports every fragment's position as unchanged.
		return super.getItemPosition(object);
	}

}
