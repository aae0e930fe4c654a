/*
 * Removes a file or an empty directory through a ContentResolver, by deleting provider rows whose
 * _data column equals its absolute path. It reports whether the path is gone from disk. deleteFile
 * needs resolver, filesUri and mediaUri to be non-null.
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

    public boolean deleteFile(File file) throws IOException {
        // A path that does not exist counts as already deleted.
        if (!file.exists()) {
            return true;
        }
            if (file.isDirectory()) {
                String[] files = file.list();
            // A non-empty directory returns false without touching the resolver; a null listing is
            // treated as empty.
            if ((files != null) && (files.length > 0)) {
                return false;
            }
        }

        String[] args = new String[] { file.getAbsolutePath() };

            resolver.delete(filesUri, "_data=?", args);

        // If the first delete left the file on disk, the path is inserted as a row under mediaUri
        // and the delete by _data is repeated.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());

            resolver.insert(mediaUri, values);

            resolver.delete(filesUri, "_data=?", args);
        }

        // The result comes from the disk, not from the row counts the resolver returns.
        return !file.exists();
    }
}
