/*
 * Runnable that starts the share screen's progress animation when it runs.
 */
package com.qihoo.explorer.cloud;

final class ShareInitTask
  implements Runnable
{
  final ShareActivity activity;

  ShareInitTask(ShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.startProgressAnimation();
  }
}
