/*
 * Shows the error image for a failed load only if the activity is still on the position that
 * failed, so a late failure doesn't cover the picture the user moved to.
 */
package com.qihoo.explorer.cloud;

import android.widget.ImageView;

final class ImageShowTask
  implements Runnable
{
  final ImageLoadCallback callback;
  private final int position;

  ImageShowTask(ImageLoadCallback callback, int position)
  {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public final void run()
  {
    if (this.callback.activity.position == this.position)
    {
      ((ImageView)this.callback.activity.gallery.getSelectedView()).setImageBitmap(this.callback.activity.errorBitmap);
      this.callback.activity.setProgressVisible(8);
      // 0 is View.VISIBLE, so the retry view is shown.
      this.callback.activity.retryView.setVisibility(0);
    }
  }
}
