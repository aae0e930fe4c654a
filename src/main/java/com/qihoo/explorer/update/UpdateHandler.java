/*
 * Turns update-check results posted as messages into dialogs on UpdateHelper, one per what code.
 * Each case is skipped once userCancelled is set, codes outside 1 to 4 are ignored, and codes 3
 * and 4 carry an UpdateInfo2 in obj.
 */
package com.qihoo.explorer.update;

import android.os.Handler;
import android.os.Message;

import com.qihoo.appupdate.UpdateInfo2;

final class UpdateHandler extends Handler {
    final UpdateHelper owner;

    /**
     * The implicit no-argument Handler constructor binds to the creating thread's Looper, so
     * messages are handled on that thread, which must have a Looper.
     */
    UpdateHandler(UpdateHelper checker) {
        owner = checker;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // check failed
                if (!owner.userCancelled) {
                    owner.showCheckFailedDialog();
                }
                break;
            case 2: // no update
                if (!owner.userCancelled) {
                    owner.showNoUpdateDialog();
                }
                break;
            case 3: // normal update
                if (!owner.userCancelled) {
                    UpdateInfo2 info = (UpdateInfo2) msg.obj;
                    owner.showNormalUpdateDialog(info.versionName, info.description);
                }
                break;
            case 4: // forced update
                if (!owner.userCancelled) {
                    UpdateInfo2 info = (UpdateInfo2) msg.obj;
                    owner.showForceUpdateDialog(info.versionName);
                }
                break;
            default:
                break;
        }
    }
}
