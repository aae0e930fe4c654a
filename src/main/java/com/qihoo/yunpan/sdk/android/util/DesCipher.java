/*
 * Encrypts and decrypts strings with DES in CBC mode using PKCS5 padding, turning the ciphertext
 * into text through ByteTextConverter and back. Both methods build the key and IV from the same
 * literal, so text produced by encrypt can be read back by decrypt. Each returns an empty string
 * for null or empty input, and logs any failure through FileLogger before returning an empty
 * string.
 */
package com.qihoo.yunpan.sdk.android.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密算法。
 */
public final class DesCipher {

    private final String key = "CHANGEME";

    private final String transformation = "DES/CBC/PKCS5Padding";

    public static String encrypt(String src) {
        String result = "";
        if (src != null && (!src.equals(""))) {
            try {
                IvParameterSpec iv = new IvParameterSpec("CHANGEME".getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec("CHANGEME".getBytes(), "DES");

                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

                // The plaintext bytes come from the platform default charset, and decrypt rebuilds
                // the string with that same default, so both ends must share it.
                byte[] encrypted = cipher.doFinal(src.getBytes());

                result = ByteTextConverter.encode(encrypted);
            } catch (Exception e) {
                FileLogger.logThrowable(e);
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    public static String decrypt(String secret) {
        String result = "";
        if (secret != null && (!secret.equals(""))) {
            try {
                byte[] encrypted = ByteTextConverter.decode(secret);

                IvParameterSpec iv = new IvParameterSpec("CHANGEME".getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec("CHANGEME".getBytes(), "DES");

                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

                // A wrong key, wrong IV or damaged ciphertext makes doFinal throw, which is caught
                // below and yields an empty string.
                byte[] original = cipher.doFinal(encrypted);

                result = new String(original);
            } catch (Exception e) {
                FileLogger.logThrowable(e);
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }
}
