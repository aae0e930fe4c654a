/*
 * Wraps a byte array used as a digest value. A null array is treated as empty: getBytes
 * substitutes the shared EMPTY array, and equals compares contents through getBytes. fromString
 * derives a digest from a string through ConfigUtil.encode.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.util.Log;

import java.util.Arrays;

public class Md5Digest {
    public static final String TAG = Md5Digest.class.getSimpleName();
    public static final Md5Digest EMPTY = new Md5Digest(new byte[0]);
    private byte[] bytes = null;

    public Md5Digest() {
    }

    public Md5Digest(byte[] bytes) {
        setBytes(bytes);
    }

    public void setBytes(byte[] b) {
        bytes = b;
    }

    public byte[] getBytes() {
        if (bytes == null) {
            // After this, a cleared or never-set digest returns the empty array rather than null,
            // so it equals EMPTY.
            bytes = EMPTY.getBytes();
        }
        return bytes;
    }

    @Override
    public String toString() {
        // Only a null array gives ""; an empty array still goes through bytesToText.
        if (bytes != null) {
            return FileUtils2.bytesToText(bytes);
        }
        return "";
    }

    public void clear() {
        bytes = null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null)
            result = false;
        else {
            Md5Digest digest = (Md5Digest)obj;
            // The same object is equal without a byte comparison; otherwise the byte contents
            // decide.
            result = (this == digest) ? true : Arrays.equals(getBytes(), digest.getBytes());
        }
        return result;
    }

    public static Md5Digest fromString(String text)
    {
        if (text == null) {
            Log.e(TAG, "pathname is null");
        }
        // Every input is prefixed with "__vendor__" before encoding. A null text becomes
        // "__vendor__null".
        text = "__vendor__" + text;
        return new Md5Digest(ConfigUtil.encode(text.getBytes()));
    }
}
