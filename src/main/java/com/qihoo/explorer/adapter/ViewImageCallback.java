/*
 * Applies a loaded image to the host's grid cell whose tag is the path followed by the position;
 * e.g. "/sd/a.jpg" and 5 give "/sd/a.jpg5". A non-null drawable removes the position from
 * pendingIconPaths and is set. A null one shows gallery_load_error and keeps the position pending.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.loader.ImageLoadListener;

final class ViewImageCallback implements ImageLoadListener {
   final AlbumDetailAdapter adapter;
   private final int position;

   ViewImageCallback(AlbumDetailAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onImageLoaded(Drawable drawable, String path) {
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
