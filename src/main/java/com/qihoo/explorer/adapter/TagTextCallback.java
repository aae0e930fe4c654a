/*
 * Puts a loaded app name into the list text view that carries the tag given at creation; the path
 * argument is not used. When the view is found and the name is non-null, the position leaves
 * pendingAppNamePaths and the text is set.
 */
package com.qihoo.explorer.adapter;

import android.widget.TextView;

import com.qihoo.explorer.imageloader.AppNameCallback;
import com.qihoo.explorer.view.QListView;

final class TagTextCallback implements AppNameCallback {
   final FileListAdapter adapter;
   private final String tag;
   private final int position;

   TagTextCallback(FileListAdapter adapter, String tag, int position) {
      this.adapter = adapter;
      this.tag = tag;
      this.position = position;
   }

   @Override
   public final void onNameLoaded(String text, String path) {
      QListView listView = this.adapter.fragment.listView;
      TextView textView = (TextView)listView.findViewWithTag(this.tag);
      if(textView != null && text != null) {
         this.adapter.pendingAppNamePaths.remove(Integer.valueOf(this.position));
         textView.setText(text);
      }

   }
}
