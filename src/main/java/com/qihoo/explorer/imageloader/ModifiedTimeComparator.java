/*
 * Orders the disk cache's files for trimming by modification time, turning the long difference
 * into -1, 0 or 1 rather than casting it to int.
 */
package com.qihoo.explorer.imageloader;

import java.io.File;
import java.util.Comparator;

// Orders files from newest to oldest modification time.
final class ModifiedTimeComparator implements Comparator<File> {
    /**
     * Repeats the logic of compare.
     */
    private static int compareByTime(File f1, File f2) {
        long diff = f2.lastModified() - f1.lastModified();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

    @Override
    public final int compare(File object1, File object2) {
        File f1 = object1;
        File f2 = object2;
        // A newer f2 gives a positive difference and sorts first; for example, times 100 for f1
        // and 200 for f2 give 100, so compare returns 1.
        long diff = f2.lastModified() - f1.lastModified();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
