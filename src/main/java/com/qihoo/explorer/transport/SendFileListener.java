package com.qihoo.explorer.transport;

import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.view.PathListener;
import com.qihoo.explorer.view.SearchState;

import java.util.List;

/**
 * Path bar of the send picker: a tapped crumb opens that directory. Search is hidden on this
 * screen, so the search callbacks have nothing to do.
 */
final class SendFileListener implements PathListener {

    final SendFileActivity activity;

    SendFileListener(SendFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReset() {
        // do nothing.
    }

    @Override
    public final void onPathSelected(String path) {
        activity.currentPath = activity.navigateTo(path);
    }

    // switch to the new path when paused or when the path changed.
    @Override
    public final void onSearchStateChanged(String path, SearchState state) {
        if (SearchState.Pause == state
                || !path.equals(FileUtils.toPhoneDisplayPath(activity.currentPath))) {
            activity.currentPath = activity.navigateTo(path);
        }
    }

    @Override
    public final void onSearchResults(String search, List<String> path) {
        // do nothing.
    }

    @Override
    public final void onSearchText(String text) {
        // do nothing.
    }
}
