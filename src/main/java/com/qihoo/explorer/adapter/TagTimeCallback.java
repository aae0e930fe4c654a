/*
 * Handles a computed folder count for one list row by finding the text view through its stored
 * tag. If the view is found, the position is cleared from pendingChildCountPaths, the value is
 * shown through setFolderCount and recorded with setChildCount; otherwise nothing happens.
 */
package com.qihoo.explorer.adapter;

import android.widget.TextView;

import com.qihoo.explorer.imageloader.SizeCallback;
import com.qihoo.explorer.view.QListView;

final class TagTimeCallback implements SizeCallback {
   final FileListAdapter adapter;
   private final String tag;
   private final int position;

   TagTimeCallback(FileListAdapter adapter, String tag, int position) {
      this.adapter = adapter;
      this.tag = tag;
      this.position = position;
   }

   @Override
   public final void onSizeComputed(long value) {
      QListView listView = this.adapter.fragment.listView;
      TextView countView = (TextView)listView.findViewWithTag(this.tag);
      if(countView != null) {
         this.adapter.pendingChildCountPaths.remove(Integer.valueOf(this.position));
         this.adapter.setFolderCount(countView, value);
         this.adapter.setChildCount(this.position, value);
      }

   }
}
