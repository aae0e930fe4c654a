/*
 * Applies a finished cover load to the nav list of the adapter's activity. While that list is
 * shown, it finds the image view tagged with path plus position and sets the drawable, or the
 * gallery_load_error image when the load gave null.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.imageloader.LoadCallback;

final class AlbumImageCallback implements LoadCallback {
   final AlbumNavAdapter adapter;
   private final int position;

   AlbumImageCallback(AlbumNavAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onLoaded(Drawable drawable, String path) {
      // 8 is View.GONE, so a hidden nav list gets no image.
      if(this.adapter.activity.mNavListView.getVisibility() != 8) {
         StringBuilder tag = new StringBuilder(String.valueOf(path));
         tag.append(this.position);
         // A failed lookup means the row is gone or now carries another tag, so nothing is set.
         ImageView imageView = (ImageView)this.adapter.activity.mNavListView.findViewWithTag(tag.toString());
         if(imageView != null) {
            if(drawable != null) {
               imageView.setImageDrawable(drawable);
            } else {
               imageView.setImageResource(R.drawable.gallery_load_error);
            }
         }
      }

   }
}
