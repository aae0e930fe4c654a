/*
 * Thumbnail callback for list rows. It finds the ImageView tagged with savePath followed by the
 * row position, the form bindListItem sets, and shows the drawable there. A view rebound to
 * another row carries a different tag, so a late result is not applied to it. Missing parts or a
 * null drawable skip the update.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;

final class IndexedIconCallback implements DrawableCallback {

    private final int position;
    final CategoryListAdapter adapter;

    IndexedIconCallback(CategoryListAdapter categoryListAdapter, int position) {
        adapter = categoryListAdapter;
        this.position = position;
    }

    @Override
    public void onImageLoaded(Drawable draw, String savePath) {
        if (adapter.activity != null && adapter.activity.categoryFragment != null && adapter.activity.categoryFragment.listView != null) {
            ImageView iconImageView = (ImageView) adapter.activity.categoryFragment.listView.findViewWithTag(savePath + position);
            if (iconImageView != null && null != draw) {
                iconImageView.setImageDrawable(draw);
            }
        }
    }
}
