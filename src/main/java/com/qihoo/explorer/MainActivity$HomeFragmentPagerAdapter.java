/*
 * Feeds the home ViewPager from a fragment list that the activity builds and passes in. The page
 * count is that list's size, and each page is the fragment at the same index, so an index outside
 * the list throws from the ArrayList. Item positions keep the base class's default.
 */
package com.qihoo.explorer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainActivity$HomeFragmentPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;
    private ArrayList<Fragment> fragmentList;

    public MainActivity$HomeFragmentPagerAdapter(MainActivity activity, ArrayList list) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        fragmentList = list;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int index) {
        return fragmentList.get(index);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int index) {
        // Starts empty, so any index other than 0, 1 or 2 gets an empty title; the three cases
        // read labels from the activity's string resources.
        String title = "";
        switch (index) {
            case 0:
                title = activity.getString(R.string.tab_category);
                break;

            case 1:
                title = activity.getString(R.string.tab_dir);
                break;
            case 2:
                title = activity.getString(R.string.tab_cloud);
                break;
        }
        return title;
    }

}
