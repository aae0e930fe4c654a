/*
 * Hands a chosen path over to directory browsing. It releases the media receiver, sets
 * MainActivity's static tab to Dir, stores the path as pending and asks the activity to apply it;
 * the statics have to be set before applyPendingPath reads them.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.listener.PathCallback;

final class PathSelectListener
  implements PathCallback
{
  final BrowseCategoryFragment fragment;

  PathSelectListener(BrowseCategoryFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onPathSelected(String paramString)
  {
    this.fragment.unregisterMediaReceiver();
    MainActivity.currentTab = NavigationMode.Dir;
    MainActivity.pendingPath = paramString;
    this.fragment.activity.applyPendingPath();
  }
}
