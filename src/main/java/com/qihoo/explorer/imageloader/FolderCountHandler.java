/*
 * Receives the folder counts posted by ChildCountLoader and forwards each one to its callback on
 * the handler's thread.
 */
package com.qihoo.explorer.imageloader;

import android.os.Handler;
import android.os.Message;

final class FolderCountHandler extends Handler {
    final ChildCountLoader loader;

    FolderCountHandler(ChildCountLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Matches MSG_FOLDER_SIZE in ChildCountLoader; a null payload is skipped.
            case 101:
                FolderSizeResult folderSizeResult = (FolderSizeResult) msg.obj;
                if (folderSizeResult != null) {
                    folderSizeResult.deliver();
                }
            default:
        }
    }
}
