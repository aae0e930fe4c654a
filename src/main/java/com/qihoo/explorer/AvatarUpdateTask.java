/*
 * Sets the bitmap on the avatar view of the activity held by the owning BitmapLoadTask, or shows
 * the default avatar drawable when the bitmap is null.
 */
package com.qihoo.explorer;

import android.graphics.Bitmap;

final class AvatarUpdateTask implements Runnable {
    private final Bitmap bitmap;
    final BitmapLoadTask owner;

    AvatarUpdateTask(BitmapLoadTask owner, Bitmap b) {
        this.owner = owner;
        bitmap = b;
    }

    @Override
    public final void run() {
        if (bitmap != null) {
            owner.activity.avatarView.setImageBitmap(bitmap);
        } else {
            owner.activity.avatarView.setImageResource(R.drawable.default_avatar);
        }
    }
}
