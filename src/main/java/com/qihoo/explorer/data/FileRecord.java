/*
 * Serializable holder for a file's name, path and category, each set to an empty string by the
 * constructor so none starts out null.
 */
package com.qihoo.explorer.data;

import java.io.Serializable;

public final class FileRecord implements Serializable {
    private static final long serialVersionUID = 7488039314000489811L;

    public String name;

    public String path;

    public String category;

    public FileRecord()
    {
        name = "";
        path = "";
        category = "";
    }
}
