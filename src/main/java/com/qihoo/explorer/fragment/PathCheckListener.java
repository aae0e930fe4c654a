/*
 * Path handler that passes the chosen path to the fragment's moveSelectedTo. Only when that
 * returns true does it hide the bottom bar (8 is View.GONE) and show the action bar.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.PathSelectListener;

final class PathCheckListener
    implements PathSelectListener
{
    final BrowseCategoryFragment fragment;

    PathCheckListener(BrowseCategoryFragment browsecategoryfragment)
    {
        fragment = browsecategoryfragment;
    }

    @Override
    public final void onPathSelected(String selectedPath)
    {
        if(fragment.moveSelectedTo(selectedPath))
        {
            fragment.bottomBar.setVisibility(8);
            fragment.showActionBar(true);
        }
    }
}
