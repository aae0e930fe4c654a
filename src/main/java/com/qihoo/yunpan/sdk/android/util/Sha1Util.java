/*
 * Computes SHA-1 digests and renders them as lowercase hex, two characters per byte taken from the
 * HEX_DIGITS table. sha1Hex hashes an in-memory byte array, while fileDigest streams a file
 * through a DigestInputStream in reads of BUFFER_SIZE bytes. Digest failures are logged through
 * FileLogger and produce null instead of a digest.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * 本地文件SHA1算法
 */
public final class Sha1Util {

    /**
     * Sets only how many reads a file takes; the digest does not depend on it.
     */
    public static final int BUFFER_SIZE = 1024;

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f" };

    private static String byteToHex(byte b) {
        // Example: the byte -91 becomes 165, so d1 = 10 and d2 = 5, giving "a5".
        int n = b;
        if (n < 0)
            n = n + 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return new StringBuffer(String.valueOf(HEX_DIGITS[d1])).append(HEX_DIGITS[d2]).toString();
    }

    private static String fileSha1(String aFilePath) {
        return bytesToHex(fileDigest(aFilePath));
    }

    /**
     * SHA-1 yields 20 bytes, so a successful result is 40 hex characters.
     */
    public static String sha1Hex(byte[] infoBytes) {
        return bytesToHex(sha1(infoBytes));
    }

    private static byte[] fileDigest(String aFilePath) {
        FileInputStream fin = null;
        DigestInputStream din = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            fin = new FileInputStream(aFilePath);
            din = new DigestInputStream(fin, messagedigest);
            byte[] buffer = new byte[BUFFER_SIZE];
            // reading through the stream feeds the digest
            while (din.read(buffer) != -1) {
            }
            // The digest comes from the same MessageDigest that the stream updated on every read,
            // so it covers the whole file.
            return messagedigest.digest();
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            return null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                }
            }
            if (din != null) {
                try {
                    din.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static byte[] sha1(byte[] infoBytes) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            return messagedigest.digest(infoBytes);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            return null;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        // Each byte maps to two digits through the same steps as byteToHex, and the digits are
        // appended in array order.
        for (int i = 0; i < bytes.length; i++) {
            int n = bytes[i];
            if (n < 0)
                n = n + 256;
            int d1 = n / 16;
            int d2 = n % 16;
            sb.append(new StringBuffer(String.valueOf(HEX_DIGITS[d1])).append(HEX_DIGITS[d2])
                    .toString());
        }
        return sb.toString();
    }

}
