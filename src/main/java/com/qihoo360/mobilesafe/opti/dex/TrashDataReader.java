/*
 * Decodes byte buffers from native calls into Java values using DataInputStream.
 * queryItemsWithSizes reads a long total size, a long file total and an int count. For each item
 * it then reads a modified-UTF-8 path, an int type, and longs for size and timestamp. queryPaths
 * reads the same layout but keeps only the paths. The query methods return null, or 0 for
 * queryCount, when TrashCacheDatabase reports the library unloaded or the native call fails.
 */
package com.qihoo360.mobilesafe.opti.dex;

import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public class TrashDataReader {

    private static final String TAG = TrashDataReader.class.getSimpleName();

    /**
     * Passes null outputs, so only the list is produced.
     */
    public static List<ScanResultItem> queryItems(String targetPath, int maxCount) {
        return queryItemsWithSize(targetPath, maxCount, (long[]) null);
    }

    public static List<ScanResultItem> queryItemsWithSize(String targetPath, int maxCount, long[] outTotalSize) {
        return queryItemsWithSizes(targetPath, maxCount, outTotalSize, null);
    }

    public static List<ScanResultItem> queryItemsWithSizes(String targetPath, int maxCount,
            long[] outTotalSize, long[] outFileSize) {

        // Cleared before any early return, so a null result leaves the total at 0; outFileSize is
        // written only after a successful read.
        if (outTotalSize != null) {
            outTotalSize[0] = 0;
        }

        try {
            if (!isNativeReady()) {
                return null;
            }

            byte[] buffer = TrashClearDatabaseNative.f16(targetPath, maxCount);
            if (buffer == null) {
                return null;
            }

            List<ScanResultItem> result = new ArrayList<ScanResultItem>();

            // A truncated or malformed buffer keeps the items decoded so far and still returns
            // that list, possibly empty. queryPaths instead returns null on any decode error.
            try {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
                DataInputStream dataIn = new DataInputStream(byteIn);
                // The first 20 bytes are header: two 8-byte longs, then a 4-byte count, all
                // big-endian.
                long totalSize = dataIn.readLong();
                if (outTotalSize != null) {
                    outTotalSize[0] = totalSize;
                }

                long fileTotal = dataIn.readLong();
                if (outFileSize != null) {
                    outFileSize[0] = fileTotal;
                }

                int count = dataIn.readInt();
                for (int i = 0; i < count; i++) {
                    ScanResultItem item = new ScanResultItem();
                    item.path = dataIn.readUTF();
                    item.type = dataIn.readInt();
                    item.size = dataIn.readLong();
                    item.timestamp = dataIn.readLong();
                    result.add(item);
                }
            } catch (Exception e) {
            }

            return result;

        } catch (Exception e) {
            return null;
        }
    }

    public static List<String> queryPaths(String targetPath) {
        try {
            if (!isNativeReady()) {
                return null;
            }

            byte[] buffer = TrashClearDatabaseNative.f17(targetPath);
            if (buffer == null) {
                return null;
            }

            List<String> result = new ArrayList<String>();

            ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
            DataInputStream dataIn = new DataInputStream(byteIn);
            // Skips the two header longs, since only the count and paths are used.
            dataIn.readLong();
            dataIn.readLong();
            int count = dataIn.readInt();
            for (int i = 0; i < count; i++) {
                result.add(dataIn.readUTF());
                // Type, size and timestamp are read and discarded to keep the stream aligned with
                // the next path.
                dataIn.readInt();
                dataIn.readLong();
                dataIn.readLong();
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static int queryCount(String deletePath, String weakPath) {
        try {
            if (isNativeReady()) {
                return TrashClearDatabaseNative.f30(deletePath, weakPath);
            }
        } catch (Exception e) {
        }

        return 0;
    }

    private static boolean isNativeReady() {
        return TrashCacheDatabase.isLibraryLoaded();
    }
}
