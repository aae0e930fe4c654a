/*
 * Removes a file or an empty directory by asking the media provider to delete its row, and reports
 * whether the path is gone afterwards.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class MediaFileDeleter {
  private ContentResolver resolver;
  private Uri filesUri;
  private Uri mediaUri;

  // Deletes through the media provider; a non-empty directory is left in place.
  public boolean deleteFile(File path) throws IOException {
    // A missing path counts as already deleted.
    if (!path.exists()) {
      return true;
    }
    if (path.isDirectory()) {
      String[] children = path.list();
      if (children != null && children.length > 0) {
        return false;
      }
    }
    String absolutePath = path.getAbsolutePath();
    String[] ss = { absolutePath };
    resolver.delete(filesUri, "_data=?", ss);
    // If the first delete left the path, a row with this _data is inserted into mediaUri and the
    // delete is repeated.
    if (path.exists()) {
      ContentValues cv = new ContentValues();
      cv.put("_data", absolutePath);
      resolver.insert(mediaUri, cv);
      resolver.delete(filesUri, "_data=?", ss);
    }
    return !path.exists();
  }
}
