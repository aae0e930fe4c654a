/*
 * Runs when CacheDeleteTask posts message 1. It removes the selected entries from the activity's
 * static cache list, rebinds the adapter, switches the clean button to a "no garbage" look when
 * nothing is left, and dismisses the progress dialog. Other message codes are ignored.
 */
package com.qihoo.explorer.clean;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

final class CacheCleanHandler extends Handler {

    final CleanDetailCacheActivity activity;
    
    CacheCleanHandler(CleanDetailCacheActivity cleandetailcacheactivity) {
        activity = cleandetailcacheactivity;
    }
    
    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1: {
            // The loop runs backwards so each removal leaves earlier indices valid; for example,
            // [A*, B, C*] removes index 2 and then index 0, leaving [B].
            for (int i = CleanDetailCacheActivity.cacheItems.size() - 1; i >= 0; --i) {
                if (CleanDetailCacheActivity.cacheItems.get(i).selected) {
                    CleanDetailCacheActivity.cacheItems.remove(i);
                }
            }
            AndroidUtils.showToast(activity, R.string.toast_clean_completed);
            activity.adapter.setItems(CleanDetailCacheActivity.cacheItems);            
            activity.adapter.notifyDataSetChanged();
            if (CleanDetailCacheActivity.cacheItems.isEmpty()) {
                activity.selectAllButton.setVisibility(View.GONE);
                activity.cleanButton.setBackgroundResource(R.drawable.search_input);
                activity.cleanButton.setTextColor(activity.getResources().getColor(R.color.dark8));
                activity.cleanButton.setText(R.string.btn_no_garbage);
                // With the click listener cleared, the button no longer reacts once the list is
                // empty.
                activity.cleanButton.setOnClickListener(null);
            }
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            break;
        }
        default:
            break;
        }
    }

}
