/*
 * Applies a loaded image to a grid cell of the adapter's host, but only while the grid is not GONE
 * (visibility 8). The cell is found by the path followed by the position. A non-null drawable
 * clears the position from pendingIconPaths and is set, while a null one shows gallery_load_error.
 * A missing cell changes nothing.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.loader.ImageLoadListener;

final class VisibleImageCallback implements ImageLoadListener {
   final AlbumDetailAdapter adapter;
   private final int position;

   VisibleImageCallback(AlbumDetailAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onImageLoaded(Drawable drawable, String path) {
      if(this.adapter.host.gridView.getVisibility() != 8) {
         StringBuilder tag = (new StringBuilder(String.valueOf(path))).append(this.position);
         ImageView imageView = (ImageView)this.adapter.host.gridView.findViewWithTag(tag.toString());
         if(imageView != null) {
            if(drawable != null) {
               this.adapter.pendingIconPaths.remove(Integer.valueOf(this.position));
               imageView.setImageDrawable(drawable);
            } else {
               imageView.setImageResource(R.drawable.gallery_load_error);
            }
         }
      }

   }
}
