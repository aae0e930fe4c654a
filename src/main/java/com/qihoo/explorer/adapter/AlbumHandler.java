/*
 * Handler held by an AlbumAdapter, which posts its delayed runnables on it.
 */
package com.qihoo.explorer.adapter;

import android.os.Handler;

final class AlbumHandler extends Handler {

   final AlbumAdapter adapter;

   AlbumHandler(AlbumAdapter adapter) {
      this.adapter = adapter;
   }
}
