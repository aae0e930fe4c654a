/*
 * Listener for cloud thumbnail loads that puts any non-null drawable it receives into the owning
 * property dialog's icon; a null result leaves the current icon unchanged.
 */
package com.qihoo.explorer.view;

import android.graphics.drawable.Drawable;

import com.qihoo.explorer.imageloader.DrawableCallback2;

final class ThumbnailLoadListener implements DrawableCallback2 {
  private final FilePropertyDialog dialog;

  ThumbnailLoadListener(FilePropertyDialog aDialog) {
    dialog = aDialog;
  }

  @Override
  public void onDrawableLoaded(Drawable drawable) {
    if (drawable != null) {
      dialog.iconView.setImageDrawable(drawable);
    }
  }
}
