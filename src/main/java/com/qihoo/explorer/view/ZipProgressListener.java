/*
 * Told when the zip progress dialog is cancelled or sent to the background.
 */
package com.qihoo.explorer.view;

public interface ZipProgressListener {
    void onCancel(int type);

    void onBackground(int type);
}
