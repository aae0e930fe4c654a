/*
 * Refreshes the album activity's view on every broadcast it receives, without reading the intent's
 * action or extras.
 */
package com.qihoo.explorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AlbumRefreshReceiver extends BroadcastReceiver {

    final AlbumActivity activity;

    AlbumRefreshReceiver(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.refreshView();
    }
}
