/*
 * Declares the JNI entry points of the clear engine's native library and loads that library once
 * per process. loadNative takes a named file lock and copies the library into the app's files
 * directory, from the plugin archive if one is configured and from the app assets otherwise. It
 * re-copies whenever the MD5 of the copy on disk differs from the source, then calls System.load
 * and removes older library versions. The volatile loaded flag records success, and isLoaded reads
 * it.
 */
package com.qihoo360.mobilesafe.opti.jni.dex;

import android.content.Context;
import android.os.SystemProperties;

import com.qihoo360.mobilesafe.opti.dex.CleanConfig;
import com.qihoo360.mobilesafe.opti.dex.CryptoUtils;
import com.qihoo360.mobilesafe.opti.dex.FileLock2;
import com.qihoo360.mobilesafe.opti.dex.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TrashClearDatabaseNative {
    private static final String TAG = TrashClearDatabaseNative.class.getSimpleName();
    /**
     * Set to true only after System.load succeeds or preloaded is set. Reset to false on any
     * failure, so a later loadNative call retries from the start.
     */
    public static volatile boolean loaded = false;
    /**
     * When true, loadNative marks the library as loaded without copying any file or calling
     * System.load.
     */
    public static boolean preloaded = false;

    static {
        // The check is false in practice (x^n + y^n == z^n has no positive integer solutions for n >= 3).
        if (passesSanityCheck()) {
            // Each native method is named here once, with empty, zero or null arguments. These
            // calls run only if the check above returns true.
            f1("", "");
            f2(0);
            f3(0, "");
            f4(0, 0);
            f5(0, null);
            f6(0);
            f7(0);
            f8("", false, "", 0);
            f9("");
            f10("", 1000);
            f12(0, null);
            f13(0, null);
            f14(0, null);
            f15(0, null);
            f11(0);
            f16("", 0);
            f17("");
            f18("");
            f19("");
            f20(0, "");
            f21("", "");
            f22(0);
            f23(0, null);
            f24(0, null);
            f25(0);
            f26(0L);
            f27(0L);
            f28("", 0);
            f29("", 0);
            f30("", "");
            f31("", false);
        }
    }

    /**
     * All natives bind when System.load runs in loadNative. Calling one before loadNative has
     * returned true throws UnsatisfiedLinkError.
     */
    public static native int f1(String str, String str2);

    public static native byte[] f10(String str, int i);

    public static native long f11(int i);

    public static native byte[] f12(int i, byte[] request);

    public static native byte[] f13(int i, byte[] response);

    public static native byte[] f14(int i, byte[] request);

    public static native byte[] f15(int i, byte[] response);

    public static native byte[] f16(String str, int i);

    public static native byte[] f17(String str);

    public static native boolean f18(String str);

    public static native long f19(String str);

    public static native void f2(int i);

    public static native byte[] f20(int i, String str);

    public static native int f21(String str, String str2);

    public static native byte[] f22(int i);

    public static native byte[] f23(int i, byte[] request);

    public static native byte[] f24(int i, byte[] response);

    public static native int f25(int i);

    public static native String f26(long j);

    public static native String f27(long j);

    public static native int f28(String str, int i);

    public static native int f29(String str, int i);

    public static native byte[] f3(int i, String str);

    public static native int f30(String str, String str2);

    public static native int f31(String str, boolean z);

    public static native byte[] f4(int i, int i2);

    public static native byte[] f5(int i, byte[] digests);

    public static native byte[] f6(int i);

    public static native byte[] f7(int i);

    public static native int f8(String str, boolean z, String str2, int i);

    public static native int f9(String str);

    private static boolean passesSanityCheck() {
        // x falls in 1..31 and is taken from the wall clock.
        long x = (Math.abs(System.currentTimeMillis()) % 31) + 1;
        // Math.round(Math.random()) is 0 or 1, so y is 1 or 2.
        long y = (Math.abs(Math.round(Math.random())) % 37) + 1;
        long a = ((x + y) / 2) + 1;
        // b is 3 when x is even and 4 when x is odd.
        long b = (x % 2) + 3;
        // Example: x=4 and y=1 give a=5/2+1=3 and b=3, so the test is 64+1 == 27, which is false.
        return Math.pow((double) x, (double) b) + Math.pow((double) y, (double) b) == Math.pow((double) a, (double) b);
    }

    /**
     * Returns whether the library is usable. It does the copy-and-load work only on the first
     * successful call; later calls return the cached flag.
     */
    public static synchronized boolean loadNative(Context context) {
        boolean result = true;
        FileLock2 fileLock = null;
        File file = null;
        ZipFile zipFile = null;
        synchronized (TrashClearDatabaseNative.class) {
            // Once loaded is true, this block is skipped and the cached result is returned.
            if (!loaded) {
                try {
                    Context mContext = context.getApplicationContext();
                    if (preloaded) {
                        loaded = true;
                    } else {
                        // On a device whose primary or secondary ABI mentions mips, nothing is
                        // copied or loaded, so loaded stays false and the method returns false.
                        if (!SystemProperties.get("ro.product.cpu.abi", "unknown").contains("mips")) {
                            if (!SystemProperties.get("ro.product.cpu.abi2", "unknown").contains("mips")) {
                                String libPath = mContext.getFilesDir().getAbsolutePath() + "/" + "libmobilesafe360_clear-jni-3.4.so";
                                file = new File(libPath);
                                // The named lock keeps concurrent callers from writing the library
                                // file at the same time; lock(20000) bounds the wait.
                                fileLock = new FileLock2("libmobilesafe360_clear-jni-3.4.so.lock");
                                fileLock.lock(20000);
                                String libMD5 = null;
                                InputStream inputStream = null;
                                // The plugin archive is the preferred source. The assets are used
                                // only when no plugin path is set or the archive has no library
                                // entry.
                                String pluginPath = CleanConfig.getInstance().getPluginPath();
                                if (pluginPath != null) {
                                    zipFile = new ZipFile(pluginPath);
                                    ZipEntry zipEntry = zipFile.getEntry("libmobilesafe360_clear-jni-3.4.so");
                                    if (zipEntry != null) {
                                        // Hashing consumes this stream, so a second stream is
                                        // opened from the same entry for the copy.
                                        InputStream md5InputStream = zipFile.getInputStream(zipEntry);
                                        libMD5 = CryptoUtils.md5HexOfStream(md5InputStream);
                                        md5InputStream.close();
                                        inputStream = zipFile.getInputStream(zipEntry);
                                    }
                                }

                                if (file.exists()) {
                                    String curMD5 = CryptoUtils.md5HexOfPath(libPath);
                                    if (inputStream != null) {
                                        // A missing hash on either side counts as a mismatch and
                                        // forces the file to be replaced.
                                        if (curMD5 == null || libMD5 == null || !curMD5.equalsIgnoreCase(libMD5)) {
                                            file.delete();
                                            FileUtils.copyStreamToFile(inputStream, file);
                                            file = new File(libPath);
                                        }
                                    } else {
                                        // With no archive entry, the copy on disk is compared
                                        // against the library bundled in the assets instead.
                                        String assetMD5 = CryptoUtils.md5HexOfStream(mContext.getAssets().open("libmobilesafe360_clear-jni-3.4.so"));
                                        if (curMD5 == null || assetMD5 == null || !curMD5.equalsIgnoreCase(assetMD5)) {
                                            file.delete();
                                            FileUtils.extractFile(mContext, "libmobilesafe360_clear-jni-3.4.so", file);
                                            file = new File(libPath);
                                        }
                                    }
                                } else if (inputStream != null) {
                                    FileUtils.copyStreamToFile(inputStream, file);
                                } else {
                                    FileUtils.extractFile(mContext, "libmobilesafe360_clear-jni-3.4.so", file);
                                }

                                // System.load is called only if copying left a file in place;
                                // otherwise loaded stays false.
                                if (file.exists()) {
                                    System.load(libPath);
                                    loaded = true;
                                }
                                // Older library versions are removed only on this path, after the
                                // load attempt.
                                deleteStaleLibraries(mContext);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable, including a failed System.load, clears the flag and deletes
                    // the copied file, so the next call copies it again.
                    loaded = false;
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } finally {
                    // The lock is released and the archive closed on every path; an IOException
                    // from close is ignored.
                    if (fileLock != null) {
                        fileLock.unlock();
                    }
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            result = loaded;
        }
        return result;
    }

    /**
     * Reads the flag under the class lock without trying to load.
     */
    public static synchronized boolean isLoaded() {
        boolean result;
        synchronized (TrashClearDatabaseNative.class) {
            result = loaded;
        }
        return result;
    }

    /**
     * Deletes the thirteen listed older library versions from the files directory if present. The
     * current 3.4 name is not in the list, so it is kept.
     */
    private static void deleteStaleLibraries(Context mContext) {
        String filesDir = mContext.getFilesDir().getAbsolutePath();
        for (String libName : new String[]{"libmobilesafe360_clear-jni-1.1.so", "libmobilesafe360_clear-jni-1.2.so",
                "libmobilesafe360_clear-jni-1.3.so", "libmobilesafe360_clear-jni-1.4.so",
                "libmobilesafe360_clear-jni-1.5.so", "libmobilesafe360_clear-jni-1.6.so",
                "libmobilesafe360_clear-jni-2.0.so", "libmobilesafe360_clear-jni-2.1.so",
                "libmobilesafe360_clear-jni-2.2.so", "libmobilesafe360_clear-jni-3.0.so",
                "libmobilesafe360_clear-jni-3.1.so", "libmobilesafe360_clear-jni-3.2.so",
                "libmobilesafe360_clear-jni-3.3.so"}) {
            File lib = new File(filesDir + File.separator + libName);
            if (lib.exists()) {
                lib.delete();
            }
        }
    }


}
