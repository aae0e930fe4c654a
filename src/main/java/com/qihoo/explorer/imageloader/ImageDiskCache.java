/*
 * Stores bitmaps and raw data as files in IMAGE_DIR while external storage is mounted, reads them
 * back downsampled, and treats the modification time as recency. Every successful lookup touches
 * its file, and trimming keeps the most recently touched files up to 1 MB in total. isStorageReady
 * must succeed before any read or write, because it lazily sets cacheFolder and creates the
 * folder; when it fails, reads return null and writes return false. Decode failures and
 * IOExceptions end in a null or false result, while any other throwable during a write is rethrown
 * after the stream is closed.
 */
package com.qihoo.explorer.imageloader;

import android.graphics.Bitmap;
import android.os.Environment;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public final class ImageDiskCache {
    /**
     * Directory under the application's cache path. removeBitmap builds paths from it directly,
     * while the other methods go through cacheFolder.
     */
    public static final String IMAGE_DIR;
    /**
     * Null until isStorageReady first runs with storage mounted; it is reused after that.
     */
    private static File cacheFolder;
    /**
     * Sorts newest first, which both trimming methods rely on.
     */
    private static final Comparator<File> modifiedComparator;

    static {
        IMAGE_DIR = AppConstants.CACHE_PATH + "images" + "/";
        cacheFolder = null;
        modifiedComparator = new ModifiedTimeComparator();
    }

    /**
     * Returns null instead of throwing when decoding fails or memory runs out, so callers treat a
     * corrupt or oversized file like a miss.
     */
    private static Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            b = AppUtils.decodeSampledBitmap(f.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return b;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return b;
        }
        return b;
    }

    /**
     * getCachedFile touches the file before decoding, so even a file that fails to decode counts
     * as recently used.
     */
    public static Bitmap getBitmap(String fileName) {
        File f = getCachedFile(fileName);
        if (f == null) {
            return null;
        }
        return decodeFile(f);
    }

    /**
     * Returns false when external storage is not mounted or the folder cannot be created;
     * otherwise true, with cacheFolder set.
     */
    private static boolean isStorageReady() {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return false;
        }
        if (cacheFolder == null) {
            cacheFolder = new File(IMAGE_DIR);
        }
        if (cacheFolder.exists()) {
            return true;
        }
        return cacheFolder.mkdirs();
    }

    /**
     * Returns true only if compress succeeds and the stream then closes without error. An
     * IOException while opening gives false; any other throwable is rethrown after the stream is
     * closed.
     */
    public static boolean saveBitmap(String fileName, Bitmap bitmap) {
        boolean result = false;
        if (isStorageReady()) {
            File f = new File(cacheFolder, fileName);
            BufferedOutputStream stream = null;
            try {
                stream = new BufferedOutputStream(new FileOutputStream(f));
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        result = false;
                    }
                }
            } catch (IOException e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Throwable t) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                throw t;
            }
        }
        return result;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, and closes the input stream as
     * well. An IOException while copying returns false and leaves the partly written file in
     * place.
     */
    private static boolean saveStream(String fileName, InputStream is) {
        boolean success = false;
        if (isStorageReady()) {
            File f = new File(cacheFolder, fileName);
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                while (true) {
                    int bytesread = is.read(buf);
                    if (bytesread == -1) {
                        break;
                    }
                    stream.write(buf, 0, bytesread);
                }
            } catch (IOException e) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception ignored) {
                }
                return success;
            } catch (Throwable t) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception ignored) {
                }
                throw t;
            }
            try {
                if (is != null) {
                    is.close();
                }
                stream.close();
            } catch (Exception ignored) {
            }
            success = true;
        }
        return success;
    }

    /**
     * Writes the whole array in one call. success is set before the close, so a failed close still
     * returns true.
     */
    private static boolean saveBytes(String fileName, byte[] buf) {
        boolean success = false;
        if (isStorageReady()) {
            File f = new File(cacheFolder, fileName);
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(f);
                stream.write(buf);
                success = true;
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (IOException e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Throwable t) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
                throw t;
            }
        }
        return success;
    }

    // Keeps the newest files up to 1 MB in total and deletes the rest.
    private static void trimCache() {
        if (!isStorageReady()) {
            return;
        }
        File[] files = cacheFolder.listFiles();
        if (files != null) {
            // Newest first, the sizes are summed in order; the file that pushes the total past the
            // limit is deleted, along with every older file. Example: sizes of 600, 300, 200 and
            // 50 KB give totals of 600, 900 and 1100 KB, so the 200 KB and 50 KB files are both
            // deleted.
            Arrays.sort(files, modifiedComparator);
            long mMaxCacheSize = 1048576L;
            long totalSize = 0;
            boolean trimming = false;
            for (File file : files) {
                if (trimming) {
                    file.delete();
                    continue;
                }
                totalSize += file.length();
                if (totalSize > mMaxCacheSize) {
                    trimming = true;
                    file.delete();
                }
            }
        }
    }

    private static void touchFile(File f) {
        f.setLastModified(System.currentTimeMillis());
    }

    /**
     * Does not check the storage state. It returns true when the file is already absent, so true
     * means the file is gone and false means the delete failed.
     */
    public static boolean removeBitmap(String fileName) {
        File f = new File(IMAGE_DIR, fileName);
        if (f.exists()) {
            return f.delete();
        }
        return true;
    }

    /**
     * Also refreshes the file's modification time through getCachedFile.
     */
    private static String getFilePath(String md5) {
        File file = getCachedFile(md5);
        return file == null ? null : file.getPath();
    }

    /**
     * Same rule as trimCache, with an explicit else branch.
     */
    private static void trimCacheFiles() {
        if (!isStorageReady()) {
            return;
        }
        File[] files = cacheFolder.listFiles();
        if (files != null) {
            Arrays.sort(files, modifiedComparator);
            long totalSize = 0;
            long mMaxCacheSize = 1048576L;
            boolean trimming = false;
            for (File file : files) {
                if (trimming) {
                    file.delete();
                } else {
                    totalSize += file.length();
                    if (totalSize <= mMaxCacheSize) {
                        continue;
                    } else {
                        trimming = true;
                        file.delete();
                    }
                }
            }
        }
    }

    // Returns the cached file and refreshes its modification time, or null.
    private static File getCachedFile(String md5) {
        if (!isStorageReady()) {
            return null;
        }
        File f = new File(cacheFolder, md5);
        // Rejects a directory of the same name.
        if (!(f.isFile() && f.exists())) {
            return null;
        }
        touchFile(f);
        return f;
    }

    /**
     * getCachedFile has already touched the file, so this second touch only moves the time
     * slightly forward.
     */
    private static void touchCachedFile(String md5) {
        File f = getCachedFile(md5);
        if (f != null) {
            touchFile(f);
        }
    }
}
