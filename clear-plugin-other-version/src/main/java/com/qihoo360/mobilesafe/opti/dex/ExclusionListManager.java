/*
 * Keeps a persisted set of hidden scan items, grouped by numeric result type, and answers whether
 * a new scan result is already excluded. The constructor loads a semicolon-separated file from the
 * app's files directory into a sparse array of item lists. saveEntries merges new items into that
 * array and rewrites the whole file with only the hidden items. initLists turns the stored items
 * into path lists, which containsEntry then looks up. Type 33 shares the storage bucket of 321,
 * and the two are told apart at read time by whether ApkInfoUtils.exists returns true for any of
 * an item's matched paths.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 扫描项过滤管理器<br>
 * <br>
 * 保存用户操作过的扫描项记录，并按类型提供过滤列表。
 */
public class ExclusionListManager {

    private static final String tag = ExclusionListManager.class.getSimpleName();

    // 文件名称
    private static final String f_cc = "o_c_u_w";

    /**
     * Created once by getInstance; the Context from that first call is used for every later file
     * and package lookup.
     */
    private static ExclusionListManager instance;
    /**
     * Loaded at the end of initLists.
     */
    private ExclusionRuleSet ruleSet;

    /**
     * The first call builds the instance, and its constructor reads the saved file at once; later
     * calls ignore their context argument.
     */
    public static synchronized ExclusionListManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExclusionListManager(context);
        }
        return instance;
    }

    /**
     * Stored items keyed by normalized result type, with 33 kept under 321; null until the first
     * item is put. putEntry and removeDisabled replace these lists rather than editing them.
     */
    private SparseArray<List<ScanItem>> entriesByType = null;
    /**
     * Prefixes added at run time; they are held in memory only, saveEntries does not write them,
     * and the field is null until the first addPrefix.
     */
    private List<String> prefixes = null;

    // type32（含type33）
    private List<String> defaultPackages = null;
    // type323
    private List<String> userPackages = null;
    // type34
    private List<String> pathsType34 = null;
    // type35
    private List<String> pathsType35 = null;

    /**
     * After initLists this field and defaultPackages point to the same merged list, so types 321
     * and 33 are checked against one set of paths.
     */
    private List<String> dataPackages = null;
    /**
     * The remaining per-type path lists are each built by namesFor in initLists and stay null
     * before it runs.
     */
    private List<String> packagesType322 = null;
    private List<String> packagesType361 = null;
    private List<String> packagesType362 = null;
    private List<String> packagesType363 = null;
    private List<String> packagesType364 = null;
    private List<String> packagesType365 = null;

    /**
     * Maps a relative path to an ignored entry from the type 33 view; it is filled by namesFor(33)
     * during initLists.
     */
    private HashMap<String, ScanItem> entryMap = null;

    private final Context context;

    /**
     * Stored items are ready when getInstance returns, but the lookup lists stay null until
     * initLists is called.
     */
    private ExclusionListManager(Context context) {
        this.context = context;
        loadFromFile();
    }

    public List<String> getPrefixes() {
        return prefixes;
    }

    /**
     * Null or empty prefixes are skipped and duplicates are kept, so removePrefix drops only one
     * copy per call.
     */
    public void addPrefix(String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            if (prefixes == null) {
                prefixes = new ArrayList<String>();
            }
            prefixes.add(prefix);
        }
    }

    public void removePrefix(String prefix) {
        if (!TextUtils.isEmpty(prefix) && prefixes != null) {
            prefixes.remove(prefix);
        }
    }

    /**
     * Uses a plain string prefix test, so prefix "tmp/a" matches both "tmp/abc" and "tmp/a/x";
     * with no prefixes the result is false.
     */
    public final boolean hasPrefix(String relativePath) {
        if (prefixes != null) {
            for (String prefix : prefixes) {
                if (relativePath.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取指定类型的扫描项列表
     */
    public synchronized List<ScanItem> getEntries(int type) {
        // Type 32 builds a fresh combined list of types 32, 321, 323, 322, 36 and 361 to 365, in
        // that order, with 321 filtered; type 33 is not part of it. Any other type goes straight
        // to getFilteredEntries, so for unfiltered types the caller receives the stored list
        // itself.
        List<ScanItem> ret = null;
        if (32 == type) {
            ret = new ArrayList<ScanItem>();
            addEntriesOfType(ret, 32);
            addEntriesOfType(ret, 321);
            addEntriesOfType(ret, 323);
            addEntriesOfType(ret, 322);
            addEntriesOfType(ret, 36);
            addEntriesOfType(ret, 361);
            addEntriesOfType(ret, 362);
            addEntriesOfType(ret, 363);
            addEntriesOfType(ret, 364);
            addEntriesOfType(ret, 365);
        } else {
            ret = getFilteredEntries(type);
        }
        // A type with nothing stored yields an empty list, so getEntries never returns null.
        if (ret == null) {
            ret = new ArrayList<ScanItem>(0);
        }
        return ret;
    }

    /**
     * Merges the given items, writes every hidden item to the file, and then drops the non-hidden
     * items from memory. A null container does nothing and does not rewrite the file.
     */
    public synchronized void saveEntries(List<ScanItem> container) {
        if (container != null) {
            container = new ArrayList<ScanItem>(container);
            for (ScanItem item : container) {
                // A non-hidden item replaces any stored item with the same relative path, while a
                // hidden one only marks the stored item hidden.
                putEntry(item.resultType, item);
            }
            PackageManager pm = context.getPackageManager();
            ArrayList<String> lines = new ArrayList<String>();
            // Each line is written with the bucket key, not the item's own result type, so an item
            // of type 33 stored under 321 is written back as 321.
            final int size = this.entriesByType != null ? this.entriesByType.size() : 0;
            for (int i = 0; i < size; i++) {
                final int type = this.entriesByType.keyAt(i);
                final List<ScanItem> children = this.entriesByType.valueAt(i);
                if (children != null) {
                    for (int j = 0; j < children.size(); j++) {
                        ScanItem item = children.get(j);
                        // Only hidden items are written. Every line starts with type, matched
                        // paths, relative path, label and hidden flag; types 32, 33, 321 and 323
                        // add the package name and ignored flag.
                        if (item.hidden) {
                            switch (item.resultType) {
                                case 32:
                                case 33:
                                case 321:
                                case 323: {
                                    // Paths are joined with '+' and the leading '+' is stripped,
                                    // so ["a", "b"] becomes "a+b"; loadFromFile splits them on '+'
                                    // again.
                                    String paths = "";
                                    if (item.matchedPaths != null) {
                                        for (String t : item.matchedPaths) {
                                            paths += "+" + t;
                                        }
                                        if (paths.startsWith("+")) {
                                            paths = paths.substring(1);
                                        }
                                    }
                                    String pName = "";
                                    // Only types 32 and 321 call
                                    // AppLabelResolver.resolvePackageName. A non-empty result
                                    // replaces the list element with a copy carrying that name. An
                                    // empty result falls back to the item's own package name, or
                                    // to "" when that is null.
                                    if (item.resultType == 321 || item.resultType == 32) {
                                        pName = AppLabelResolver.resolvePackageName(item.pkgName, pm);
                                    }
                                    if (TextUtils.isEmpty(pName)) {
                                        pName = item.pkgName != null ? item.pkgName : "";
                                    } else {
                                        ScanItem copy = item.copy();
                                        copy.pkgName = pName;
                                        children.set(j, copy);
                                    }

                                    // Example: type 321 with paths "a+b", relative path "r", label
                                    // "L", package "p" and not ignored gives "321;a+b;r;L;1;p;0".
                                    // The hidden field is always 1 here.
                                    lines.add(type + ";" + paths + ";" + item.relativePath + ";" + item.label + ";"
                                            + (item.hidden ? 1 : 0) + ";" + pName + ";" + (item.ignored ? 1 : 0));
                                    break;
                                }
                                case 34:
                                case 35: {
                                    // Only the relative path and hidden flag are kept, e.g.
                                    // "34;;r;;1".
                                    lines.add(type + ";" + ";" + item.relativePath + ";" + ";" + (item.hidden ? 1 : 0));
                                    break;
                                }
                                case 36:
                                case 322:
                                case 361:
                                case 363:
                                case 365: {
                                    // The empty check also catches a null path, which would
                                    // otherwise be written as the text "null"; both cases give
                                    // "36;;;;1", which still splits into five fields.
                                    if (TextUtils.isEmpty(item.relativePath)) {
                                        lines.add(type + ";;;;" + (item.hidden ? 1 : 0));
                                    } else {
                                        lines.add(type + ";;" + item.relativePath + ";" + ";" + (item.hidden ? 1 : 0));
                                    }
                                    break;
                                }
                                case 362:
                                case 364: {
                                    // Like the case above, but the label is kept, e.g.
                                    // "362;;r;L;1".
                                    lines.add(type + ";" + ";" + item.relativePath + ";" + item.label + ";"
                                            + (item.hidden ? 1 : 0));
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // Dropping non-hidden items here leaves memory holding what the file holds. The file
            // is then overwritten, not appended.
            removeDisabled();
            String f = new File(context.getFilesDir().getAbsolutePath(), f_cc).getAbsolutePath();
            FileUtils.writeLines(f, lines);
        }
    }

    /**
     * Relies on the lists built by initLists and returns false before initLists, for type 32, for
     * a type with no list and for any unlisted type. Types 34 and 35 match on the item's
     * description; all other types match on its relative path.
     */
    public synchronized boolean containsEntry(ScanItem item) {
        List<String> list = null;
        String path = item.relativePath;
        switch (item.resultType) {
            case 321:
                list = defaultPackages;
                break;
            case 322:
                list = packagesType322;
                break;
            case 323:
                list = userPackages;
                break;
            case 33:
                list = dataPackages;
                break;
            case 361:
                list = packagesType361;
                break;
            case 362:
                list = packagesType362;
                break;
            case 363:
                list = packagesType363;
                break;
            case 364:
                list = packagesType364;
                break;
            case 365:
                list = packagesType365;
                break;
             case 34:
                 list = pathsType34;
                 path = item.description;
                 break;
             case 35:
                 list = pathsType35;
                 path = item.description;
                 break;
            default:
                return false;
        }
        if (list == null) {
            return false;
        }
        // An empty or null path is looked up as File.separator.
        if (TextUtils.isEmpty(path)) {
            path = File.separator;
        }
        boolean ret = list.contains(path);
        // When the path also has an ignored entry in entryMap, the answer becomes the incoming
        // item's own ignored flag.
        if (ret && entryMap != null && entryMap.containsKey(path)) {
            return item.ignored;
        }
        return ret;
    }

    /**
     * Empties each lookup list in place without nulling it, so containsEntry returns false until
     * initLists runs again. The stored items and the file are left untouched.
     */
    public synchronized void clearLists() {
        clearList(defaultPackages);
        clearList(userPackages);
        clearList(pathsType34);
        clearList(pathsType35);
        clearList(dataPackages);
        clearList(packagesType322);
        clearList(packagesType361);
        clearList(packagesType362);
        clearList(packagesType363);
        clearList(packagesType364);
        clearList(packagesType365);
    }

    /**
     * Collects the relative paths of getEntries(type). For types 321 and 33 it also records each
     * ignored entry in entryMap, so entryMap must exist first. Because getEntries never returns
     * null, neither does this method.
     */
    private List<String> namesFor(int type) {
        List<ScanItem> es = getEntries(type);
        List<String> ret = null;
        if (es != null) {
            ret = new ArrayList<String>();
            for (ScanItem e : es) {
                ret.add(e.relativePath);
                boolean putType33 = type == 321 || type == 33;
                if (putType33 && e.ignored && entryMap != null) {
                    entryMap.put(e.relativePath, e);
                }
            }
        }
        return ret != null ? new ArrayList<String>(ret) : null;
    }

    /**
     * Rebuilds entryMap and every lookup list from the stored items, so it must run again after
     * saveEntries before containsEntry sees new items.
     */
    public synchronized void initLists() {
        this.entryMap = new HashMap<String, ScanItem>();
        defaultPackages = namesFor(32);
        userPackages = namesFor(323);
        pathsType34 = namesFor(34);
        pathsType35 = namesFor(35);
        dataPackages = namesFor(33);
        // The filtered type 33 paths are appended to the type 32 combined list, and both fields
        // then refer to that one list.
        if (defaultPackages != null) {
            if (dataPackages != null) {
                defaultPackages.addAll(dataPackages);
            }
            dataPackages = defaultPackages;
        } else {
            defaultPackages = dataPackages;
        }
        packagesType322 = namesFor(322);
        packagesType361 = namesFor(361);
        packagesType362 = namesFor(362);
        packagesType363 = namesFor(363);
        packagesType364 = namesFor(364);
        packagesType365 = namesFor(365);
        ruleSet = ApkInfoUtils.loadRuleSet(context);
    }

    /**
     * Appends the filtered entries of one type and skips a type with no stored list.
     */
    private void addEntriesOfType(List<ScanItem> container, int resultType) {
        List<ScanItem> list = getFilteredEntries(resultType);
        if (list != null) {
            container.addAll(list);
        }
    }

    /**
     * Returns the stored list for a type, or null. Types 321 and 33 read the same bucket and get a
     * filtered copy. An item is flagged when ApkInfoUtils.exists is true for any matched path, or
     * when its matched paths are null or empty. Type 321 keeps items that are flagged and not
     * ignored, and type 33 keeps unflagged items. Example: paths ["x"], with exists false for "x"
     * and ignored true, is kept for 33 and dropped for 321.
     */
    private List<ScanItem> getFilteredEntries(int type) {
        List<ScanItem> ret = null;
        if (this.entriesByType != null) {
            ret = this.entriesByType.get(normalizeType(type));
        }
        boolean filterType = type == 321 || type == 33;
        if (ret == null || !filterType) {
            return ret;
        }
        // keeps or drops entries depending on whether any matched entry is present
        ret = new ArrayList<ScanItem>(ret);
        // Walking backwards lets ret.remove(i) run without shifting elements that are still to be
        // checked.
        for (int i = ret.size() - 1; i >= 0; i--) {
            List<String> paths = ret.get(i).matchedPaths;
            boolean ignored = ret.get(i).ignored;
            boolean remove = false;
            if (paths != null) {
                for (String p : paths) {
                    if (ApkInfoUtils.exists(context, p)) {
                        remove = true;
                        break;
                    }
                }
                if (paths.size() == 0) {
                    remove = true;
                }
            } else {
                remove = true;
            }
            if (type == 321) {
                if (ignored || !remove) {
                    ret.remove(i);
                }
            } else if (type == 33) {
                if (remove) {
                    ret.remove(i);
                }
            }
        }
        return ret;
    }

    private void clearList(List<String> l) {
        if (l != null) {
            l.clear();
        }
    }

    /**
     * A missing file leaves entriesByType null. Blank lines, lines with fewer than five fields and
     * lines with a non-numeric type are skipped. Because split drops trailing empty fields,
     * "34;;r;;1" keeps five fields.
     */
    private synchronized void loadFromFile() {
        File dir = context.getFilesDir();
        final List<String> contents = FileUtils.readLines(new File(dir.getAbsolutePath(), f_cc).getAbsolutePath());
        if (contents != null) {
            for (String line : contents) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                String[] data = line.split(";");
                if (data == null || data.length < 5) {
                    continue;
                }
                // 每行以';'分隔，至少5个字段
                String s = data[1];
                ArrayList<String> matchedPaths = null;
                // An empty field gives an empty list. A field made only of '+' characters splits
                // to nothing and leaves matchedPaths null.
                if (TextUtils.isEmpty(s)) {
                    matchedPaths = new ArrayList<String>();
                } else {
                    String[] vs = s.split("\\+");
                    if (vs != null && vs.length > 0) {
                        matchedPaths = new ArrayList<String>(vs.length);
                        for (String s1 : vs) {
                            matchedPaths.add(s1);
                        }
                    }
                }
                ScanItem item = new ScanItem();
                item.matchedPaths = matchedPaths;
                item.relativePath = data[2];
                item.label = data[3];
                // Only "1" sets hidden or ignored; anything else, including unparsable text, reads
                // as false.
                item.hidden = parseInt(data[4]) == 1;
                item.resultType = parseInt(data[0]);
                if (data.length >= 6) {
                    item.pkgName = data[5];
                }
                if (data.length >= 7) {
                    item.ignored = parseInt(data[6]) == 1;
                }
                // A leading marker entry sets ignored and is removed before the item is stored.
                if (item.matchedPaths != null && item.matchedPaths.size() > 0
                        && "~!other@#".equals(item.matchedPaths.get(0))) {
                    item.ignored = true;
                    item.matchedPaths.remove(0);
                }
                // With no package name, the first matched path is used, so paths "com.x+y" give
                // pkgName "com.x".
                if (TextUtils.isEmpty(item.pkgName) && item.matchedPaths != null && item.matchedPaths.size() > 0) {
                    item.pkgName = item.matchedPaths.get(0);
                }
                putEntry(item.resultType, item);
            }
        }
    }

    /**
     * 解析整数，失败时返回-1
     */
    private int parseInt(String i) {
        // The catch turns null or non-numeric text into -1, which putEntry treats as no type.
        int ret = -1;
        try {
            ret = Integer.valueOf(i);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Works on a copy of the bucket for normalizeType(type) and checks only the first item with an
     * equal relative path. A non-hidden new item removes that stored item and is then appended
     * itself. A hidden new item only sets the stored one hidden. Stored items with a null relative
     * path never match, and type -1 is ignored.
     */
    private void putEntry(int type, ScanItem item) {
        if (type == -1) {
            return;
        }
        if (this.entriesByType == null) {
            this.entriesByType = new SparseArray<List<ScanItem>>();
        }
        List<ScanItem> es = this.entriesByType.get(normalizeType(type));
        if (es == null) {
            es = new ArrayList<ScanItem>(8);
        } else {
            es = new ArrayList<ScanItem>(es);
        }
        boolean added = false;
        for (Iterator<ScanItem> it = es.iterator(); it.hasNext();) {
            ScanItem e = it.next();
            if (e.relativePath != null && e.relativePath.equals(item.relativePath)) {
                if (!item.hidden) {
                    it.remove();
                } else {
                    e.hidden = item.hidden;
                    added = true;
                }
                break;
            }
        }
        if (!added) {
            es.add(item);
        }
        // The edited copy replaces the old list under the same key.
        this.entriesByType.put(normalizeType(type), es);
    }

    /**
     * Builds a new sparse array with the same keys whose lists hold only hidden items, then swaps
     * it in as a whole.
     */
    private void removeDisabled() {
        if (this.entriesByType != null) {
            SparseArray<List<ScanItem>> newEntriesByType = new SparseArray<List<ScanItem>>(this.entriesByType.size());
            final int size = this.entriesByType.size();
            for (int i = 0; i < size; i++) {
                newEntriesByType.append(this.entriesByType.keyAt(i), this.entriesByType.valueAt(i));
            }
            for (int i = 0, num = newEntriesByType.size(); i < num; i++) {
                List<ScanItem> list = newEntriesByType.valueAt(i);
                if (list != null) {
                    List<ScanItem> newList = new ArrayList<ScanItem>(list.size());
                    for (ScanItem item : list) {
                        if (item.hidden) {
                            newList.add(item);
                        }
                    }
                    // put on an existing key replaces its value without changing the size or the
                    // key order, so the index loop stays valid.
                    newEntriesByType.put(newEntriesByType.keyAt(i), newList);
                }
            }
            this.entriesByType = newEntriesByType;
        }
    }

    /**
     * 33 shares storage with 321; every other type maps to itself.
     */
    private int normalizeType(int resultType) {
        if (resultType == 33) {
            return 321;
        }
        return resultType;
    }
}
