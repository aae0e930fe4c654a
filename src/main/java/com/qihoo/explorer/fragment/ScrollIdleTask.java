/*
 * Posted by CloudScrollListener 100 ms after scrolling goes idle, it reaches the cloud adapter
 * through the listener's fragment and flushes pending thumbnails.
 */
package com.qihoo.explorer.fragment;

final class ScrollIdleTask implements Runnable {
    final CloudScrollListener listener;

    ScrollIdleTask(CloudScrollListener cloudscrolllistener) {
        this.listener = cloudscrolllistener;
    }

    @Override
    public final void run() {
        this.listener.fragment.getAdapter().flushPendingThumbs();
    }
}
