/*
 * Watches one directory and forwards each of its events to the owning RecursiveFileObserver,
 * turning the event name into a full path by joining the watched directory, a slash and the name.
 */
package com.qihoo.explorer.service;

import android.os.FileObserver;

final class DirectoryObserver extends FileObserver {
    String path;
    final RecursiveFileObserver owner;

    private DirectoryObserver(RecursiveFileObserver owner, String path) {
        this(owner, path, FileObserver.ALL_EVENTS);
        this.path = path;
    }

    public DirectoryObserver(RecursiveFileObserver owner, String path, int mask) {
        super(path, mask);
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void onEvent(int event, String name) {
        // A null name, as on events about the directory itself, is appended as the text "null".
        // For example, "/sdcard/DCIM/null" results, and RecursiveFileObserver.removeDirectory
        // strips that suffix.
        StringBuilder builder = new StringBuilder(String.valueOf(this.path)).append("/").append(name);
        name = builder.toString();
        owner.onEvent(event, name);
    }
}
