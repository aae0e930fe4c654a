/*
 * Callbacks for clearing a choice or choosing one path or several.
 */
package com.qihoo.explorer.fragment;

import java.util.List;

public interface FileListCallback {
    public void onClear();

    public void onPathChosen(String path);

    public void onPathsChosen(List<String> paths);
}
