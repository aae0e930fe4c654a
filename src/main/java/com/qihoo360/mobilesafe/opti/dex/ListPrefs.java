package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Lists kept as files in the files directory, one entry per line.
 */
public class ListPrefs {

    /**
     * Replaces the file "name" in the files directory with the list; an empty list leaves an empty
     * file. A null list is ignored.
     */
    public static void saveList(Context context, List<String> list, String name) {
        if (list == null) {
            return;
        }
        FileStore.writeLines(new File(context.getFilesDir(), name).getAbsolutePath(), list);
    }
}
