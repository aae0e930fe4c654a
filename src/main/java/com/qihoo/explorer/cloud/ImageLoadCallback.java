/*
 * Receives the result of loading one gallery image. The key is removed from the activity's loading
 * set in both cases. A drawable sets the progress to 100 and is cached for its position. A null
 * result schedules an ImageShowTask 300 ms later.
 */
package com.qihoo.explorer.cloud;

import android.graphics.drawable.Drawable;

import com.qihoo.explorer.imageloader.LoadCallback;

final class ImageLoadCallback
  implements LoadCallback
{
  final GalleryActivity activity;
  private final String key;
  private final int position;

  ImageLoadCallback(GalleryActivity activity, String key, int position)
  {
    this.activity = activity;
    this.key = key;
    this.position = position;
  }

  @Override
  public final void onLoaded(Drawable drawable, String url)
  {
    this.activity.loadingPaths.remove(this.key);
    if (drawable != null)
    {
      this.activity.progressBar.setProgress(100);
      this.activity.cacheBitmap(drawable, this.position);
    }
    else
    {
      this.activity.handler.postDelayed(new ImageShowTask(this, this.position), 300L);
    }
  }
}
