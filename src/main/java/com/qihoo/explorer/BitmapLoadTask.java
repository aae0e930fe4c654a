package com.qihoo.explorer;

import android.graphics.Bitmap;

import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.util.UserHelper;

/** Loads the user's image in the background and hands it to the UI thread. */
final class BitmapLoadTask implements Runnable {

    /**
     * The task keeps a reference to the activity until run() has finished.
     */
    final AccountActivity activity;

    private final boolean fullSize;
    private final UserInfo info;

    BitmapLoadTask(AccountActivity activity, UserInfo info,
            boolean fullSize) {
        this.activity = activity;
        this.info = info;
        this.fullSize = fullSize;
    }

    /**
     * This runs off the UI thread. The blocking load happens here, and only the result is passed
     * to the UI thread.
     */
    @Override
    public final void run() {
        // A null info makes this throw before anything is posted, so no AvatarUpdateTask runs.
        Bitmap bitmap = UserHelper.loadAvatar(info.imgUrl, fullSize);
        // The bitmap is handed to the UI thread because views may only be changed there.
        activity.runOnUiThread(new AvatarUpdateTask(this, bitmap));
    }
}
