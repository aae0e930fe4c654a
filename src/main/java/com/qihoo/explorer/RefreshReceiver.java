/*
 * Calls refreshView on the activity for any broadcast it receives, without reading the intent.
 */
package com.qihoo.explorer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {
    final AlbumActivity activity;

    RefreshReceiver(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.refreshView();
    }
}
