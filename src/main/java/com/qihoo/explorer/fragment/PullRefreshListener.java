package com.qihoo.explorer.fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

/**
 * Pull-to-refresh callback for the cloud list.
 */
final class PullRefreshListener implements OnRefreshListener {
    final BrowseCloudFragment fragment;

    PullRefreshListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override  // com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener
    public final void onRefresh() {
        // A pull lists the current folder again from the server.
        this.fragment.refresh();
    }
}
