/*
 * Finds a thumbnail for one remote path and posts it to ShareActivity's handler as message 100001.
 * It looks up the file's database entry and first tries a saved thumb named from the file name
 * plus its file hash. Only if none is saved does it download the entry's thumb link, post the
 * bitmap and save it. A missing entry, or a null or zero-sized bitmap, ends the task with no
 * message.
 */
package com.qihoo.explorer.cloud;

import android.graphics.Bitmap;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.BitmapLoader;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

final class ThumbnailLoadTask
  implements Runnable
{
  final ShareActivity activity;
  private final String path;

  ThumbnailLoadTask(ShareActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public final void run()
  {
    String fileName = FileUtils.getFileName(this.path);
    YunFileItem fileItem = CloudListDatabase.getInstance().findByRemoteName(this.path);

    // A path with no database entry, or an entry with no YunFile, has no hash to name the cache
    // file with.
    if (fileItem == null || fileItem.getYunFile() == null)
      return;
    String cacheName = FileUtils2.buildSuffixedName(fileName, fileItem.getYunFile().file_hash);

    Bitmap savedThumb = FileUtils2.loadThumb(cacheName);
    if (savedThumb != null)
    {
      this.activity.handler.obtainMessage(100001, savedThumb).sendToTarget();
      return;
    }

    YunFile yunFile = fileItem.getYunFile();
    if (yunFile == null)
      return;

    String thumbName = FileUtils2.buildSuffixedName(yunFile.getFname(), yunFile.file_hash);
    new BitmapLoader();
    BitmapInfo bitmapInfo = BitmapLoader.loadBitmap(yunFile.thumb);
    if ((bitmapInfo.bt == null) || (bitmapInfo.bt.getHeight() == 0) || (bitmapInfo.bt.getWidth() == 0))
      return;

    // The bitmap is posted before it is written to disk, so the icon appears without waiting for
    // the save.
    this.activity.handler.obtainMessage(100001, bitmapInfo.bt).sendToTarget();
    FileUtils2.saveThumb(bitmapInfo.bt, thumbName);
  }
}
