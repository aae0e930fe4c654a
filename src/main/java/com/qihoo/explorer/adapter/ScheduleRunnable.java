/*
 * Starts the blink of a new top album, but only once getView has captured firstView and no blink
 * is already running.
 */
package com.qihoo.explorer.adapter;

final class ScheduleRunnable implements Runnable {
   final AlbumAdapter adapter;

   ScheduleRunnable(AlbumAdapter adapter) {
      this.adapter = adapter;
   }

   public final void run() {
      if(this.adapter.firstView != null && !this.adapter.scheduled.get()) {
         this.adapter.scheduled.set(true);
         this.adapter.animateBackground();
      }

   }
}
