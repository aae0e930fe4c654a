/*
 * Accepts directory entries whose names begin with a fixed prefix; the directory argument is
 * ignored. The match is case-sensitive, and an empty prefix accepts every name.
 */
package com.qihoo.appupdate;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter based on prefix
 */
final class PrefixFilenameFilter implements FilenameFilter {
    final UpdateManager manager;
    private final String prefix;

    PrefixFilenameFilter(UpdateManager manager, String prefix) {
        this.manager = manager;
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String fileName) {
        return fileName.startsWith(prefix);
    }
}
