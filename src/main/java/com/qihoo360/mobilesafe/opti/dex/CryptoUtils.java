/*
 * Computes MD5 digests of byte arrays, strings, files and streams, as raw bytes or as hex text
 * through HexUtils, and decrypts hex-encoded DES ciphertext. The path variants pass a File to
 * md5OfFile, and the stream variant uses the same loop: 1024-byte chunks are fed to the digest
 * until end of input. Any failure there is swallowed, and the method returns null. desDecrypt
 * builds its DES key from the MD5 of the key string and returns an empty string when any step
 * fails. No state is kept between calls.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoUtils {

    /* MD5 */
    public static byte[] md5(byte[] data) {
        // Stays null when no MD5 provider exists, so callers that hex-encode the result must
        // handle null.
        byte[] md5 = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (md != null) {
            md.update(data);
            md5 = md.digest();
        }

        return md5;
    }

    public static String md5Hex(byte[] data) {
        return HexUtils.toHex(md5(data));
    }

    public static String md5Hex(String data) {
        // getBytes uses the platform default charset, so the same text can hash differently under
        // another default charset.
        return md5Hex(data.getBytes());
    }

    public static String md5HexOfPath(String path) {
        byte[] md5 = md5OfPath(path);
        if (md5 != null) {
            return HexUtils.toHex(md5);
        }
        return null;
    }

    /**
     * The wrapper is closed in the finally block, and closing a BufferedInputStream closes the
     * stream it wraps, so the caller's stream is always closed on return.
     */
    public static String md5HexOfStream(InputStream inputStream) {
        byte[] md = null;

        BufferedInputStream os = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            os = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = os.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
            md = digest.digest();
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }

        if (md != null) {
            return HexUtils.toHex(md);
        }
        return null;
    }

    public static byte[] md5OfPath(String path) {
        return md5OfFile(new File(path));
    }

    public static byte[] md5OfFile(File file) {
        BufferedInputStream os = null;
        byte[] md = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            os = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = os.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
            // The finally block repeats the close, so the file handle is also released when read
            // throws before this line.
            os.close();
            md = digest.digest();
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        return md;
    }

    public static String desDecrypt(String message, String key) {
        // The empty default is what callers get on any failure, so it cannot be told apart from a
        // ciphertext that decrypts to empty text.
        String res = "";
        try {
            SecureRandom random = new SecureRandom();
            // MD5 gives 16 bytes; DESKeySpec uses only the first 8 as the DES key.
            DESKeySpec desKey = new DESKeySpec(md5(key.getBytes()));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // The bare "DES" transformation leaves mode and padding to the provider's defaults,
            // and the message must have been encrypted with the same ones.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);
            // The message is hex text decoded to bytes first; the plaintext bytes become a String
            // in the default charset.
            byte[] decResults = cipher.doFinal(HexUtils.fromHex(message));
            res = new String(decResults);
        } catch (Exception e) {
        }

        return res;
    }

}
