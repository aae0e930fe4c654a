/*
 * Computes the MD5 of a regular file's contents and returns it as a 32-character lowercase hex
 * string. The file is streamed through a DigestInputStream in 1 KB chunks, so the digest is
 * updated as the bytes are read. Read errors are rethrown as FileNotFoundException with the
 * original IOException attached as the cause.
 */
package com.qihoo.appupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件哈希工具类
 */
public final class FileHasher {
    /**
     * 计算文件的MD5值
     */
    public static String computeMd5(File file) throws FileNotFoundException {
        // Missing paths and directories are both rejected here, before any stream is opened.
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException("File not exists");
        }

        FileInputStream fileInputStream = new FileInputStream(file);
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        DigestInputStream digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
        byte[] buffer = new byte[1024];

        try {
            // Reading through the stream feeds the digest
            while (digestInputStream.read(buffer, 0, buffer.length) > 0) {
            }
        } catch (IOException e) {
            // Wrapping the IOException keeps the method's declared exception type while still
            // exposing the real cause through getCause().
            FileNotFoundException error = new FileNotFoundException("File read failed: " + e.getMessage());
            error.initCause(e);
            throw error;
        } finally {
            try {
                // Closing in finally releases the file whether the read loop completes or throws.
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] digest = messageDigest.digest();
        // Signum 1 makes the 16 digest bytes a positive number, so the result has no minus sign.
        // toString(16) drops leading zeros, so a digest starting with byte 0x0a yields 31
        // characters, and the loop below pads it back to 32.
        String md5String = new BigInteger(1, digest).toString(16);
        while (md5String.length() < 32) {
            md5String = "0" + md5String;
        }
        return md5String;
    }
}
