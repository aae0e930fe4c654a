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

/**
 * Adapter for the gallery that builds a new zoomable view on every call and uses a cached bitmap
 * when one exists.
 */
final class GalleryAdapter extends BaseAdapter
{
  final GalleryActivity activity;
  private List<String> items = new ArrayList<String>();

  public GalleryAdapter(GalleryActivity paramGalleryActivity)
  {
    this.activity = paramGalleryActivity;
  }

  /**
   * Returns null for an index outside the list rather than throwing.
   */
  private String getPathAt(int paramInt)
  {
    String str = null;
    if ((paramInt >= 0) && (paramInt < getCount()))
      str = getItems().get(paramInt);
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
  public final Object getItem(int paramInt)
  {
    Object localObject = null;
    if ((paramInt >= 0) && (paramInt < getCount()))
      localObject = this.items.get(paramInt);
    return localObject;
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ZoomImageView localZoomImageView = new ZoomImageView(this.activity, this.activity.screenInfo.position, this.activity.screenInfo.offset);
    localZoomImageView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
    GalleryActivity localGalleryActivity = this.activity;
    // The path comes from the activity's own list, not from this adapter's items.
    String str = this.activity.getPathAt(paramInt);
    Bitmap localBitmap = GalleryActivity.getCachedBitmap(str);
    // With no cached bitmap, the loading image is shown centred until the real one arrives.
    if (localBitmap == null)
    {
      localZoomImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      localZoomImageView.setImageBitmap(this.activity.loadingBitmap);
    }
    else
    {
      localZoomImageView.setImageBitmap(localBitmap);
      this.activity.setProgressVisible(8);
    }
    // Each view request also frees bitmaps far from the current position to limit memory use.
    this.activity.recycleDistantBitmaps();
    return localZoomImageView;
  }

  /**
   * The list is copied into this adapter, so later changes to the caller's list do not affect it.
   */
  public final void setItems(List<String> paramList)
  {
    this.items.clear();
    this.items.addAll(paramList);
  }
}
