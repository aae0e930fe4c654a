/*
 * Wraps a 16-byte digest that keys one path segment. fromName builds it as the MD5 of a fixed
 * prefix plus the name. equals compares contents, and an item without bytes compares as ANY.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.util.Log;

import java.util.Arrays;

public class FileItem2 {
    public final static String TAG = FileItem2.class.getSimpleName();
    /**
     * The digest of "__360__*": the rule segment that stands for any one path segment. It is also
     * what an item without bytes reads as.
     */
    public static final FileItem2 ANY = new FileItem2(new byte[]{
            -16, -44, 47, -102, 16, 109, 40, 79,
            -13, 107, 117, -120, 107, -41, 79, -112
    });
    private byte[] bytes = null;

    public FileItem2() {
    }

    public FileItem2(byte[] sb) {
        setBytes(sb);
    }

    public void setBytes(byte[] sb) {
        bytes = sb;
    }

    /**
     * Falls back to ANY's own array, not a copy.
     */
    public byte[] getBytes() {
        // From now on the item holds ANY's array, until reset clears it again.
        if (bytes == null) {
            bytes = ANY.getBytes();
        }

        return bytes;
    }

    @Override
    public String toString() {
        return (bytes != null) ? HexUtils.toHex(bytes) : "";
    }

    public void reset() {
        bytes = null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj == null) {
            return false;
        } else {
            FileItem2 another = (FileItem2) obj;
            // Two items without bytes are equal, and each of them equals ANY.
            ret = (this == another) ? true
                    : Arrays.equals(getBytes(), another.getBytes());
        }

        return ret;
    }

    public static FileItem2 fromName(String path) {
        // A null path is only logged. String concatenation then hashes the prefix followed by
        // "null".
        if (path == null) {
            Log.e(TAG, "pathname is null");
        }

        String filehead = "__360__";
        String prekey = filehead + path;
        // getBytes uses the platform default charset, so names that are not ASCII hash by that
        // encoding.
        byte[] seed = prekey.getBytes();
        byte[] fpk = CryptoUtils.md5(seed);

        return new FileItem2(fpk);
    }
}
