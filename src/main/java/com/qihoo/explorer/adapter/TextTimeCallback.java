/*
 * Applies a computed folder count to a TextView held since creation: it clears the position from
 * pendingChildCountPaths, shows the count with setFolderCount and records it with setChildCount. A
 * null view skips all three steps.
 */
package com.qihoo.explorer.adapter;

import android.widget.TextView;

import com.qihoo.explorer.imageloader.SizeCallback;

final class TextTimeCallback implements SizeCallback {
   final FileListAdapter adapter;
   private final TextView textView;
   private final int position;

   TextTimeCallback(FileListAdapter adapter, TextView textView, int position) {
      this.adapter = adapter;
      this.textView = textView;
      this.position = position;
   }

   @Override
   public final void onSizeComputed(long value) {
      if(this.textView != null) {
         this.adapter.pendingChildCountPaths.remove(Integer.valueOf(this.position));
         this.adapter.setFolderCount(this.textView, value);
         this.adapter.setChildCount(this.position, value);
      }

   }
}
