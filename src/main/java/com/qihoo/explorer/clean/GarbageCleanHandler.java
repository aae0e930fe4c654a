/*
 * Applies worker results to the garbage fragment's UI. Message 1 marks completion: every selected
 * group is deselected and emptied, the view is rebuilt, a toast is shown and the progress dialog
 * is closed. Message 2 carries a path in obj and advances the dialog with it.
 */
package com.qihoo.explorer.clean;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

final class GarbageCleanHandler extends Handler {

    final CleanGarbageFragment fragment;
    
    GarbageCleanHandler(CleanGarbageFragment cleangarbagefragment) {
        fragment = cleangarbagefragment;
    }
    
    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1: {
            for (final GarbageGroup group : fragment.adapter.getItems()) {
                if (group.isSelected()) {
                    // Deselecting before clearing leaves the emptied group unmarked when
                    // updateView redraws it.
                    group.setSelected(false);
                    group.clear();
                }
            }
            fragment.updateView();
            AndroidUtils.showToast(fragment.activity, R.string.toast_clean_completed);
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            break;
        }
        case 2: {
            String path = String.valueOf(message.obj);
            // Empty text is skipped, so the dialog advances only when a path is present.
            if (!TextUtils.isEmpty(path)) {
                fragment.progressDialog.advance(path);
            }
            break;
        }
        default:
            break;
        }
    }

}
