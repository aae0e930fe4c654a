/*
 * Records a file found during a scan with its size, path, name, category and the album, meaning
 * its parent folder's name and path. The shorter constructors fill the missing fields from the
 * path through FileUtils and FileTypeResolver before reaching the six-argument one.
 */
package com.qihoo.explorer.model;

import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileTypeResolver;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;

public class ScanFileItem {
    public String path;
    public String album;
    public String name;
    public String albumPath;
    public long size;
    public FileCategory2 category;

    public ScanFileItem (long size, String path) {
        // The category comes from the path's extension and the album from the parent folder name.
        this (size, path, FileTypeResolver.getCategory(FileUtils.extractExtension(path)), FileUtils.getParentName(path));
    }

    public ScanFileItem (long size, String path, FileCategory2 category) {
        this (size, path, category, FileUtils.getParentName(path));
    }

    public ScanFileItem (long size, String path, FileCategory2 category, String album) {
        this (size, path, FileUtils.getFileName(path), category, album, FileUtils.getParentDirectory(path));
    }

    public ScanFileItem (long size, String path, String name, FileCategory2 category) {
        this (size, path, name, category, FileUtils.getParentName(path), FileUtils.getParentDirectory(path));
    }

    public ScanFileItem (long size, String path, String name, FileCategory2 category, String album, String albumPath) {
        this.size = size;
        this.path = path;
        this.name = name;
        this.album = album;
        this.albumPath = albumPath;
        this.category = category;
    }

    public ScanFileItem(File file) {
        // Here albumPath is the parent path with a separator appended, and album is the parent
        // folder's name.
        this(file.length(), file.getAbsolutePath(), file.getName(), FileTypeResolver.getCategory(file),
                file.getParentFile().getName(), file.getParent() + File.separator);
    }
}
