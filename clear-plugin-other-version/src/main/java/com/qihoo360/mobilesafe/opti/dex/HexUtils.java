/*
 * Converts between bytes and lowercase hex text, and builds strings from code arrays.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class HexUtils {
    
    /**
     * Appends, in order, the characters from CodeArrays.toCodes(codes), then from
     * CodeArrays.toCodes(chars), then each rawCodes value cast to char.
     */
    public static String toStringFromCodes(int[] codes, char[] chars, int[] rawCodes) {
        String s = "";
        for (int e : CodeArrays.toCodes(codes)) {
            s += (char) e;
        }
        for (int e : CodeArrays.toCodes(chars)) {
            s += (char) e;
        }
        for (int e : rawCodes) {
            s += (char) e;
        }
        return s;
    }

    /**
     * Writes two lowercase digits per byte, high nibble first, so byte 0x1F gives "1f"; null in
     * gives null out.
     */
    public static String bytesToHex(byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append("0123456789abcdef".charAt((b & 0xF0) >> 4)).append("0123456789abcdef".charAt(
                    (b & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * Reads digit pairs, in upper or lower case, into bytes, so "1F" gives 0x1F. An odd length
     * makes charAt(i + 1) throw, and a non-hex character throws RuntimeException from
     * hexDigitValue.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((hexDigitValue(hex.charAt(i)) << 4) | hexDigitValue(hex.charAt(i + 1)));
        }
        return data;
    }

    public static int hexDigitValue(char c) {
        int ret;
        if (c >= '0' && c <= '9') {
            ret = c - '0';
        }
        else if (c >= 'A' && c <= 'F') {
            ret = (c - 'A') + 10;
        }
        else if (c >= 'a' && c <= 'f') {
            ret = (c - 'a') + 10;
        }
        else {
            throw new RuntimeException("invalid hex char '" + c + "'");
        }
        return ret;
    }
}
