/*
 * Thumbnail callback for APK rows. When a drawable arrives, it finds the ImageView in the category
 * list tagged with exactly savePath, as bindApkItem sets it, and shows the drawable. A missing
 * activity, fragment, list or matching view, or a null drawable, skips the update.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;

final class IconCallback implements DrawableCallback {

    final CategoryListAdapter adapter;

    IconCallback(CategoryListAdapter categoryListAdapter) {
        adapter = categoryListAdapter;
    }

    @Override
    public void onImageLoaded(Drawable draw, String savePath) {
        if (adapter.activity != null && adapter.activity.categoryFragment != null && adapter.activity.categoryFragment.listView != null) {
            ImageView iconImageView = (ImageView) adapter.activity.categoryFragment.listView.findViewWithTag(savePath);
            if (iconImageView != null && null != draw) {
                iconImageView.setImageDrawable(draw);
            }
        }
    }
}
