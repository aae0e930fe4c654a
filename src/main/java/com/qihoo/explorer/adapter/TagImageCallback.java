/*
 * Delivers a loaded icon to one list row by finding the view tagged FileListAdapter.iconTag(path,
 * position) in the fragment's list view. Only when the view is found and the drawable is non-null
 * is the position dropped from listIconPaths and the image set.
 */
package com.qihoo.explorer.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qihoo.explorer.imageloader.DrawableCallback;
import com.qihoo.explorer.view.QListView;

final class TagImageCallback implements DrawableCallback {
   final FileListAdapter adapter;
   private final int position;

   TagImageCallback(FileListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onImageLoaded(Drawable drawable, String path) {
      QListView listView = this.adapter.fragment.listView;
      ImageView iconView = (ImageView)listView.findViewWithTag(FileListAdapter.iconTag(path, this.position));
      if(iconView != null && drawable != null) {
         this.adapter.listIconPaths.remove(Integer.valueOf(this.position));
         iconView.setImageDrawable(drawable);
      }

   }
}
