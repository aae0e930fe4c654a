package com.qihoo.explorer.fragment;

/**
 * Posted runnable that ends the pull-to-refresh state of the fragment.
 */
final class CloudRefreshTask implements Runnable {
    final BrowseCloudFragment fragment;

    CloudRefreshTask(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override
    public final void run() {
        this.fragment.completeRefresh();
    }
}
