/*
 * Applies a loaded thumbnail to the icon view that findIconView returns for the path, position and
 * selected flag. A non-null drawable clears the pending entry through removeIconPath and is shown.
 * A null one shows gallery_load_error and leaves the entry pending.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.DrawableCallback;

final class ThumbnailImageCallback implements DrawableCallback {
   final FileListAdapter owner;
   private final int position;
   private final boolean selected;

   ThumbnailImageCallback(FileListAdapter owner, int position, boolean selected) {
      this.owner = owner;
      this.position = position;
      this.selected = selected;
   }

   @Override
   public final void onImageLoaded(Drawable drawable, String path) {
      ImageView iconView = this.owner.findIconView(path, this.position, this.selected);
      if(iconView != null) {
         if(drawable != null) {
            this.owner.removeIconPath(this.position, this.selected);
            iconView.setImageDrawable(drawable);
         } else {
            iconView.setImageResource(R.drawable.gallery_load_error);
         }
      }

   }
}
