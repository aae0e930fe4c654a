package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * File, asset and system helpers of the engine. Its data files live in the app files directory;
 * a file missing there is read from the assets.
 */
public class FileUtils {

    /**
     * @return the service, or null when it is not available
     */
    public static Object getSystemService(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bytes as text that holds no path separator or ';' (hex digits), so it can be a path segment
     * or a field of a ';'-separated line. decode() gives the bytes back.
     */
    public static String encode(byte[] data) {
        return HexUtils.toHex(data);
    }

    public static byte[] decode(String text) {
        return HexUtils.fromHex(text);
    }

    /**
     * Opens the data file: the copy in the files directory if there is one, else the asset.
     *
     * @return the stream, or null when neither exists
     */
    public static InputStream openStream(Context context, String name) {
        try {
            File file = context.getFileStreamPath(name);
            if (file != null && file.isFile()) {
                return new FileInputStream(file);
            }
            return context.getAssets().open(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the asset to dest. A missing asset or a write error throws IOException; a partly
     * written dest is deleted.
     */
    public static void extractAsset(Context context, String asset, File dest) throws IOException {
        InputStream in = context.getAssets().open(asset);
        try {
            copyStreamToFile(in, dest);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like extractAsset, but quiet: returns false and leaves no file on failure.
     */
    public static boolean extractFile(Context context, String asset, File dest) {
        try {
            extractAsset(context, asset, dest);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the rest of the stream to dest, replacing it. The stream is not closed. On an error
     * dest is deleted and the IOException rethrown.
     */
    public static void copyStreamToFile(InputStream in, File dest) throws IOException {
        OutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            ok = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (!ok) {
                dest.delete();
            }
        }
    }

    /**
     * The version of a data file is the number in its "name.timestamp" companion. Missing or
     * unreadable gives 0.
     */
    public static long getLocalVersion(Context context, String name) {
        return readLong(new File(context.getFilesDir(), name + ".timestamp"));
    }

    /**
     * The version of the shipped copy, from the asset "name.timestamp"; 0 when absent.
     */
    public static long getAssetVersion(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name + ".timestamp");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Makes the file readable by everyone.
     */
    public static boolean makeReadable(String path) {
        return new File(path).setReadable(true, false);
    }

    /**
     * Reads one value of an INI-style data file (see openStream and ConfigStore).
     *
     * @return the value, or null when the file, the section or the key is missing
     */
    public static String readConfig(Context context, String name, String section, String key) {
        InputStream in = openStream(context, name);
        if (in == null) {
            return null;
        }
        try {
            ConfigStore store = new ConfigStore();
            store.load(in);
            return store.getValue(section, key);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @return the number on the first line, or 0 when the file is missing or holds no number
     */
    public static long readLong(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return Long.parseLong(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replaces the file's content. IO errors are thrown to the caller.
     */
    public static boolean writeString(File file, String content) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
        try {
            writer.write(content);
            writer.flush();
            return true;
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
    }
}
