package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The engine's encrypted data files and the storage roots it scans. Files are DES-encrypted the
 * same way CryptoUtils.desDecrypt reads single lines: the DES key is the MD5 of the key text.
 */
public class CryptoIo {

    /**
     * The session key from the native library; without the library, the device's hashed id, so
     * files the engine writes can be read back on the same device.
     */
    public static String getKey(Context context) {
        String key = NativeSessionHelper.getSessionKey(context);
        if (TextUtils.isEmpty(key)) {
            key = VersionUtils.getHashedId(context);
        }
        return key;
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(CryptoUtils.md5(key.getBytes()))));
        return cipher;
    }

    /**
     * @return a stream of the plain data; closing it closes in
     */
    public static InputStream decrypt(InputStream in, String key) throws Exception {
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key));
    }

    /**
     * Writes the encrypted content of the plain file src to dst, replacing it. On failure dst is
     * deleted.
     */
    public static boolean copyEncrypted(File src, File dst, String key) {
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            in = new FileInputStream(src);
            out = new CipherOutputStream(new FileOutputStream(dst), cipher(Cipher.ENCRYPT_MODE, key));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            ok = true;
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        if (!ok) {
            dst.delete();
        }
        return ok;
    }

    /**
     * The mounted storage roots: the primary external storage, then the roots of the app's other
     * external volumes. Empty when none is mounted.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        File[] dirs = null;
        try {
            dirs = context.getExternalFilesDirs(null);
        } catch (Exception e) {
        }
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int i = path.indexOf("/Android/data/");
                if (i > 0 && !paths.contains(path.substring(0, i))) {
                    paths.add(path.substring(0, i));
                }
            }
        }
        return paths;
    }
}
