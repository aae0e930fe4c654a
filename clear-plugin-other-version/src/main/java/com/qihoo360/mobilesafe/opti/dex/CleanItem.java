/*
 * Describes one cleanup entry as public fields that rule loading and scanning fill in, and copy()
 * stamps out a new entry from a rule template so the template itself stays unchanged. The copy
 * gets its own children list but shares every other list object with the source. ScanOptions calls
 * normalizeLevel right after parsing level.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;
import java.util.List;

public class CleanItem implements Cloneable {
    public int type;
    public int count;
    public String label;
    public String relativePath;
    public long bytes;

    public boolean skipRecursive;
    public boolean hidden;

    public int resultType;
    public int minAge;
    /**
     * Defaults to 1; rule parsing can overwrite it with 0 from an unparsable field, which
     * normalizeLevel turns back into 1.
     */
    public int level = 1;
    public String extra;

    public String pkgName;
    public List<CleanItem> children;
    public ArrayList<String> matchedPaths;
    public ArrayList<String> paths;

    public boolean selected;
    public boolean checked;
    public int rank;

    public String pattern;
    public int priority;
    public String description;
    public String summary;
    public String brand;
    public String alias;

    public int depth;
    public int score;
    public ArrayList<String> exceptions = null;
    public ArrayList<String> keywords = null;
    public ArrayList<String> tags = null;
    public boolean ignored = false;
    public boolean reserved = false;

    public long firstSeen;
    public long sizeBytes;
    public String title;

    public boolean exempt = false;
    public int mode;
    public List<String> excludes = null;

    public CleanItem() {
    }

    /**
     * Delegates to copy() rather than Object.clone, so despite the throws clause no
     * CloneNotSupportedException arises here and the result follows copy()'s list-sharing rules.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Sets skipRecursive true only when level is exactly 2 and the item is not hidden; any other
     * level, or hidden, clears it.
     */
    public void refreshChecked() {
        this.skipRecursive = (this.level == 2) && !this.hidden;
    }

    /**
     * Maps level 0 to 1 and leaves every other value, including negatives, unchanged.
     */
    public void normalizeLevel() {
        if (this.level == 0) {
            this.level = 1;
        }
    }

    public CleanItem copy() {
        CleanItem item = new CleanItem();
        item.type = this.type;
        item.label = this.label;
        item.relativePath = this.relativePath;
        item.firstSeen = this.firstSeen;
        item.sizeBytes = this.sizeBytes;
        item.skipRecursive = this.skipRecursive;
        item.hidden = this.hidden;
        item.resultType = this.resultType;
        item.minAge = this.minAge;
        item.level = this.level;
        item.extra = this.extra;
        item.pkgName = this.pkgName;
        item.count = this.count;
        // The children list is duplicated so adding or removing children on the copy leaves the
        // source list intact, though the child items themselves are shared.
        item.children = (this.children == null) ? null : new ArrayList(this.children);
        // Shared reference; matchRootItems adds to this list on copies, which stays isolated only
        // because rule templates start with it null.
        item.matchedPaths = this.matchedPaths;
        item.depth = this.depth;
        item.checked = this.checked;
        item.rank = this.rank;
        item.pattern = this.pattern;
        item.priority = this.priority;
        item.score = this.score;
        item.bytes = this.bytes;
        item.paths = this.paths;
        item.description = this.description;
        item.summary = this.summary;
        item.alias = this.alias;
        item.brand = this.brand;
        item.selected = this.selected;
        item.exceptions = this.exceptions;
        item.keywords = this.keywords;
        item.tags = this.tags;
        item.ignored = this.ignored;
        item.reserved = this.reserved;
        item.title = this.title;
        item.mode = this.mode;
        item.exempt = this.exempt;
        item.excludes = this.excludes;

        return item;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
