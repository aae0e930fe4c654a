/*
 * Path handler that passes the chosen path to the fragment's copySelectedToNoCheck. On a true
 * result it hides the bottom bar (8 is View.GONE) and shows the action bar.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.PathSelectListener;

final class FilterPathListener
    implements PathSelectListener
{

    final BrowseCategoryFragment fragment;

    FilterPathListener(BrowseCategoryFragment browsecategoryfragment)
    {
        fragment = browsecategoryfragment;
    }

    @Override
    public final void onPathSelected(String s)
    {
        if(fragment.copySelectedToNoCheck(s))
        {
            fragment.bottomBar.setVisibility(8);
            fragment.showActionBar(true);
        }
    }
}
