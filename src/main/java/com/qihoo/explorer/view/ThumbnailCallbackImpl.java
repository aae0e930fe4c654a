/*
 * Delivers a loaded thumbnail to NameConflictDialog: a non-null drawable replaces the old-file
 * icon, a null one leaves it, and the url is ignored.
 */
package com.qihoo.explorer.view;

import android.graphics.drawable.Drawable;

import com.qihoo.explorer.imageloader.LoadCallback;

final class ThumbnailCallbackImpl implements LoadCallback {

    final NameConflictDialog dialog;

    ThumbnailCallbackImpl(NameConflictDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoaded(Drawable thumbnail, String url) {
        if (null != thumbnail) {
            dialog.oldIcon.setImageDrawable(thumbnail);
        }
    }
}
