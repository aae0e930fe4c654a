/*
 * Receives the destination path chosen for creating an archive.
 */
package com.qihoo.explorer.view;

public interface ZipListener {
    void onZipPathSelected(String path);
}
