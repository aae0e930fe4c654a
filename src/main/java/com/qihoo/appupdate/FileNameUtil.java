package com.qihoo.appupdate;

import android.text.TextUtils;

/**
 * Checks names used for the downloaded apk inside the update folder.
 */
final class FileNameUtil {

    private FileNameUtil() {
    }

    /**
     * A valid name is a single path segment of letters, digits, '.', '_' or '-', at most 255
     * chars, and not "." or "..". Null and "" are invalid.
     */
    static boolean isValid(String fileName) {
        if (TextUtils.isEmpty(fileName) || fileName.length() > 255) {
            return false;
        }
        if (".".equals(fileName) || "..".equals(fileName)) {
            return false;
        }
        return fileName.matches("[A-Za-z0-9._\\-]+");
    }
}
