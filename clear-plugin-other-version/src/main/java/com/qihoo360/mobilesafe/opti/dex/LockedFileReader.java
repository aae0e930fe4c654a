/*
 * Reads two configured files under a file lock and deletes them. The read methods route through
 * readLocked, which opens the file, retries tryLock, and only when locked runs a callback. The
 * callback stores readChannel's text into a one-element array that the caller returns. Locks,
 * channel and file are released in a finally block in every case.
 */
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

public class LockedFileReader {
    private static final String TAG = LockedFileReader.class.getSimpleName();
    private final File primaryFile;
    private final File secondaryFile;

    public LockedFileReader(File primaryFile, File secondaryFile)
    {
        this.primaryFile = primaryFile;
        this.secondaryFile = secondaryFile;
    }

    public String readPrimary() {
        // The one-element array lets the callback hand back its result. It stays null when the
        // file is missing, the lock is not obtained or the file is empty.
        String[] result = new String[1];
        readLocked(primaryFile, new PrimaryReadCallback(this, result));
        return result[0];
    }

    public void deletePrimary() {
        if ((primaryFile != null) && (primaryFile.exists()))
            primaryFile.delete();
    }

    public String readSecondary()
    {
        String[] result = new String[1];
        readLocked(secondaryFile, new SecondaryReadCallback(this, result));
        return result[0];
    }

    public void deleteSecondary() {
        if ((secondaryFile != null) && (secondaryFile.exists()))
            secondaryFile.delete();
    }

    private static boolean readLocked(File file, LockedChannelCallback callback) {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        FileLock lock = null;
        try
        {
            raf = new RandomAccessFile(file, "");
            channel = raf.getChannel();

            // up to three attempts to obtain the lock
            int retryCount = 0;
            // Each failed tryLock is followed by a 100 ms sleep, so giving up on the lock costs
            // about 300 ms.
            while ((lock == null) && (retryCount++ < 3)) {
                lock = channel.tryLock();
                if (lock == null)
                    SystemClock.sleep(100L);
            }
            if (lock != null) {
                callback.onLocked(channel);
            }
            // Every return path yields true, and open or read errors are swallowed, so callers
            // learn of failure only through a null result.
            return true;
        } catch (FileNotFoundException e) {
            return true;
        } catch (IOException e) {
            return true;
        }
        finally
        {
            try {
                // The lock is released before the channel closes, because releasing it needs the
                // channel still open.
                if (lock != null) {
                    lock.release();
                }
                if (channel != null) {
                    channel.close();
                }
                if (raf != null) {
                    raf.close();
                }

            }
            catch (IOException ignored)
            {
            }
        }
    }

    String readChannel(FileChannel channel)
    {
        String utf8 = null;
        try {
            // A single read of at most 4096 bytes, so only the first 4096 bytes of a longer file
            // are returned.
            ByteBuffer buffer = ByteBuffer.allocate(4096);

            int size = channel.read(buffer);
            if (size > 0) {
                byte[] buf = new byte[size];
                ((Buffer) buffer).position(0);
                buffer.get(buf);

                utf8 = decode(buf);
            }
        }
        catch (IOException ignored) {
        }
        return utf8;
    }

    private String decode(byte[] buf) {
        // Decodes with the platform default charset.
        return new String(buf);
    }
}
