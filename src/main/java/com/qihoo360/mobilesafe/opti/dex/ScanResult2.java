package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;
import java.util.List;

/**
 * One scan result, used both for a found trash item and for its sub items (children). Public-field
 * holder; every list field starts as null until assigned.
 */
public class ScanResult2 {
    public int id;
    /** Trash type, e.g. 33 uninstalled residue, 34 apk file, 321 app cache, 322 system cache. */
    public int type;
    /** The type read from the rule database before normalizing (4 is shown as 323). */
    public int originalType;
    public int category;
    public int subType;
    /** Level 2 items start out selected; level 1 items are only offered. */
    public int level;
    /** When not 0, replaces the level of a child of an uninstalled-residue (33) item. */
    public int overrideLevel;
    public int clearType;
    public int clearFlag;
    /** The level of a rule folder (0 is read as 1); refresh() takes the selection from it. */
    public int leafCount;
    public int state;
    public int expireDays;
    public int insideDataCount;

    public String path;
    public String parentPath;
    public String dirName;
    public String groupName;
    public String name;
    public String title;
    public String desc;
    public String description;
    public String warning;
    public String packageName;
    public String versionName;
    public String matchedPattern;
    public String matchedValue;

    public long size;
    public long count;
    public long fileCount;
    public boolean sizeKnown;

    public boolean selected;
    /** false keeps the item from being selected by update()/refresh(). */
    public boolean defaultChecked = true;
    public boolean completed;
    public boolean processed;
    public boolean excluded;
    public boolean isFile;
    public boolean isOther;
    public boolean hasExcludes;
    public boolean hasInsideData;
    public boolean matched;
    public boolean keepOld;
    public boolean moveLast;

    public List<String> packages;
    public List<String> packageNames;
    public List<String> aliases;
    public List<String> excludePaths;
    public List<String> subPaths;
    public ArrayList<String> filePaths;
    public List<ScanResult2> children;
    public List<ScanResult2> subResults;

    /**
     * Sets the default selection from the level: level 2 items are selected unless defaultChecked
     * is off or the user keeps them (the clear type ApkCache.resolve gives). A unit counts as
     * completed when it is selected as a whole.
     */
    public void update() {
        selected = defaultChecked && level == 2 && clearType != ApkCache.CLEAR_TYPE_KEEP;
        completed = selected;
    }

    /**
     * Like update(), for a child built from a rule folder, whose level is held in leafCount.
     */
    public void refresh() {
        selected = defaultChecked && leafCount == 2;
        completed = selected;
    }

    /**
     * Copies every field. children becomes a new list holding the same elements; the other lists
     * are the same list objects as the source.
     */
    public ScanResult2 copy() {
        ScanResult2 item = new ScanResult2();
        item.id = this.id;
        item.type = this.type;
        item.originalType = this.originalType;
        item.category = this.category;
        item.subType = this.subType;
        item.level = this.level;
        item.overrideLevel = this.overrideLevel;
        item.clearType = this.clearType;
        item.clearFlag = this.clearFlag;
        item.leafCount = this.leafCount;
        item.state = this.state;
        item.expireDays = this.expireDays;
        item.insideDataCount = this.insideDataCount;
        item.path = this.path;
        item.parentPath = this.parentPath;
        item.dirName = this.dirName;
        item.groupName = this.groupName;
        item.name = this.name;
        item.title = this.title;
        item.desc = this.desc;
        item.description = this.description;
        item.warning = this.warning;
        item.packageName = this.packageName;
        item.versionName = this.versionName;
        item.matchedPattern = this.matchedPattern;
        item.matchedValue = this.matchedValue;
        item.size = this.size;
        item.count = this.count;
        item.fileCount = this.fileCount;
        item.sizeKnown = this.sizeKnown;
        item.selected = this.selected;
        item.defaultChecked = this.defaultChecked;
        item.completed = this.completed;
        item.processed = this.processed;
        item.excluded = this.excluded;
        item.isFile = this.isFile;
        item.isOther = this.isOther;
        item.hasExcludes = this.hasExcludes;
        item.hasInsideData = this.hasInsideData;
        item.matched = this.matched;
        item.keepOld = this.keepOld;
        item.moveLast = this.moveLast;
        item.packages = this.packages;
        item.packageNames = this.packageNames;
        item.aliases = this.aliases;
        item.excludePaths = this.excludePaths;
        item.subPaths = this.subPaths;
        item.filePaths = this.filePaths;
        item.children = (this.children == null) ? null : new ArrayList<ScanResult2>(this.children);
        item.subResults = this.subResults;
        return item;
    }
}
