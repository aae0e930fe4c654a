/*
 * Runs on the loader handler's Looper and dispatches by message kind: MSG_CALLBACK unpacks a
 * LoadResult2 for a LoadCallback, MSG_DRAWABLE unpacks an ImageMessage for a DrawableCallback2,
 * and other kinds are ignored.
 */
package com.qihoo.explorer.imageloader;

import android.os.Handler;
import android.os.Message;

final class ImageHandler extends Handler {
	
    final AsyncImageLoader owner;

    ImageHandler(AsyncImageLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
	        case AsyncImageLoader.MSG_CALLBACK:
	            LoadResult2 result = (LoadResult2) msg.obj;
	            result.callback.onLoaded(result.drawable, result.url);
	            return;
	        case AsyncImageLoader.MSG_DRAWABLE:
                ImageMessage imageMessage = (ImageMessage)msg.obj;
                imageMessage.callback.onDrawableLoaded(imageMessage.drawable);
            default:
        }
    }
}
