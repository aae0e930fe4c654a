/*
 * Jumping to a path switches the main activity to the Dir tab: the tab and the path are set in
 * static MainActivity fields first, then applyPendingPath runs on the activity.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.view.JumpListener;

final class DirPathChangeCallback implements JumpListener {
    final BrowseDirFragment fragment;

    DirPathChangeCallback(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.qihoo.explorer.view.JumpListener
    public final void onJump(String path) {
        MainActivity.currentTab = NavigationMode.Dir;
        MainActivity.pendingPath = path;
        this.fragment.activity.applyPendingPath();
    }
}
