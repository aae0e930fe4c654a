/*
 * Switches the main activity to directory browsing at a given path. It ends edit mode in the
 * category fragment, sets the static tab and pending path on MainActivity, and then asks the
 * activity to apply that path.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.callback.PathCallback;

final class DirectoryChangeListener implements PathCallback {

        final BrowseCategoryFragment fragment;

        DirectoryChangeListener(BrowseCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPath(String path) {
            this.fragment.cancelEdit();
            MainActivity.currentTab = NavigationMode.Dir;
            MainActivity.pendingPath = path;
            // Both statics are assigned before this call.
            this.fragment.activity.applyPendingPath();
        }
    }
