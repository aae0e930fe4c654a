/*
 * Listener for deferred local image loads that puts any non-null drawable it receives into the
 * owning property dialog's icon; the path argument is ignored.
 */
package com.qihoo.explorer.view;

import android.graphics.drawable.Drawable;

import com.qihoo.explorer.imageloader.LoadCallback;

final class DrawableLoadListener implements LoadCallback {
  private final FilePropertyDialog dialog;

  DrawableLoadListener(FilePropertyDialog aDialog) {
    dialog = aDialog;
  }

  @Override
  public void onLoaded(Drawable drawable, String filePath) {
    if (drawable != null) {
      dialog.iconView.setImageDrawable(drawable);
    }
  }
}
