/*
 * Queued count for one folder path at one list position. run does nothing once the thread is
 * interrupted or the pool is shut down, and blocks on the loader's lock while the loader is
 * paused. It then counts only if the loader is running and is either loading everything or has the
 * position inside the visible range.
 */
package com.qihoo.explorer.imageloader;

final class FolderCountTask implements Runnable {
    private final boolean countDir;
    private final SizeCallback listener;
    private final int index;
    private final String path;
    final ChildCountLoader loader;

    FolderCountTask(ChildCountLoader loader, String path, boolean loadSubs, SizeCallback listener, int pos) {
        this.loader = loader;
        this.path = path;
        this.countDir = loadSubs;
        this.listener = listener;
        this.index = pos;
    }

    @Override
    public final void run() {
        if (!Thread.currentThread().isInterrupted() && !this.loader.executor.isShutdown()) {
            synchronized (this.loader.lock) {
                if (!this.loader.running) {
                    try {
                        this.loader.lock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (this.loader.running && this.loader.loadAll) {
                this.loader.deliverSize(this.path, this.countDir, this.listener);
            }
            else if (this.loader.running && this.index <= this.loader.visibleEnd && this.index >= this.loader.visibleStart) {
                this.loader.deliverSize(this.path, this.countDir, this.listener);
            }
        }
    }
}
