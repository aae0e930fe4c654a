/*
 * Record sub-entry; TrashInfoFinder maps kind to child priority and minCount to child clearType.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

public class SubItem {
    public ArrayList<PathPart> pathParts;
    public String name;
    public String path;
    public int kind;
    public int minCount;
    public int order;
    public int skipped = 0;
}
