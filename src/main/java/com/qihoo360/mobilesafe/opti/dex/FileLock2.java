package com.qihoo360.mobilesafe.opti.dex;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * An exclusive lock on a lock file, shared by every process that names the same file. A bare
 * name is placed in the temp directory (on Android the app's cache directory), so that the
 * processes of one app meet on the same file.
 */
public class FileLock2 {
    private final File file;
    private RandomAccessFile lockFile = null;
    private FileChannel channel = null;
    private FileLock lock = null;

    public FileLock2(String name) {
        File f = new File(name);
        if (!f.isAbsolute()) {
            f = new File(System.getProperty("java.io.tmpdir", "/tmp"), name);
        }
        this.file = f;
    }

    /**
     * Tries to take the lock until it is held or timeoutMillis have passed, checking every 50 ms.
     * Returns whether the lock is held. A lock this object already holds counts as held.
     */
    public synchronized boolean lock(int timeoutMillis) {
        if (lock != null) {
            return true;
        }
        long deadline = System.currentTimeMillis() + timeoutMillis;
        try {
            lockFile = new RandomAccessFile(file, "rw");
            channel = lockFile.getChannel();
            while (true) {
                try {
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    // Another FileLock2 of this process holds the same file.
                    lock = null;
                }
                if (lock != null) {
                    return true;
                }
                if (System.currentTimeMillis() >= deadline) {
                    break;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
        }
        closeFile();
        return false;
    }

    /**
     * Releases the lock, if held, and closes the lock file. The file itself is kept.
     */
    public synchronized void unlock() {
        if (lock != null) {
            try {
                lock.release();
            } catch (Exception e) {
            }
            lock = null;
        }
        closeFile();
    }

    private void closeFile() {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {
        }
        try {
            if (lockFile != null) {
                lockFile.close();
            }
        } catch (Exception e) {
        }
        channel = null;
        lockFile = null;
    }
}
