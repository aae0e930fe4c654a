/*
 * Builds history entries through chained constructors: the File form reads parent, name, length,
 * modification time and directory flag, the middle form stamps the current time as delete time,
 * and the full form passes every value to RecycleModel.
 */
package com.qihoo.explorer.model;

import java.io.File;

public class HistoryModel extends RecycleModel {
    /**
     * @param path
     *            不带文件名
     */
    public HistoryModel(String disk, String path, String fileName, long size,
                        long lastModifyTime, boolean isDirectory, long deleteTime,
                        int visibility) {
        super(disk, path, fileName, size, lastModifyTime, isDirectory,
                deleteTime, visibility);
    }

    /**
     * @param path
     *            不带文件名
     */
    public HistoryModel(String disk, String path, String fileName, long size,
                        long lastModifyTime, boolean isDirectory, int visibility) {
        // Delete time is the moment of construction, in epoch milliseconds.
        this(disk, path, fileName, size, lastModifyTime, isDirectory, System
                .currentTimeMillis(), visibility);
    }

    public HistoryModel(String disk, File file, int visibility) {
        // getParent() gives null for a bare name like "a.txt", and length() gives 0 for a missing
        // file.
        this(disk, file.getParent(), file.getName(), file.length(), file
                .lastModified(), file.isDirectory(), visibility);
    }


}
