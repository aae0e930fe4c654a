/*
 * Delivers finished thumbnails to their listeners on the thread whose Looper this handler is bound
 * to. The constructor calls the no-argument Handler constructor implicitly, so that thread is the
 * one that constructed the ThumbnailLoader.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class LoadHandler extends Handler {
    
    final ThumbnailLoader loader;
    
    LoadHandler(ThumbnailLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case ThumbnailLoader.MSG_PREPARE:
            LoadResultMessage resultMsg = (LoadResultMessage) msg.obj;
            LoadCallbackHolder holder = resultMsg.callback;
            Drawable drawable = resultMsg.drawable;
            int position = resultMsg.position;
            break;
        case ThumbnailLoader.MSG_DONE:
            LoadResult result = (LoadResult) msg.obj;
            // The listener therefore runs on the handler's thread, not on the pool thread that
            // built the drawable.
            result.listener.onImageLoaded(result.drawable, result.path);
            break;
        default:
            break;
        }
    }

}
