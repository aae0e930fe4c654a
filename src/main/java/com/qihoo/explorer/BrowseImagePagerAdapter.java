/*
 * Gallery adapter that builds a zoomable full-size view for each position from the activity's
 * bitmap cache. It shows the loading placeholder while a bitmap is not cached yet. Each call also
 * asks the activity to recycle its distant bitmaps.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qihoo.explorer.view.ZoomImageView;

import java.util.List;

final class BrowseImagePagerAdapter extends BaseAdapter {
	
	final BrowseImageActivity activity;
	
	List<String> items = null;
	Context context;

	public BrowseImagePagerAdapter(BrowseImageActivity activity, Context context, List items) {
		this.activity = activity;
		this.items = items;
		this.context = context;
	}
	
	@Override
	public final int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Item and id are just the position; getView looks up the path in items.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * 实现ImageView的对象显示
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		Bitmap bitmap = BrowseImageActivity.getCachedBitmap(items.get(position));
		
		// convertView is never reused, so every call creates a new view.
		ZoomImageView imageZoom = new ZoomImageView(this.activity, this.activity.screenInfo.position, this.activity.screenInfo.offset);
		imageZoom.setLayoutParams(new Gallery.LayoutParams(-1, -1));
		
		if (bitmap == null) {
			imageZoom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageZoom.setImageBitmap(this.activity.loadingBitmap);
		} else {
			imageZoom.setImageBitmap(bitmap);
			// Passes 8 to updateProgress, as the other code here does once an image is on screen.
			this.activity.updateProgress(8);
		}
		this.activity.recycleDistantBitmaps();
		return imageZoom;
	}
	
}
