package com.qihoo360.mobilesafe.opti.dex;

import java.util.List;

public class FileNode {
    /** The path below rootPath (a storage root itself for a top node). */
    public String relativePath = "";
    /** The digest of the lowercased name. */
    public FileItem2 key = new FileItem2();
    public String name = "";
    public String extra = "";
    /** The storage root the node lies under. */
    public String rootPath = "";
    public List<FileNode> children = null;

    /**
     * Clears the whole subtree. key is cleared in place, which also affects copies that share it.
     */
    public void clear() {
        relativePath = "";
        key.reset();
        name = "";
        extra = "";
        rootPath = "";
        if (children != null) {
            for (final FileNode child : children) {
                child.clear();
            }
            children.clear();
        }

        children = null;
    }

    /**
     * Shallow copy: key is shared and children are not copied.
     */
    public FileNode copy() {
        FileNode c = new FileNode();
        c.relativePath = relativePath;
        c.key = key;
        c.name = name;
        c.extra = extra;
        c.rootPath = rootPath;
        c.children = null;

        return c;
    }
}
