/*
 * Plain data holder for one directory-page entry: path, name, icon resource and space figures, all
 * public and mutable.
 */
package com.qihoo.explorer.model;

/**
 * 目录页的一个入口：存储卷、系统目录或回收站，带图标和空间（字节）
 */
public class DirCategory {

    public String fullPath;

    public String name;

    public int icon;

    public long total;

    public long free;

    public DirCategory (String path, String name, int icon) {
        this.fullPath = path;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Chains to the three-argument constructor; without this one, total and free stay 0.
     */
    public DirCategory (String path, String name, int icon, long total, long free) {
        this(path, name, icon);
        this.total = total;
        this.free = free;
    }

    public int getIcon () {
        return icon;
    }

    public String getName () {
        return name;
    }

}
