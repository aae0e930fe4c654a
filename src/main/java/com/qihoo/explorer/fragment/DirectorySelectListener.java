/*
 * Jumps from the category view to the directory tab. It stores Dir as MainActivity's current tab
 * and the chosen path as its pending path, then asks the activity to apply that pending path.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.view.JumpListener;

final class DirectorySelectListener
    implements JumpListener
{
    final BrowseCategoryFragment fragment;

    DirectorySelectListener(BrowseCategoryFragment browsecategoryfragment)
    {
        fragment = browsecategoryfragment;
    }

    @Override
    public final void onJump(String path)
    {
        MainActivity.currentTab = NavigationMode.Dir;
        MainActivity.pendingPath = path;
        fragment.activity.applyPendingPath();
    }
}
