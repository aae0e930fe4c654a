/*
 * Supplies a gallery with one scalable image view per image path. Each view is built on demand
 * from a bitmap looked up by path, or from the activity's default bitmap when none comes back.
 * Every call also updates the activity's progress bar and state, so the adapter and
 * BrowseImageActivity work as one unit.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qihoo.explorer.view.ScalableImageView;

import java.util.List;

final class BrowseImageAdapter extends BaseAdapter {
    Context context;
    List<String> data = null;
    final BrowseImageActivity activity;

    public BrowseImageAdapter(BrowseImageActivity activity, Context context, List<String> data) {
        this.activity = activity;
        this.data = data;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.data == null ? 0 : this.data.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position rather than the path, so callers get only the index.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Bitmap screenBitmap = BrowseImageActivity.getBitmap((String) data.get(position));
        // A new view is built on every call, sized to the activity's screen dimensions.
        ScalableImageView imageView = new ScalableImageView(activity, activity.screenSize.width, activity.screenSize.height);

        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        if (screenBitmap == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(activity.defaultBitmap);
        } else {
            imageView.setImageBitmap(screenBitmap);
            // 8 is View.GONE, so the progress bar hides only once a real bitmap is shown.
            activity.setProgressVisibility(8);
        }
        activity.refreshState();
        return imageView;
    }
}
