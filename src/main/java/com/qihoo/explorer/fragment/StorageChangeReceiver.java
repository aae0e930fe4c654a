/*
 * Broadcast receiver that, on any intent, first unregisters the fragment's media receiver. If a
 * category scan is active, it rescans the categories. Otherwise it posts message 1003 to the
 * fragment's handler, but only when the scanning image is invisible.
 */
package com.qihoo.explorer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

    final class StorageChangeReceiver extends BroadcastReceiver {

        final BrowseCategoryFragment fragment;

        StorageChangeReceiver(final BrowseCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            this.fragment.unregisterMediaReceiver();

            if (BrowseCategoryFragment.categoryScanActive) {
                BrowseCategoryFragment.rescanCategories(this.fragment);
            } else if (this.fragment.scanningImage.getVisibility() == View.INVISIBLE) {
                this.fragment.handler.sendEmptyMessage(1003);
            }
        }
    }
