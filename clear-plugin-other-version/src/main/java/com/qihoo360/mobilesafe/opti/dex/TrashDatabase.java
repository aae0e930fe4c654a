/*
 * Wraps native queries of the cleaning database and decodes their byte blobs with DataInputStream.
 * A blob holds a long total size, a long days value and an int count, followed by count records of
 * UTF path, int type, long size and long time. Every query gives null or 0 when the native library
 * is not loaded.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.SystemClock;

import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理数据库查询的封装
 *
 */

public class TrashDatabase {
    private static final String TAG = TrashDatabase.class.getSimpleName();


    public static List<FileEntry> queryTrashItems(String path, int flags) {
        return queryTrashItems(path, flags, null);
    }

    public static List<FileEntry> queryTrashItems(String path, int flags, long[] size) {
        return queryTrashItems(path, flags, size, null);
    }

    public static List<FileEntry> queryTrashItems(String path, int flags, long[] size, long[] days) {
        // size[0] is cleared first, so callers read 0 when no blob is decoded.
        if (size != null) {
            size[0] = 0;
        }
        List<FileEntry> items = null;
        try {
            if (TrashClearDatabaseNative.isLoaded()) {
                byte[] blob = TrashClearDatabaseNative.f16(path, flags);
                // A null blob leaves the result null, while a blob with count 0 gives an empty
                // list.
                if (blob != null) {
                    items = new ArrayList<FileEntry>();
                    ByteArrayInputStream bais=new ByteArrayInputStream(blob);
                    DataInputStream dis=new DataInputStream(bais);
                    long tsize = dis.readLong();
                    if (size != null) {
                        size[0] = tsize;
                    }
                    long tdays = dis.readLong();
                    if (days != null) {
                        days[0] = tdays;
                    }
                    int len = dis.readInt();
                    for (int i = 0; i < len; ++i) {
                        FileEntry entry=new FileEntry();
                        entry.path=dis.readUTF();
                        entry.type=dis.readInt();
                        entry.size=dis.readLong();
                        entry.time=dis.readLong();
                        items.add(entry);
                    }
                }
            }
        }catch(OutOfMemoryError e){
        	System.gc();
        	SystemClock.sleep(100);
        } catch (Exception e) {
        }

        return items;
    }


    /**
     * Decodes the same record layout as queryTrashItems but keeps only the paths; the header and
     * other fields are read just to advance the stream.
     */
    public static List<String> queryTrashPaths(String path) {
        List<String> paths = null;
        try {
            if (TrashClearDatabaseNative.isLoaded()) {
                byte[] blob = TrashClearDatabaseNative.f17(path);
                if (blob != null) {
                    paths = new ArrayList<String>();
                    ByteArrayInputStream bais=new ByteArrayInputStream(blob);
                    DataInputStream dis=new DataInputStream(bais);
                    long tsize = dis.readLong();
                    long tdays = dis.readLong();
                    int len = dis.readInt();
                    for (int i = 0; i < len; ++i) {
                    	paths.add(dis.readUTF());
        				@SuppressWarnings("unused")
						int type=dis.readInt();
        				@SuppressWarnings("unused")
						long size=dis.readLong();
                    	@SuppressWarnings("unused")
						long time=dis.readLong();
                    }
                }
            }
        } catch (Exception e) {
            // Unlike queryTrashItems, a parse error here discards the partial list.
            paths = null;
        }
        return paths;
    }

    /**
     * Returns 0 when the library is not loaded or the native call throws.
     */
    public static int queryCount(String path, String match) {
        int count = 0;
        try {
            if (TrashClearDatabaseNative.isLoaded()) {
                count = TrashClearDatabaseNative.f30(path, match);
            }
        } catch (Exception e) {
        }
        return count;
    }
}
