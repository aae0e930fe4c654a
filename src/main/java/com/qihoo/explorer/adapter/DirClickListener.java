/*
 * Row click listener that forwards to the fragment's onItemSelectToggle, passing the row's
 * position and the view given at creation rather than the clicked view.
 */
package com.qihoo.explorer.adapter;

import android.view.View;

final class DirClickListener implements View.OnClickListener {
   final FileListAdapter adapter;
   private final int position;
   private final View view;

   DirClickListener(FileListAdapter adapter, int position, View view) {
      this.adapter = adapter;
      this.position = position;
      this.view = view;
   }

   @Override
   public final void onClick(View clicked) {
      this.adapter.fragment.onItemSelectToggle(this.position, this.view);
   }
}
