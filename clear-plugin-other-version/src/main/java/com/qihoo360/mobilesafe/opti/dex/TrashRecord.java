/*
 * Record read from RecordStore; TrashInfoFinder copies category into both type and baseType and
 * turns subItems into children.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

public class TrashRecord {
    public int id;
    public ArrayList<PathPart> pathParts;
    public String name;
    public String description;
    public ArrayList<String> extraPaths;
    public int category;
    public int priority;
    public int clearType;
    public int sortOrder;
    public ArrayList<SubItem> subItems;
}
