/*
 * Applies a finished image load to one grid icon: it finds the view in the fragment's grid whose
 * tag is the path followed by the position, and acts only when that view still exists and the
 * drawable is non-null.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;

final class AdTagImageCallback implements DrawableCallback {
   final FileListAdapter adapter;
   private final int position;

   AdTagImageCallback(FileListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onImageLoaded(Drawable drawable, String path) {
      StringBuilder tag = (new StringBuilder(String.valueOf(path))).append(this.position);
      ImageView iconView = (ImageView)this.adapter.fragment.gridView.findViewWithTag(tag.toString());
      if(iconView != null && drawable != null) {
         // Removing the position from gridIconPaths marks that icon as loaded, and happens only
         // together with setting the image.
         this.adapter.gridIconPaths.remove(Integer.valueOf(this.position));
         iconView.setImageDrawable(drawable);
      }

   }
}
