package com.qihoo.explorer.fragment;

import com.handmark.pulltorefresh.library.d;

/**
 * Pull-to-refresh callback for the cloud list.
 */
final class PullRefreshListener implements d {
    final BrowseCloudFragment fragment;

    PullRefreshListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override  // com.handmark.pulltorefresh.library.d
    public final void a() {
        // A pull lists the current folder again from the server.
        this.fragment.refresh();
    }
}
