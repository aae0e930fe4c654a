/*
 * Runs on the UI thread, where AvatarLoader posts it, and puts the loaded avatar bitmap into the
 * given button.
 */
package com.qihoo.explorer;

import android.graphics.Bitmap;
import android.widget.ImageButton;

final class AvatarApplier implements Runnable {
    final AvatarLoader owner;
    private final Bitmap bitmap;
    private final ImageButton button;

    AvatarApplier(AvatarLoader avatarLoader, Bitmap bitmap, ImageButton button) {
        this.owner = avatarLoader;
        this.bitmap = bitmap;
        this.button = button;
    }

    @Override
    public final void run() {
        if (this.bitmap != null) {
            this.button.setImageBitmap(this.bitmap);
        } else {
            this.button.setImageResource(R.drawable.default_avatar);
        }
    }
}
