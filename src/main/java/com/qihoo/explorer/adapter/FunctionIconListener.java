/*
 * Receives an icon when the loader finishes and puts it on the list row whose icon view still
 * carries the tag given at construction.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback2;

final class FunctionIconListener implements DrawableCallback2 {
    final FunctionListAdapter owner;
    private final String tag;

    FunctionIconListener(FunctionListAdapter owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onDrawableLoaded(Drawable iconDrawable) {
        // A recycled row now tagged for another app is not found, so the icon is dropped; a null
        // drawable is ignored too.
        ImageView icon = (ImageView) this.owner.listView.findViewWithTag(this.tag);
        if (icon != null && iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        }
    }
}
