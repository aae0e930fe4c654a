/*
 * Reloads the album screen with whatever album its currentAlbum field holds at the moment this
 * runs, not when the task was created.
 */
package com.qihoo.explorer;

final class AlbumRefreshTask implements Runnable {
    final AlbumActivity activity;

    AlbumRefreshTask(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AlbumActivity.refreshAlbum(activity, activity.currentAlbum);
    }
}
