package com.qihoo.explorer.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;

/**
 * Drops the MediaStore thumbnails of one thumbnail kind (the kind FileUtils.getImageThumbnail
 * reads) for a media file that was moved, renamed or deleted, so no stale thumbnail is shown for
 * its path.
 */
public final class MediaIndexer {

    public static void deleteIndex(String path, int kind) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ContentResolver resolver = QihooApplication.getAppContext().getContentResolver();
        long imageId = findMediaId(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
        if (imageId >= 0) {
            resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Thumbnails.IMAGE_ID + " = ? AND " + MediaStore.Images.Thumbnails.KIND + " = ?",
                    new String[] { String.valueOf(imageId), String.valueOf(kind) });
        }
        long videoId = findMediaId(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
        if (videoId >= 0) {
            resolver.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = ? AND " + MediaStore.Video.Thumbnails.KIND + " = ?",
                    new String[] { String.valueOf(videoId), String.valueOf(kind) });
        }
    }

    /** Returns the MediaStore _id of the row whose _data is path, or -1. */
    private static long findMediaId(ContentResolver resolver, Uri uri, String path) {
        Cursor cursor = resolver.query(uri, new String[] { "_id" }, "_data = ? ", new String[] { path }, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
