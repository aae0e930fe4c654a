package com.qihoo360.mobilesafe.opti.dex;

import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Reads and deletes a pair of files, reading each under a file lock.
 */
public class CacheStore {
    private static final String TAG = CacheStore.class.getSimpleName();

    private final File primaryFile;
    private final File secondaryFile;

    /**
     * @param primary the primary data file
     * @param secondary the secondary data file
     */
    public CacheStore(File primary, File secondary) {
        this.primaryFile = primary;
        this.secondaryFile = secondary;
    }

    /**
     * Reads the primary file.
     *
     * @return the file content, or null if nothing could be read
     */
    public String readExternal() {
        // A one-element array lets the anonymous callback hand back its result.
        final String[] obj = new String[]{null};

        lockAndRead(primaryFile, new ChannelCallback() {
            @Override
            public void onChannel(FileChannel channel) {
                obj[0] = readChannel(channel);
            }
        });
        return obj[0];
    }

    /**
     * Deletes the primary file once its content has been sent.
     */
    public void syncExternal() {
        if (primaryFile != null && primaryFile.exists()) {
            primaryFile.delete();
        }
    }

    /**
     * Reads the secondary file.
     *
     * @return the file content, or null if nothing could be read
     */
    public String readInternal() {
        final String[] obj = new String[]{null};

        lockAndRead(secondaryFile, new ChannelCallback() {
            @Override
            public void onChannel(FileChannel channel) {
                obj[0] = readChannel(channel);
            }
        });
        return obj[0];
    }

    /**
     * Deletes the secondary file once its content has been sent.
     */
    public void syncInternal() {
        if (secondaryFile != null && secondaryFile.exists()) {
            secondaryFile.delete();
        }
    }

    /**
     * Mode "rw" creates the file if it is missing. The callback runs only while the lock is held.
     * The return value is always true.
     */
    private static boolean lockAndRead(File file, ChannelCallback cb) {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        FileLock lock = null;
        boolean ret = true;
        try {
            raf = new RandomAccessFile(file, "rw");
            channel = raf.getChannel();
            int trial = 0;
            // ++trial < 4 allows 3 attempts with a 100 ms sleep after each failure, about 300 ms
            // at most.
            while (lock == null && ++trial < 4) {
                lock = channel.tryLock();
                if (lock == null) {
                    SystemClock.sleep(100L);
                }
            }
            if (lock != null) {
                cb.onChannel(channel);
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            try {
                if (lock != null) {
                    lock.release();
                }
                if (channel != null) {
                    channel.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
            }
        }

        return ret;
    }

    private String readChannel(FileChannel channel) {
        String content = null;
        try {
            // A single read of at most 4096 bytes, so longer content is truncated.
            ByteBuffer buf = ByteBuffer.allocate(4096);
            int read = channel.read(buf);
            if (read > 0) {
                byte[] array = new byte[read];
                ((Buffer) buf).position(0);
                buf.get(array);
                content = bytesToString(array);
            }
        } catch (IOException e) {
        }
        return content;
    }

    private String bytesToString(byte[] array) {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(array);
    }
}
