/*
 * Supplies the gallery widget with one zoomable image view per image path. The adapter owns its
 * path list, and setItems replaces it in one step. getView gets each position's path through the
 * activity. It shows the cached bitmap if there is one, or the loading placeholder if not, and
 * then asks the activity to recycle bitmaps.
 */
package com.qihoo.explorer.cloud;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qihoo.explorer.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

final class GalleryAdapter extends BaseAdapter
{
  final GalleryActivity activity;
  private List<String> items = new ArrayList<String>();

  public GalleryAdapter(GalleryActivity activity)
  {
    this.activity = activity;
  }

  private String getPathAt(int position)
  {
    String str = null;
    // Negative or too-large positions return null instead of throwing.
    if ((position >= 0) && (position < getCount()))
      str = getItems().get(position);
    return str;
  }

  private List<String> getItems()
  {
    return this.items;
  }

  @Override
  public final int getCount()
  {
    return this.items == null ? 0 : this.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    Object item = null;
    if ((position >= 0) && (position < getCount()))
      item = this.items.get(position);
    return item;
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // A new view is built on every call and convertView is not reused, so each view starts from
    // the activity's current zoom position and offset.
    ZoomImageView imageView = new ZoomImageView(this.activity, this.activity.screenInfo.position, this.activity.screenInfo.offset);
    // -1 is MATCH_PARENT, so the image fills its gallery cell both ways.
    imageView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
    GalleryActivity galleryActivity = this.activity;
    String str = this.activity.getPathAt(position);
    Bitmap bitmap = GalleryActivity.getCachedBitmap(str);
    if (bitmap == null)
    {
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      imageView.setImageBitmap(this.activity.loadingBitmap);
    }
    else
    {
      imageView.setImageBitmap(bitmap);
      this.activity.setProgressVisible(8);
    }
    this.activity.recycleDistantBitmaps();
    return imageView;
  }

  /**
   * Clearing and refilling keeps the same list instance. No change notification is sent here.
   */
  public final void setItems(List<String> paths)
  {
    this.items.clear();
    this.items.addAll(paths);
  }
}
