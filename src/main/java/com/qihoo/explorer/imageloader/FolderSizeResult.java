/*
 * Holds one computed count with its path and callback; deliver runs on the handler thread and
 * passes only the count.
 */
package com.qihoo.explorer.imageloader;

public final class FolderSizeResult {
    private SizeCallback callback;
    private String path;
    private long size;

    public FolderSizeResult(long size, String path, SizeCallback callback) {
        this.size = size;
        this.path = path;
        this.callback = callback;
    }

    public final void deliver() {
        this.callback.onSizeComputed(this.size);
    }
}
