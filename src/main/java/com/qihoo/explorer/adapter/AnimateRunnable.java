/*
 * Runs one blink step of AlbumAdapter; animateBackground reposts it until six steps are done.
 */
package com.qihoo.explorer.adapter;

final class AnimateRunnable implements Runnable {
   final AlbumAdapter adapter;

   AnimateRunnable(AlbumAdapter adapter) {
      this.adapter = adapter;
   }

   public final void run() {
      this.adapter.animateBackground();
   }
}
