/*
 * Starts the image loader of the host's activity each time it runs.
 */
package com.qihoo.explorer;

final class RefreshRunnable implements Runnable {

    final BrowseHost host;

    RefreshRunnable(BrowseHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.activity.imageLoader.start();
    }
}
