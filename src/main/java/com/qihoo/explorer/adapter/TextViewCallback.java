/*
 * Writes a loaded app name into a TextView held since creation, then drops the position from
 * pendingAppNamePaths. A null view or null name leaves both the view and the pending set
 * unchanged.
 */
package com.qihoo.explorer.adapter;

import android.widget.TextView;

import com.qihoo.explorer.imageloader.AppNameCallback;

final class TextViewCallback implements AppNameCallback {
   final FileListAdapter adapter;
   private final TextView textView;
   private final int position;

   TextViewCallback(FileListAdapter adapter, TextView textView, int position) {
      this.adapter = adapter;
      this.textView = textView;
      this.position = position;
   }

   @Override
   public final void onNameLoaded(String text, String path) {
      if(this.textView != null && text != null) {
         this.textView.setText(text);
         this.adapter.pendingAppNamePaths.remove(Integer.valueOf(this.position));
      }

   }
}
