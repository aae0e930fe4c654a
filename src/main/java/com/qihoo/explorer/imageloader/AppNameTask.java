/*
 * Queued lookup for one package name at one list position. run does nothing once the thread is
 * interrupted or the pool is shut down. While the loader is paused it waits on the loader's lock.
 * After wakeUp it delivers only when everything is loading or when its position lies in the
 * visible range.
 */
package com.qihoo.explorer.imageloader;

final class AppNameTask implements Runnable {
    private final int index;
    private final AppNameCallback listener;
    private final String name;
    final AppNameLoader loader;

    AppNameTask(AppNameLoader loader, String name, AppNameCallback listener, int pos) {
        this.loader = loader;
        this.name = name;
        this.listener = listener;
        this.index = pos;
    }

    @Override
    public final void run() {
        if (!Thread.currentThread().isInterrupted() && !this.loader.executor.isShutdown()) {
            synchronized (this.loader.lock) {
                if (!this.loader.running) {
                    try {
                        // A single wait with no loop; if it is interrupted, the stack trace is
                        // printed and the running check below decides whether to deliver.
                        this.loader.lock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (this.loader.running && this.loader.loadAll) {
                this.loader.deliverName(this.name, this.listener);
            }
            else if (this.loader.running && this.index <= this.loader.visibleEnd && this.index >= this.loader.visibleStart) {
                this.loader.deliverName(this.name, this.listener);
            }
        }
    }
}
