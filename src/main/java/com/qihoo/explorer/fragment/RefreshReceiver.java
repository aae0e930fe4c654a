/*
 * On any broadcast, waits one second and then runs RefreshRunnable, which refreshes the fragment's
 * view and clears edit and select modes.
 */
package com.qihoo.explorer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

final class RefreshReceiver
extends BroadcastReceiver {
    final BrowseBaseFragment context;

    private RefreshReceiver(BrowseBaseFragment browseBaseFragment) {
        this.context = browseBaseFragment;
    }

    RefreshReceiver(BrowseBaseFragment browseBaseFragment, byte marker) {
        this(browseBaseFragment);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The new Handler binds to the Looper of the thread running onReceive.
        new Handler().postDelayed((Runnable)new RefreshRunnable(this), 1000L);
    }
}
