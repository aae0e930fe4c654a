/*
 * Extracts a bundled native library into the app's files directory, replaces it when its hash
 * differs from the copy in the plugin archive or assets, loads it with System.load, and declares
 * the native entry points that become callable once that load succeeds. Within this class,
 * loadLibrary is the only code that sets loaded to true, so callers should check its return value
 * or isLoaded before calling any native method. Extraction runs under the class monitor and a
 * named file lock. A successful pass also deletes older library versions from the same directory.
 */
package com.qihoo360.mobilesafe.opti.jni.dex;

import android.content.Context;
import android.os.SystemProperties;

import com.qihoo360.mobilesafe.opti.dex.FileUtils2;
import com.qihoo360.mobilesafe.opti.dex.PluginEnvironment;
import com.qihoo360.mobilesafe.opti.dex.FileLock2;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TrashClearDatabaseNative {

    private static final String DUMMY = "";

    /**
     * Current library name, used as the entry name in both the plugin archive and the assets and
     * as the target file name in the files directory; the lock name below is this name plus .lock.
     */
    private static final String FILENAME = "libmobilesafe360_clear-jni-3.5.so";

    /**
     * The superseded names from FILENAME_1_1 through FILENAME_3_4 are read only by
     * deleteOldLibraries, which removes them.
     */
    private static final String FILENAME_1_1 = "libmobilesafe360_clear-jni-1.1.so";

    private static final String FILENAME_1_2 = "libmobilesafe360_clear-jni-1.2.so";

    private static final String FILENAME_1_3 = "libmobilesafe360_clear-jni-1.3.so";

    private static final String FILENAME_1_4 = "libmobilesafe360_clear-jni-1.4.so";

    private static final String FILENAME_1_5 = "libmobilesafe360_clear-jni-1.5.so";

    private static final String FILENAME_1_6 = "libmobilesafe360_clear-jni-1.6.so";

    private static final String FILENAME_2_0 = "libmobilesafe360_clear-jni-2.0.so";

    private static final String FILENAME_2_1 = "libmobilesafe360_clear-jni-2.1.so";

    private static final String FILENAME_2_2 = "libmobilesafe360_clear-jni-2.2.so";

    private static final String FILENAME_3_0 = "libmobilesafe360_clear-jni-3.0.so";

    private static final String FILENAME_3_1 = "libmobilesafe360_clear-jni-3.1.so";

    private static final String FILENAME_3_2 = "libmobilesafe360_clear-jni-3.2.so";

    private static final String FILENAME_3_3 = "libmobilesafe360_clear-jni-3.3.so";

    private static final String FILENAME_3_4 = "libmobilesafe360_clear-jni-3.4.so";

    /**
     * When this is already true, loadLibrary marks the library loaded without extracting anything
     * or calling System.load; nothing in this class sets it.
     */
    public static boolean initialized = false;

    private static final String TAG = TrashClearDatabaseNative.class.getSimpleName();

    /**
     * Set true only after System.load returns, and reset to false whenever any step of loadLibrary
     * throws.
     */
    public static volatile boolean loaded = false;

    static {
        // The equation checked here has no solution in positive integers.
        if (runMathCheck()) {
            f1(DUMMY, DUMMY);
            f2(0);
            f3(0, DUMMY);
            f4(0, 0);
            f5(0, null);
            f6(0);
            f7(0);
            f8(DUMMY, false, DUMMY, 0);
            f9(DUMMY);
            f10(DUMMY, 1000);
            f12(0, null);
            f13(0, null);
            f14(0, null);
            f15(0, null);
            f11(0);
            f16(DUMMY, 0);
            f17(DUMMY);
            f18(DUMMY);
            f19(DUMMY);
            f20(0, DUMMY);
            f21(DUMMY, DUMMY);
            f22(0);
            f23(0, null);
            f24(0, null);
            f25(0);
            f26(0);
            f27(0);
            f28(DUMMY, 0);
            f29(DUMMY, 0);
            f30(DUMMY, DUMMY);
            f31(DUMMY, false);
            f32(0, null);
            f33(0, null);
        }
    }

    public static native int f1(String first, String second);

    public static native void f2(int value);

    public static native byte[] f3(int value, String text);

    public static native byte[] f4(int first, int second);

    public static native byte[] f5(int value, byte[] data);

    public static native byte[] f6(int value);

    public static native byte[] f7(int value);

    public static native int f8(String first, boolean flag, String second, int value);

    public static native int f9(String text);

    public static native byte[] f10(String text, int value);

    public static native long f11(int value);

    public static native byte[] f12(int value, byte[] data);

    public static native byte[] f13(int value, byte[] data);

    public static native byte[] f14(int value, byte[] data);

    public static native byte[] f15(int value, byte[] data);

    public static native byte[] f16(String text, int value);

    public static native byte[] f17(String text);

    public static native boolean f18(String text);

    public static native long f19(String text);

    public static native byte[] f20(int value, String text);

    public static native int f21(String first, String second);

    public static native byte[] f22(int value);

    public static native byte[] f23(int value, byte[] data);

    public static native byte[] f24(int value, byte[] data);

    public static native int f25(int value);

    public static native String f26(long value);

    public static native String f27(long value);

    public static native int f28(String text, int value);

    public static native int f29(String text, int value);

    public static native int f30(String first, String second);

    public static native int f31(String text, boolean flag);

    public static native byte[] f32(int value, byte[] data);

    public static native byte[] f33(int value, byte[] data);

    /**
     * Returns true at once if the library is already loaded, and returns false on MIPS devices by
     * checking both ABI properties; a failure while reading those properties also returns false.
     */
    public static synchronized boolean loadLibrary(Context context) {
        if (loaded) {
            return loaded;
        }
        if (initialized) {
            loaded = true;
            return loaded;
        }
        try {
            // SystemProperties is a hidden platform class, so any Throwable from reading it is
            // treated the same as an unsupported ABI.
            if (SystemProperties.get("ro.product.cpu.abi", "unknown").contains("mips")
                    || SystemProperties.get("ro.product.cpu.abi2", "unknown").contains("mips")) {
                return false;
            }
        } catch (Throwable th) {
            return false;
        }
        InputStream opened = null;
        ZipFile zip = null;
        File file = null;
        FileLock2 fileLock = null;
        try {
            String libPath = context.getFilesDir().getAbsolutePath() + File.separator + FILENAME;
            file = new File(libPath);
            fileLock = new FileLock2("libmobilesafe360_clear-jni-3.5.so.lock");
            // Holding the named lock keeps other holders of the same lock from rewriting the file
            // while this call hashes, copies or loads it.
            fileLock.lock(30000);
            if (loaded) {
                return loaded;
            }
            // The plugin archive copy takes priority over the asset. Its entry is opened twice,
            // once to hash and once kept open as opened for copying, because hashing consumes the
            // first stream.
            String pluginPath = PluginEnvironment.getInstance().getPluginPath();
            String md5 = null;
            if (pluginPath != null) {
                zip = new ZipFile(pluginPath);
                ZipEntry entry = zip.getEntry(FILENAME);
                if (entry != null) {
                    InputStream is = zip.getInputStream(entry);
                    md5 = FileUtils2.computeHash(is);
                    is.close();
                    opened = zip.getInputStream(entry);
                }
            }
            // Replace the installed library when its hash is unknown or differs from the source
            if (file.exists()) {
                String contentMd5 = FileUtils2.computeFileHash(libPath);
                if (opened != null) {
                    // For example, if the installed hash equals the archive hash ignoring case,
                    // the file is kept; a null hash on either side or a mismatch deletes it and
                    // copies the archive entry again.
                    if (contentMd5 == null || md5 == null || !contentMd5.equalsIgnoreCase(md5)) {
                        file.delete();
                        FileUtils2.copyStream(opened, file);
                        file = new File(libPath);
                    }
                } else {
                    // With no archive entry, the asset becomes the source. Its hash comes from a
                    // separate stream that is closed before copyFromAssets reads the asset again.
                    InputStream assetIs = context.getAssets().open(FILENAME);
                    try {
                        md5 = FileUtils2.computeHash(assetIs);
                    } finally {
                        assetIs.close();
                    }
                    if (contentMd5 == null || md5 == null || !contentMd5.equalsIgnoreCase(md5)) {
                        file.delete();
                        FileUtils2.copyFromAssets(context, FILENAME, file);
                        file = new File(libPath);
                    }
                }
            } else if (opened != null) {
                // There is no installed file yet, so the library is copied straight from whichever
                // source exists, the archive first.
                FileUtils2.copyStream(opened, file);
            } else {
                FileUtils2.copyFromAssets(context, FILENAME, file);
            }
            // If no file exists after copying, loaded stays false; old versions are still pruned
            // and false is returned.
            if (file.exists()) {
                System.load(libPath);
                loaded = true;
            }
            deleteOldLibraries(context);
            return loaded;
        } catch (Throwable th) {
            // Any failure, including an error from System.load, deletes the possibly partial file
            // so the next call starts from a fresh copy.
            loaded = false;
            if (file != null && file.exists()) {
                file.delete();
            }
            return false;
        } finally {
            // The streams and the zip are closed and the lock is released on every exit, including
            // the early return inside the try.
            if (opened != null) {
                try {
                    opened.close();
                } catch (Exception e) {
                }
            }
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                }
            }
            if (fileLock != null) {
                fileLock.unlock();
            }
        }
    }

    /**
     * Synchronized, so it waits while a loadLibrary call is in progress.
     */
    public static synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Deletion results are ignored and absent files are skipped, so a failed delete never affects
     * the load result.
     */
    private static void deleteOldLibraries(Context context) {
        String absolutePath = context.getFilesDir().getAbsolutePath();
        String[] oldNames = new String[]{FILENAME_1_1, FILENAME_1_2, FILENAME_1_3, FILENAME_1_4, FILENAME_1_5, FILENAME_1_6, FILENAME_2_0, FILENAME_2_1, FILENAME_2_2, FILENAME_3_0, FILENAME_3_1, FILENAME_3_2, FILENAME_3_3, FILENAME_3_4};
        for (String oldName : oldNames) {
            File file = new File(absolutePath + File.separator + oldName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * a falls in 1..31 from the clock and b is 1 or 2, because rounding a value in [0,1) gives 0
     * or 1; c = 1 + (a+b)/2, and the exponent is 3 for even a and 4 for odd a. For example, a=5
     * and b=2 give c=4 and exponent 4, and 625+16 is not 256.
     */
    private static boolean runMathCheck() {
        long a = 1 + (Math.abs(System.currentTimeMillis()) % 31);
        long b = 1 + (Math.abs(Math.round(Math.random())) % 37);
        long c = 1 + ((a + b) / 2);
        long pow = 3 + (a % 2);
        return Math.pow((double) a, (double) pow) + Math.pow((double) b, (double) pow) == Math.pow((double) c, (double) pow);
    }
}
