/*
 * Path-bar callback for SelectPathDialog: a search-state change moves the dialog to the reported
 * path and reloads its list; every other callback does nothing.
 */
package com.qihoo.explorer.view;

import java.util.List;

final class PathNavigationHandler implements PathListener {

    final SelectPathDialog owner;

    PathNavigationHandler(SelectPathDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onPathSelected(String path) {
    }

    @Override
    public final void onSearchStateChanged(String path, SearchState state) {
        // refreshList decides from this path whether to show volumes or folders.
        owner.currentPath = path;
        owner.refreshList();
    }

    @Override
    public final void onSearchText(String pattern) {
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onSearchResults(String pattern, List<String> result) {
    }
}
