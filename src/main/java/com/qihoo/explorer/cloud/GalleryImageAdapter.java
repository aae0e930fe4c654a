/*
 * Adapter feeding a Gallery for CopyOfGalleryActivity: it keeps its own list of image paths for
 * count and item lookups, while getView builds each image view from the activity's size, path
 * lookup and default image.
 */
package com.qihoo.explorer.cloud;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qihoo.explorer.view.GalleryImageView;

import java.util.ArrayList;
import java.util.List;

final class GalleryImageAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<String>();
    final CopyOfGalleryActivity activity;

    public GalleryImageAdapter(final CopyOfGalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears and then copies, so later changes to imageList do not reach the adapter.
     */
    public final void setItems(final List<String> imageList) {
        items.clear();
        items.addAll(imageList);
    }

    private List<String> getItems() {
        return items;
    }

    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    private String getPathAt(final int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    /**
     * Out-of-range positions return null; with 3 items, position 3 or -1 gives null.
     */
    public final Object getItem(final int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public final long getItemId(final int position) {
        return position;
    }

    public final View getView(final int pos, final View convertView, final ViewGroup parent) {
        // Each call builds a fresh view rather than using convertView.
        GalleryImageView idv = new GalleryImageView(activity, activity.imageSize.width, activity.imageSize.height);
        idv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // The path comes from the activity by position, not from this adapter's items list.
        Bitmap bitmap = CopyOfGalleryActivity.loadBitmap(activity.getImagePath(pos));
        if (bitmap == null) {
            // Without a bitmap, the default image is shown scaled to fit; setLoadingVisibility(8),
            // where 8 is View.GONE, runs only when a real bitmap loads.
            idv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            idv.setImageBitmap(activity.defaultImage);
        } else {
            idv.setImageBitmap(bitmap);
            activity.setLoadingVisibility(8);
        }
        activity.updateIndicator();
        return idv;
    }
}
