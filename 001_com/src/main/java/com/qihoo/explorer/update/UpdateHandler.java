package com.qihoo.explorer.update;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    final UpdateChecker owner;

    UpdateHandler(UpdateChecker checker) {
        owner = checker;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // check failed
                if (!owner.cancelled) {
                    owner.showCheckFailedDialog();
                }
                break;
            case 2: // no update
                if (!owner.cancelled) {
                    owner.showNoUpdateDialog();
                }
                break;
            case 3: // normal update
                if (!owner.cancelled) {
                    UpdateInfo info = (UpdateInfo) msg.obj;
                    owner.showNormalUpdateDialog(info.versionName, info.downloadUrl);
                }
                break;
            case 4: // forced update
                if (!owner.cancelled) {
                    UpdateInfo info = (UpdateInfo) msg.obj;
                    owner.showForceUpdateDialog(info.versionName);
                }
                break;
            default:
                break;
        }
    }
}
