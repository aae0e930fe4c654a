package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;
import com.qihoo360.mobilesafe.opti.i.whitelist.UserBWRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's trash white list: the items the user chose to keep, by kind (32 caches, 33
 * uninstalled residue, 34 APK files). Kept in the file o_c_trash_w in the files directory, one
 * "type;value" line per item: the value is the package name for caches and residue, the path for
 * APK files and folders. A missing file is an empty list. The host edits it through
 * getUserBWList(kind).
 */
public class ApkCache {

    private static final String FILE_NAME = "o_c_trash_w";

    /** The clear type resolve() gives an item the user keeps: offered, not selected. */
    public static final int CLEAR_TYPE_KEEP = 2;

    private static ApkCache instance;

    private final Context context;
    private HashMap<Integer, List<String>> lists;

    private ApkCache(Context context) {
        this.context = context;
    }

    public static synchronized ApkCache getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // one per application context (the process has one; each test host run its own)
        if (instance == null || instance.context != appContext) {
            instance = new ApkCache(appContext);
        }
        return instance;
    }

    /** Reads the list again from its file. */
    public synchronized void refresh() {
        HashMap<Integer, List<String>> map = new HashMap<Integer, List<String>>();
        for (String line : FileStore.readLines(new File(context.getFilesDir(), FILE_NAME).getPath())) {
            int sep = line.indexOf(';');
            if (sep <= 0 || sep == line.length() - 1) {
                continue;
            }
            int kind;
            try {
                kind = kindOf(Integer.parseInt(line.substring(0, sep).trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            List<String> list = map.get(kind);
            if (list == null) {
                list = new ArrayList<String>();
                map.put(kind, list);
            }
            list.add(normalize(line.substring(sep + 1)));
        }
        lists = map;
    }

    /** Drops the list read into memory; the next lookup reads the file again. */
    public synchronized void close() {
        lists = null;
    }

    /**
     * True when the user keeps this item: its package (caches, residue) or its path or a folder
     * above it (APK files and other path items) is in the list of its kind.
     */
    public synchronized boolean isIgnored(ScanResult2 item) {
        if (item == null) {
            return false;
        }
        List<String> list = getList(kindOf(item.type));
        if (list.isEmpty()) {
            return false;
        }
        if (!TextUtils.isEmpty(item.packageName) && list.contains(item.packageName)) {
            return true;
        }
        return !TextUtils.isEmpty(item.path) && containsPathOrParent(list, normalize(item.path));
    }

    /**
     * True when the folder (path relative to its storage root, as PathUtils.getPathKey gives
     * it), or a folder above it, is in the APK list, so the APK search skips it.
     */
    public synchronized boolean isCached(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        List<String> list = getList(34);
        if (list.isEmpty()) {
            return false;
        }
        String rel = normalize(key);
        while (rel.startsWith(File.separator)) {
            rel = rel.substring(1);
        }
        for (String entry : list) {
            String e = entry;
            while (e.startsWith(File.separator)) {
                e = e.substring(1);
            }
            // a stored absolute path matches a relative key by its tail, when the rest is a
            // storage root
            if (e.length() > 0 && (rel.equals(e) || rel.startsWith(e + File.separator)
                    || e.endsWith(File.separator + rel)
                            && CryptoIo.getStoragePaths(context).contains(
                                    File.separator + e.substring(0, e.length() - rel.length() - 1)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The clear type of a found item: CLEAR_TYPE_KEEP when the user keeps it, else its own clear
     * type (0, not set, counts as 1).
     */
    public synchronized int resolve(ScanResult2 item) {
        if (isIgnored(item)) {
            return CLEAR_TYPE_KEEP;
        }
        return item.clearType == 0 ? 1 : item.clearType;
    }

    /**
     * The list of one kind (32 caches, 33 uninstalled residue, 34 APK files) as the host's
     * IUserBWList: records carry the package (32, 33) or the path (34); every change is written
     * to the file at once.
     */
    public IUserBWList getUserBWList(int kind) {
        return new KindList(kindOf(kind));
    }

    private final class KindList implements IUserBWList {
        private final int kind;

        KindList(int kind) {
            this.kind = kind;
        }

        @Override
        public List<UserBWRecord> getList() {
            List<UserBWRecord> records = new ArrayList<UserBWRecord>();
            synchronized (ApkCache.this) {
                for (String value : ApkCache.this.getList(kind)) {
                    UserBWRecord record = new UserBWRecord();
                    record.type = kind;
                    if (kind == 34) {
                        record.path = value;
                    } else {
                        record.packageName = value;
                    }
                    records.add(record);
                }
            }
            return records;
        }

        @Override
        public void addRecord(UserBWRecord record) {
            String value = valueOf(record);
            if (value == null) {
                return;
            }
            synchronized (ApkCache.this) {
                List<String> list = editableList(kind);
                if (!list.contains(value)) {
                    list.add(value);
                    write();
                }
            }
        }

        @Override
        public void removeRecord(UserBWRecord record) {
            String value = valueOf(record);
            if (value == null) {
                return;
            }
            synchronized (ApkCache.this) {
                if (editableList(kind).remove(value)) {
                    write();
                }
            }
        }

        @Override
        public void save() {
            synchronized (ApkCache.this) {
                write();
            }
        }

        private String valueOf(UserBWRecord record) {
            String value = record == null ? null : (kind == 34 ? record.path : record.packageName);
            return TextUtils.isEmpty(value) ? null : normalize(value);
        }
    }

    private List<String> editableList(int kind) {
        if (lists == null) {
            refresh();
        }
        List<String> list = lists.get(kind);
        if (list == null) {
            list = new ArrayList<String>();
            lists.put(kind, list);
        }
        return list;
    }

    /** Writes the lists in memory to the file, one "type;value" line per entry. */
    private void write() {
        if (lists == null) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        for (Integer kind : lists.keySet()) {
            for (String value : lists.get(kind)) {
                lines.add(kind + ";" + value);
            }
        }
        FileStore.writeLines(new File(context.getFilesDir(), FILE_NAME).getPath(), lines);
    }

    private List<String> getList(int kind) {
        if (lists == null) {
            refresh();
        }
        List<String> list = lists.get(kind);
        return list != null ? list : new ArrayList<String>(0);
    }

    private static boolean containsPathOrParent(List<String> list, String path) {
        for (String entry : list) {
            if (path.equals(entry) || path.startsWith(entry + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /** Trash types grouped as the host's white lists are: caches, residue, APK files. */
    private static int kindOf(int type) {
        switch (type) {
            case 321:
            case 322:
            case 323:
                return 32;
            default:
                return type;
        }
    }

    private static String normalize(String value) {
        String v = value.trim();
        while (v.length() > 1 && v.endsWith(File.separator)) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }
}
