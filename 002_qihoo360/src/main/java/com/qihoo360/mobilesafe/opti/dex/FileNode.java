package com.qihoo360.mobilesafe.opti.dex;

import java.util.List;

public class FileNode {
    public String path = "";
    public FileItem2 item = new FileItem2();
    public String name = "";
    public String extra = "";
    public List<FileNode> children = null;

    /**
     * Clears the whole subtree. item is cleared in place, which also affects copies that share it.
     */
    public void clear() {
        path = "";
        item.clear();
        name = "";
        extra = "";
        if (children != null) {
            for (final FileNode child : children) {
                child.clear();
            }
            children.clear();
        }

        children = null;
    }

    /**
     * Shallow copy: item is shared and children are not copied.
     */
    public FileNode copy() {
        FileNode c = new FileNode();
        c.path = path;
        c.item = item;
        c.name = name;
        c.extra = extra;
        c.children = null;

        return c;
    }
}
