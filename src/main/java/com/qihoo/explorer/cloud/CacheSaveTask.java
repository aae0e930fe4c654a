/*
 * Runnable that, when run, passes its map of entries to CloudListDatabase.updatePreviews; the
 * activity reference it holds plays no part in that call.
 */
package com.qihoo.explorer.cloud;

import com.qihoo.explorer.database.CloudListDatabase;

import java.util.HashMap;

final class CacheSaveTask
  implements Runnable
{
  final GalleryActivity activity;
  private final HashMap entries;

  CacheSaveTask(GalleryActivity activity, HashMap entries)
  {
    this.activity = activity;
    this.entries = entries;
  }

  @Override
  public final void run()
  {
    CloudListDatabase.getInstance().updatePreviews(this.entries);
  }
}
