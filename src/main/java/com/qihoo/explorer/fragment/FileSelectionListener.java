/*
 * Callbacks for clearing, selecting one path, or selecting all given paths.
 */
package com.qihoo.explorer.fragment;

import java.util.List;

public interface FileSelectionListener {
    public void onClear();

    public void onSelect(String path);

    public void onSelectAll(List<String> paths);
}
