/*
 * Compression progress callbacks: onFileStart per file path, then onComplete, with the caller's
 * index.
 */
package com.qihoo.explorer.util;

public interface ZipProgressListener {
    void onFileStart(String path, int index);
    void onComplete(int index);
}
