/*
 * Posted by DownloadTransferListener 100 ms after a download reaches 100 percent; it reaches the
 * download list through that listener and calls its moveToFinished with the local and remote
 * names.
 */
package com.qihoo.explorer.cloud;

final class DelayedMarkFinishedTask implements Runnable {
    final DownloadTransferListener outer;
    private final String localName;
    private final String remoteName;

    DelayedMarkFinishedTask(DownloadTransferListener outer, String localName, String remoteName) {
        this.outer = outer;
        this.localName = localName;
        this.remoteName = remoteName;
    }

    @Override
    public final void run() {
        this.outer.activity.moveToFinished(this.localName, this.remoteName);
    }
}
