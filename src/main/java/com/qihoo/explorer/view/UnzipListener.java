/*
 * Receives the destination path chosen for extracting an archive.
 */
package com.qihoo.explorer.view;

public interface UnzipListener {
    void onUnzipPathSelected(String path);
}
