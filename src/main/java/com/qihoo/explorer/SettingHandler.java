/*
 * Updates the settings screen from its size tasks' messages and from relayed task events. Codes 1
 * and 3 carry a byte count as a Long in obj and write it, formatted to one decimal digit, into the
 * cache-size or the recycle-bin text. Codes 20821 and 20901 go to the activity's completion
 * handlers.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils;

final class SettingHandler extends Handler {
    final SettingActivity activity;

    SettingHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                long size = ((Long) message.obj).longValue();
                // If the text view does not exist yet, the size is dropped rather than kept for
                // later.
                if (activity.cacheSizeText != null) {
                    String s = FileUtils.formatSizeWithDigits(size, 1);
                    if ("0.0B".equals(s)) {
                        activity.cacheSizeText.setText("");
                    } else {
                        activity.cacheSizeText.setText(s);
                    }
                }
                break;
            }
            case 3: {
                long recycleBinSize = ((Long) message.obj).longValue();
                if (activity.recycleBinSizeText != null) {
                    String sizeText = FileUtils.formatSizeWithDigits(recycleBinSize, 1);
                    if ("0.0B".equals(sizeText)) {
                        activity.recycleBinSizeText.setText("");
                    } else {
                        activity.recycleBinSizeText.setText(sizeText);
                    }
                }
                break;
            }
            // Codes relayed by SettingMessageRelay keep their original what values: 20821 is the
            // recycle bin emptied, 20901 the cache cleared.
            case 20821:
                activity.onRecycleEmptied(message);
                break;
            case 20901:
                activity.onCacheCleaned(message);
                break;
            case 21081:
                // Same handling as in AlbumHandler.
                AppUtils.showTaskCompleted();
                break;
            default:
                // Other codes, including any relayed task message without a case here, are
                // ignored.
                break;
        }
    }
}
