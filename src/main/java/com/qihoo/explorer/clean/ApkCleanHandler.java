/*
 * Runs when ApkDeleteTask reports success with message 1. It prunes the selected entries from the
 * activity's static APK list, refreshes the adapter, switches the clean button to a "no garbage"
 * look when nothing is left, and closes the progress dialog. Other message codes are ignored.
 */
package com.qihoo.explorer.clean;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

final class ApkCleanHandler extends Handler {

    final CleanDetailApkActivity activity;
    
    ApkCleanHandler(CleanDetailApkActivity cleandetailapkactivity) {
        activity = cleandetailapkactivity;
    }
    
    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1: {
            // The loop walks backwards, so removing an entry never shifts an index not yet
            // visited; for example, [A*, B, C*] drops index 2 and then index 0, leaving [B].
            for (int i = CleanDetailApkActivity.apkItems.size() - 1; i >= 0; --i) {
                if (CleanDetailApkActivity.apkItems.get(i).selected) {
                    CleanDetailApkActivity.apkItems.remove(i);
                }
            }
            AndroidUtils.showToast(activity, R.string.toast_clean_completed);
            activity.adapter.setItems(CleanDetailApkActivity.apkItems);            
            activity.adapter.notifyDataSetChanged();
            if (CleanDetailApkActivity.apkItems.isEmpty()) {
                activity.selectAllButton.setVisibility(View.GONE);
                activity.cleanButton.setBackgroundResource(R.drawable.search_input);
                activity.cleanButton.setTextColor(activity.getResources().getColor(R.color.dark8));
                activity.cleanButton.setText(R.string.btn_no_garbage);
                // With the listener removed, taps on the emptied button do nothing.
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
