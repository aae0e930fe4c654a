/*
 * Computes one entry's size and, for local directories, its entry count on a background thread.
 * Local entries are measured from disk. Cloud files use the database's count_size, and cloud
 * directories report -1.
 */
package com.qihoo.explorer.view;

import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;

final class SizeCalcThread extends Thread {
  private final FileSource type;
  private final String path;
  private final FilePropertyDialog dialog;

  SizeCalcThread(FilePropertyDialog dialog, FileSource type, String path) {
    this.dialog = dialog;
    this.type = type;
    this.path = path;
  }

  @Override
  public void run() {
    long size = 0L;
    // -1 means no count, which is kept for files and for the cloud.
    int count = -1;
    if (type == FileSource.Local) {
      if (dialog.isDirectory) {
        size = FileUtils.getDirectorySize(path);
        count = FileUtils.countFileEntries(path);
      } else {
        size = new File(path).length();
      }
    } else if (type == FileSource.Cloud) {
      if (dialog.isDirectory) {
        size = -1L;
      } else {
        CloudListDatabase helper = CloudListDatabase.getInstance();
        YunFileItem item = helper.findByRemoteName(path);
        if (item != null) {
          YunFile yunFile = item.getYunFile();
          size = yunFile.count_size;
        }
      }
    }
    // Sends one message: what is 0, arg1 is the count, and obj is the boxed size. A cloud file
    // with no database record sends 0.
    dialog.sizeHandler.obtainMessage(0, count, -1, Long.valueOf(size))
        .sendToTarget();
  }
}
