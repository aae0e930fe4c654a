/*
 * Loads a user's avatar from the image URL in UserInfo, using the cache if useCache is set. It
 * then posts the bitmap to AvatarApplier on the activity's UI thread, because Android views may
 * only be changed there.
 */
package com.qihoo.explorer;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.util.UserHelper;

final class AvatarLoader implements Runnable {
    final MainActivity activity;
    private final UserInfo info;
    private final boolean useCache;
    private final ImageButton button;

    AvatarLoader(MainActivity activity, UserInfo info, boolean useCache, ImageButton button) {
        this.activity = activity;
        this.info = info;
        this.useCache = useCache;
        this.button = button;
    }

    @Override
    public final void run() {
        // info must be non-null here; the bitmap is passed on even when null.
        Bitmap bitmap = UserHelper.loadAvatar(this.info.imgUrl, this.useCache);
		activity.runOnUiThread(new AvatarApplier(this, bitmap, button));
    }
}
