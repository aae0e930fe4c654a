package com.qihoo360.mobilesafe.opti.dex;

/**
 * Hex text of byte arrays, two lowercase digits per byte, high nibble first.
 */
public class HexUtils {

    public static String toHex(byte[] raw) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append("0123456789abcdef".charAt((b & 0xF0) >> 4)).append("0123456789abcdef".charAt(b & 0x0F));
        }
        return hex.toString();
    }

    /**
     * Accepts both letter cases. An odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("odd hex length " + len);
        }
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((digit(hex.charAt(i)) << 4) | digit(hex.charAt(i + 1)));
        }
        return data;
    }

    private static int digit(char c) {
        int d = Character.digit(c, 16);
        if (d < 0) {
            throw new IllegalArgumentException("invalid hex char '" + c + "'");
        }
        return d;
    }
}
