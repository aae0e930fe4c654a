/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters. On
 * any failure, including a null argument, it logs the exception and returns "".
 */
package com.qihoo.yunpan.sdk.android.util;

import java.security.MessageDigest;

/**
 * MD5摘要算法
 */
public final class Md5Hasher {
    public static String md5(String content) {
        try {
            // 生成实现指定摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 使用指定的字节数组更新摘要
            md.update(content.getBytes());

            // 通过执行诸如填充之类的最终操作完成哈希计算。
            byte[] bytes = md.digest();

            // 将摘要转换为十六进制字符串
            StringBuffer hash = new StringBuffer("");

            for (int offset = 0; offset < bytes.length; offset++) {
                int i = bytes[offset];
                // A signed byte is shifted into 0 to 255, so -1 becomes 255 and is written as
                // "ff".
                if (i < 0)
                    i += 256;
                // Padding keeps two characters per byte: 10 gives "0a" rather than "a".
                if (i < 16)
                    hash.append("0");
                hash.append(Integer.toHexString(i));
            }

            // 执行转换并返回
            return hash.toString();

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            return "";
        }
    }
}
