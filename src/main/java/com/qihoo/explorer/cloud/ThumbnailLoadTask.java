package com.qihoo.explorer.cloud;

import android.graphics.Bitmap;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.BitmapLoader;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

/**
 * Finds a thumbnail for the shared file: the saved copy first, else a download, which is then
 * saved.
 */
final class ThumbnailLoadTask
  implements Runnable
{
  final ShareActivity activity;
  private final String path;

  ThumbnailLoadTask(ShareActivity paramShareActivity, String paramString)
  {
    this.activity = paramShareActivity;
    this.path = paramString;
  }

  @Override
  public final void run()
  {
    String str1 = FileUtils.getFileName(this.path);
    YunFileItem localYunFileItem = CloudListDatabase.getInstance().findByRemoteName(this.path);

    // A file missing from the cloud list database gets no thumbnail.
    if (localYunFileItem == null || localYunFileItem.getYunFile() == null)
      return;
    // The cache name joins the file name and the file hash, so a changed file does not reuse an
    // old thumbnail.
    String str2 = FileUtils2.buildSuffixedName(str1, localYunFileItem.getYunFile().file_hash);

    Bitmap localBitmap1 = FileUtils2.loadThumb(str2);
    if (localBitmap1 != null)
    {
      this.activity.handler.obtainMessage(100001, localBitmap1).sendToTarget();
      return;
    }

    YunFile localYunFile = localYunFileItem.getYunFile();
    if (localYunFile == null)
      return;

    String localString = FileUtils2.buildSuffixedName(localYunFile.getFname(), localYunFile.file_hash);
    new BitmapLoader();
    BitmapInfo localBitmapInfo = BitmapLoader.loadBitmap(localYunFile.thumb);
    // An empty or zero-sized bitmap is dropped, so it is neither shown nor saved.
    if ((localBitmapInfo.bt == null) || (localBitmapInfo.bt.getHeight() == 0) || (localBitmapInfo.bt.getWidth() == 0))
      return;

    this.activity.handler.obtainMessage(100001, localBitmapInfo.bt).sendToTarget();
    // The thumbnail is saved after it is sent, so the user does not wait on the disk write.
    FileUtils2.saveThumb(localBitmapInfo.bt, localString);
  }
}
