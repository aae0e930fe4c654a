/*
 * Progress callbacks: onFileStart per file path, then onComplete, both with the caller's index.
 */
package com.qihoo.explorer.util;

public interface DeleteProgressListener {
    public abstract void onFileStart(String path, int index);
    public abstract void onComplete(int index);
}
