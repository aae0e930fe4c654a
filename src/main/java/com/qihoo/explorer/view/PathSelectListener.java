/*
 * Receives the folder path a user confirms in SelectPathDialog.
 */
package com.qihoo.explorer.view;

public interface PathSelectListener {

    public void onPathSelected(String path);
}
