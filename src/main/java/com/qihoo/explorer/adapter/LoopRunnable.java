/*
 * Handler task that runs one step of AlbumNavAdapter's background blink; animateBackground reposts
 * it itself.
 */
package com.qihoo.explorer.adapter;

final class LoopRunnable implements Runnable {
    final AlbumNavAdapter owner;

    LoopRunnable(AlbumNavAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public final void run() {
        this.owner.animateBackground();
    }
}
