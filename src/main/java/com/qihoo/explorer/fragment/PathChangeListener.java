/*
 * Reacts to path-bar events for BrowseDirFragment: picking a path, resetting, and search text,
 * state and results. Paste and select modes are cleared when the location changes, search results
 * prune the shared static selectedPaths list and update the select-all toggle, and a search state
 * change cancels pending loads, moves currentPath and ends the search unless it is only paused.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.view.PathListener;
import com.qihoo.explorer.view.ScanState;
import com.qihoo.explorer.view.SearchState;

import java.util.ArrayList;
import java.util.List;

final class PathChangeListener
implements PathListener {
    final BrowseDirFragment context;

    PathChangeListener(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final void onPathSelected(String path) {
        if (BrowseDirFragment.isSelectingAndPasting()) {
            this.context.resetSelectState();
        }
        if (BrowseDirFragment.isSelecting()) {
            this.context.exitSelectMode();
        }
        this.context.removeBottomPadding().setFiles(new ArrayList<FileInfo>());
        this.context.removeBottomPadding().notifyDataSetChanged();
        this.context.showActionBar(false);
    }

    @Override
    public final void onReset() {
        if (BrowseDirFragment.isSelectingAndPasting()) {
            this.context.resetSelectState();
        }
        if (BrowseDirFragment.isSelecting()) {
            this.context.exitSelectMode();
        }
        this.context.registerMediaReceiver();
    }

    @Override
    public final void onSearchResults(String keyword, List<String> list) {
        if (this.context.pathLayout.getSearchState() != SearchState.Searching) {
            return;
        }
        // Drop selections that are no longer among the results
        int index = -1 + BrowseDirFragment.selectedPaths.size();
        // Walks from the end so removing an index never shifts an entry not yet checked; e.g.
        // selected [a, b, c] with results [c] removes b at 1, then a at 0.
        while (index >= 0) {
            if (!list.contains(BrowseDirFragment.selectedPaths.get(index))) {
                BrowseDirFragment.selectedPaths.remove(index);
            }
            --index;
        }
        int selectedCount = BrowseDirFragment.selectedPaths.size();
        this.context.showSelectedCount(selectedCount);
        // The toggle offers deselect-all only when every result is selected; an empty result with
        // nothing selected also counts, and then select mode is left just below.
        if (list.size() == selectedCount) {
            this.context.showDeselectAll();
        } else {
            this.context.showSelectAll();
        }
        if (selectedCount == 0) {
            this.context.exitSelectMode();
        }
        boolean scanning = this.context.pathLayout.getScanState() == ScanState.Scanning;
        this.context.removeBottomPadding().setFilesFromPaths(list);
        this.context.removeBottomPadding().updateEmptyView(keyword, scanning);
        this.context.removeBottomPadding().notifyDataSetChanged();
        this.context.showBottomBar();
    }

    @Override
    public final void onSearchStateChanged(String path, SearchState searchState) {
        // A paused search skips the same-path check and always continues; any other state returns
        // early when currentPath and path compare equal after fromPhoneDisplayPath.
        if (searchState != SearchState.Pause) {
            if (FileUtils.fromPhoneDisplayPath(BrowseDirFragment.currentPath).equals((Object)FileUtils.fromPhoneDisplayPath(path))) {
                return;
            }
            // Paste mode survives the path change; only plain select mode is left.
            if (BrowseDirFragment.isSelecting() && !BrowseDirFragment.isSelectingAndPasting()) {
                this.context.exitSelectMode();
            }
        }
        TaskManager.getInstance().cancelTask(this.context.dirLoadToken);
        TaskManager.getInstance().cancelTask(this.context.unzipLoadToken);
        BrowseDirFragment.currentPath = path;
        this.context.clearScrollPositions(BrowseDirFragment.currentPath);
        this.context.toggleBottomBar(true);
        if (searchState != SearchState.Pause) {
            this.context.pathLayout.finishSearch();
        }
    }

    @Override
    public final void onSearchText(String keyword) {
        // Typing treats the search as scanning when updating the empty view.
        this.context.removeBottomPadding().updateEmptyView(keyword, true);
        this.context.showBottomBar();
    }
}
