/*
 * Reacts to search-state changes reported by the path bar for the cloud view; the other
 * PathListener callbacks do nothing. The key is converted with FileUtils2.fromRemotePath. When the
 * state is Pause or that path differs from currentPath, it leaves plain selection mode, cancels
 * the list and refresh requests, resets saved scroll positions for the path, switches currentPath
 * and loads the folder without the flag used on a tap.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.view.PathListener;
import com.qihoo.explorer.view.SearchState;

import java.util.List;

final class CloudPathChangeListener implements PathListener {
    final BrowseCloudFragment fragment;

    CloudPathChangeListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override  // com.qihoo.explorer.view.PathListener
    public final void onPathSelected(String path) {
    }

    @Override  // com.qihoo.explorer.view.PathListener
    public final void onSearchResults(String key, List<String> paths) {
    }

    @Override  // com.qihoo.explorer.view.PathListener
    public final void onSearchText(String text) {
    }

    @Override  // com.qihoo.explorer.view.PathListener
    public final void onReset() {
    }

    @Override  // com.qihoo.explorer.view.PathListener
    public final void onSearchStateChanged(String key, SearchState state) {
        boolean cancelOrPause;
        String selectedPath = FileUtils2.fromRemotePath(key);
        // Only a non-Pause state for the folder already shown is skipped: e.g. Pause on the
        // current folder still reloads it, while any other state for it does nothing.
        if (state == SearchState.Pause || !selectedPath.equals(BrowseCloudFragment.currentPath)) {
            cancelOrPause = true;
        } else {
            cancelOrPause = false;
        }
        if (cancelOrPause) {
            // Selection with a pending paste is kept, so a paste target can still be chosen in the
            // new folder.
            if (BrowseCloudFragment.isSelecting() && !BrowseCloudFragment.isSelectingAndPasting()) {
                this.fragment.exitSelectMode();
            }
            // Both request ids are cancelled before currentPath changes and the new load starts.
            TaskManager.getInstance().cancelTask(this.fragment.listRequestId);
            TaskManager.getInstance().cancelTask(this.fragment.refreshRequestId);
            this.fragment.restoreScrollPosition(selectedPath, -1, -1);
            // Saved positions are keyed by tab and path, e.g. the current tab, a colon and /docs/,
            // and that entry is cleared after restoreScrollPosition is called with -1, -1.
            this.fragment.clearScrollPositions(MainActivity.currentTab + ":" + selectedPath);
            BrowseCloudFragment.currentPath = selectedPath;
            this.fragment.loadCloudFolder(selectedPath, false);
        }
    }
}
