/*
 * Wraps a native cleanup-rule database. It extracts a bundled asset into the app's files
 * directory, opens it through TrashClearDatabaseNative to get an int handle, and decodes the byte
 * blobs that native queries return with DataInputStream (big-endian ints and length-prefixed
 * modified UTF-8 strings). Decoded ScanPlan records are cached by id until close(), and most query
 * methods return null when the library is not loaded or the handle is 0. collectResults and
 * searchByKeyword turn digest or keyword matches into ScanResult2 entries through getItem.
 * buildSubItems expands one result into per-folder sub-items, and fillItem fills their
 * descriptions from templates parsed out of the database's string list. The public cancelled flag
 * is polled by the scanning loops, which return null once it is set.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrashCacheDatabase {
    private static final String TAG = TrashCacheDatabase.class.getSimpleName();
    private File databaseFile;
    /**
     * Polled by collectResults, matchTasks and searchByIds, which return null as soon as they see
     * it true. The constructor resets it to false only after the open attempt has finished.
     */
    public boolean cancelled;
    private final Context context;
    /**
     * Holds the value returned by the native open call. 0 means nothing is open, and isReady
     * treats it that way. close() puts it back to 0 only when the native close returns without
     * throwing.
     */
    private int nativeHandle = 0;
    /**
     * Filled only by getItem and emptied by close(). getItem stores a plan here only when the plan
     * has at least one folder, so plans without folders are fetched from native again on every
     * call.
     */
    private final SparseArray<ScanPlan> itemCache = new SparseArray<>();
    /**
     * Loaded lazily by fillItem. If loadReplacements returns null, the field stays null and the
     * load is attempted again on the next fillItem call.
     */
    private HashMap<String, String> replacements;

    /**
     * Every Throwable raised while opening is swallowed, so construction never fails. Callers have
     * to check isReady() to learn whether the database actually opened.
     */
    public TrashCacheDatabase(Context context) {
        this.context = context;
        try {
            // This must be set before openDatabase, because copyDatabaseAsset and the retry inside
            // openDatabase both read databaseFile.
            this.databaseFile = new File(context.getFilesDir(), getDataFileName(context));
            openDatabase();
            // The cache-named file is deleted if it is present in the files directory. Nothing
            // else in this class reads or writes that file.
            File file = new File(context.getFilesDir(), getCacheFileName(context));
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable t) {
        }
        this.cancelled = false;
    }

    /**
     * The boolean result is passed straight through. copyDatabaseAsset calls this on every
     * extraction attempt and ignores the result, so isLibraryLoaded is what decides readiness.
     */
    public static boolean loadLibrary(Context context) {
        return TrashClearDatabaseNative.loadNative(context);
    }

    public static boolean isLibraryLoaded() {
        return TrashClearDatabaseNative.isLoaded();
    }

    /**
     * Expects the blob to hold a count followed by that many ints. For example, the bytes 00000002
     * 00000007 00000009 decode to [7, 9]. Returns an empty list when native returns null, and null
     * when the database is not ready.
     */
    public ArrayList<Integer> getIdList() {
        try {
            if (!isReady()) {
                return null;
            }
            ArrayList<Integer> ids = new ArrayList<>();
            byte[] blob = TrashClearDatabaseNative.f7(this.nativeHandle);
            if (blob != null) {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(blob));
                // If the blob is shorter than the count says, readInt throws EOFException. The
                // catch then returns null and discards the entries already read.
                int count = dataInputStream.readInt();
                for (int i = 0; i < count; i++) {
                    ids.add(Integer.valueOf(dataInputStream.readInt()));
                }
                return ids;
            }
            return ids;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same layout as getIdList, except that each entry is a UTF string with a 2-byte length
     * prefix. loadReplacements and loadAliasMap parse the entries this returns.
     */
    public ArrayList<String> getStringList() {
        try {
            if (!isReady()) {
                return null;
            }
            ArrayList<String> strings = new ArrayList<>();
            byte[] blob = TrashClearDatabaseNative.f6(this.nativeHandle);
            if (blob != null) {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(blob));
                int count = dataInputStream.readInt();
                for (int i = 0; i < count; i++) {
                    strings.add(dataInputStream.readUTF());
                }
                return strings;
            }
            return strings;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The keyword goes to native unchanged, and the ids that come back are collected into a set,
     * so duplicates collapse. Returns null when the database is not ready or the blob is
     * malformed.
     */
    public HashSet<Integer> getIdSet(String keyword) {
        try {
            if (!isReady()) {
                return null;
            }
            HashSet<Integer> ids = new HashSet<>();
            byte[] blob = TrashClearDatabaseNative.f3(this.nativeHandle, keyword);
            if (blob != null) {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(blob));
                int count = dataInputStream.readInt();
                for (int i = 0; i < count; i++) {
                    ids.add(Integer.valueOf(dataInputStream.readInt()));
                }
                return ids;
            }
            return ids;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cache is checked before readiness. A cached plan is therefore returned even when the
     * handle is 0, while an uncached id returns null in that case. Any decode error, including a
     * bad digest length, makes the whole call return null, and nothing is cached.
     */
    public ScanPlan getItem(int id) {
        ScanPlan scanPlan;
        try {
            scanPlan = this.itemCache.get(id);
            if (scanPlan == null && isReady()) {
                // The blob layout is: id, digest count, then each digest as the int 16 followed by
                // 16 bytes, label, summary, package count and package names, then type, category,
                // level and flag, then folder count and the folder records.
                byte[] blob = TrashClearDatabaseNative.f4(this.nativeHandle, id);
                if (blob == null) {
                    // scanPlan is still null at this point, so an id that native does not know
                    // yields null.
                    return scanPlan;
                }
                ScanPlan newPlan = new ScanPlan();
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(blob));
                // The id is taken from the blob, not from the argument. The cache entry, however,
                // is keyed by the argument.
                newPlan.id = dataInputStream.readInt();
                int digestCount = dataInputStream.readInt();
                newPlan.files = new ArrayList<>(digestCount);
                for (int fileIndex = 0; fileIndex < digestCount; fileIndex++) {
                    // Each digest carries its own length prefix, and the code accepts only 16. Any
                    // other value throws, and the exception becomes a null result.
                    if (dataInputStream.readInt() != 16) {
                        throw new RuntimeException("invalidate md5 len");
                    }
                    byte[] digest = new byte[16];
                    dataInputStream.read(digest);
                    FileItem2 fileItem2 = new FileItem2(digest);
                    newPlan.files.add(fileItem2);
                }
                newPlan.label = dataInputStream.readUTF();
                newPlan.summary = dataInputStream.readUTF();
                newPlan.packageNames = new ArrayList<>();
                int packageCount = dataInputStream.readInt();
                for (int packageIndex = 0; packageIndex < packageCount; packageIndex++) {
                    newPlan.packageNames.add(dataInputStream.readUTF());
                }
                newPlan.type = dataInputStream.readInt();
                newPlan.category = dataInputStream.readInt();
                newPlan.level = dataInputStream.readInt();
                newPlan.flag = dataInputStream.readInt();
                int folderCount = dataInputStream.readInt();
                // A plan with no folders is returned with children left null and is not cached.
                // Callers such as buildSubItems and getDownloadFolderNames check children before
                // using it.
                if (folderCount == 0) {
                    scanPlan = newPlan;
                    return scanPlan;
                }
                newPlan.children = new ArrayList<>(folderCount);
                for (int folderIndex = 0; folderIndex < folderCount; folderIndex++) {
                    // Each folder record repeats the digest layout used above, then adds name,
                    // summary, category, level, descriptionKey and deepLevel in that order.
                    FolderInfo folderInfo = new FolderInfo();
                    int fileCount = dataInputStream.readInt();
                    folderInfo.fileList = new ArrayList<>(fileCount);
                    for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
                        if (dataInputStream.readInt() != 16) {
                            throw new RuntimeException("invalidate md5 len");
                        }
                        byte[] digest = new byte[16];
                        dataInputStream.read(digest);
                        folderInfo.fileList.add(new FileItem2(digest));
                    }
                    folderInfo.name = dataInputStream.readUTF();
                    folderInfo.summary = dataInputStream.readUTF();
                    folderInfo.category = dataInputStream.readInt();
                    folderInfo.level = dataInputStream.readInt();
                    folderInfo.descriptionKey = dataInputStream.readInt();
                    folderInfo.deepLevel = dataInputStream.readInt();
                    newPlan.children.add(folderInfo);
                }
                // Only plans with at least one folder reach this line, so only they are kept in
                // the cache.
                this.itemCache.put(id, newPlan);
                return newPlan;
            }
            return scanPlan;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends all digests to native in one packed array and decodes the groups that come back. Each
     * group is a list of digests followed by its id.
     */
    public ArrayList<ItemGroup> matchMd5s(ArrayList<FileItem2> digests) {
        try {
            if (!isReady()) {
                return null;
            }
            ArrayList<ItemGroup> groups = new ArrayList<>();
            // An empty or null input returns an empty list without calling native. This check
            // comes after the readiness check, so a database that is not open still returns null.
            if (digests == null || digests.size() == 0) {
                return groups;
            }
            // Digest i occupies bytes i*16 to i*16+15. Three digests, for example, make a 48-byte
            // array with the third one starting at offset 32.
            byte[] packed = new byte[digests.size() * 16];
            for (int i = 0; i < digests.size(); i++) {
                // Each FileItem2 must expose at least 16 bytes, or arraycopy throws and the method
                // returns null.
                System.arraycopy(digests.get(i).getBytes(), 0, packed, i * 16, 16);
            }
            byte[] blob = TrashClearDatabaseNative.f5(this.nativeHandle, packed);
            if (blob == null) {
                return groups;
            }
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(blob));
            int groupCount = dataInputStream.readInt();
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                ItemGroup itemGroup = new ItemGroup();
                itemGroup.items = new ArrayList<>();
                int digestCount = dataInputStream.readInt();
                for (int digestIndex = 0; digestIndex < digestCount; digestIndex++) {
                    if (dataInputStream.readInt() != 16) {
                        throw new RuntimeException("invalidate md5 len");
                    }
                    byte[] digest = new byte[16];
                    dataInputStream.read(digest);
                    itemGroup.items.add(new FileItem2(digest));
                }
                itemGroup.id = dataInputStream.readInt();
                groups.add(itemGroup);
            }
            return groups;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 in three cases: the database is not ready, native has no record for the string,
     * or the blob cannot be decoded.
     */
    public int getIdOf(String str) {
        ItemInfo record = getRecord(str);
        if (record != null) {
            return record.id;
        }
        return -1;
    }

    public ItemInfo getRecord(String str) {
        try {
            if (!isReady()) {
                return null;
            }
            // The blob holds a UTF name followed by an int id. Any other shape throws, and the
            // method returns null.
            byte[] blob = TrashClearDatabaseNative.f20(this.nativeHandle, str);
            if (blob != null) {
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(blob));
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.name = dataInputStream.readUTF();
                itemInfo.id = dataInputStream.readInt();
                return itemInfo;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Extraction happens first, but it does nothing when the data file already exists. When the
     * library is not loaded, nothing is opened and the handle stays 0.
     */
    public void openDatabase() {
        copyDatabaseAsset();
        try {
            if (isLibraryLoaded()) {
                String absolutePath = this.context.getFilesDir().getAbsolutePath();
                String dataFileName = getDataFileName(this.context);
                // Native receives the directory and the file name separately. A return value of 0
                // means the open failed.
                this.nativeHandle = TrashClearDatabaseNative.f1(absolutePath, dataFileName);
                if (this.nativeHandle == 0) {
                    // Opening failed: drop the broken file, extract it again and retry once.
                    if (this.databaseFile.exists()) {
                        this.databaseFile.delete();
                    }
                    copyDatabaseAsset();
                    // The result of this second attempt is final. If it is still 0, isReady()
                    // stays false and every query returns its "not ready" value.
                    this.nativeHandle = TrashClearDatabaseNative.f1(absolutePath, dataFileName);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when the data file is missing. It extracts the bundled asset to a temporary file,
     * passes that path to f9, and then deletes the temporary file. Ordinary exceptions are
     * swallowed after cleanup. Errors are rethrown after cleanup, and the constructor catches
     * them.
     */
    private void copyDatabaseAsset() {
        loadLibrary(this.context);
        // The timestamp suffix gives each extraction attempt its own temporary name, so a file
        // left behind by an earlier run does not collide with the new one.
        File file = new File(this.databaseFile.getAbsolutePath() + ".dex" + System.currentTimeMillis());
        if (!this.databaseFile.exists()) {
            try {
                try {
                    FileUtils.extractAsset(this.context, "o_c_m_db1.dat", file);
                    TrashClearDatabaseNative.f9(file.getAbsolutePath());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Throwable t) {
                if (file.exists()) {
                    file.delete();
                }
                throw t;
            }
        }
    }

    /**
     * The context is ignored, and the name is fixed. The constructor and openDatabase both use it
     * to locate the data file in the files directory.
     */
    public static String getDataFileName(Context context) {
        return "o_c_m_db1.dat";
    }

    /**
     * The context is ignored here as well. The constructor deletes the file with this name if it
     * exists.
     */
    public static String getCacheFileName(Context context) {
        return "o_c_m_db.dat";
    }

    /**
     * Both conditions must hold: the native library loaded and a non-zero handle from the open
     * call.
     */
    public boolean isReady() {
        return isLibraryLoaded() && this.nativeHandle != 0;
    }

    /**
     * The cache is cleared even when no handle is open. After close(), getItem can no longer
     * return cached plans and every other query reports "not ready".
     */
    public void close() {
        this.itemCache.clear();
        if (this.nativeHandle != 0) {
            try {
                TrashClearDatabaseNative.f2(this.nativeHandle);
                this.nativeHandle = 0;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Walks two levels below fileNode and queries only the grandchildren's digests, one digest per
     * matchMd5s call; queryKeys is reused for each query. Every returned group becomes a
     * ScanResult with depth 1 that points at the grandchild. Returns null when fileNode has no
     * children or when cancelled is set.
     */
    public List<ScanResult2> collectResults(FileNode fileNode) {
        if (fileNode.children != null) {
            ArrayList<ScanResult> hits = new ArrayList<>();
            ArrayList<FileItem2> queryKeys = new ArrayList<>();
            for (FileNode child : fileNode.children) {
                if (child.children != null) {
                    // Cancellation is checked once for each child that has children, not for each
                    // grandchild.
                    if (this.cancelled) {
                        return null;
                    }
                    for (FileNode grandchild : child.children) {
                        // Grandchildren without digest bytes are skipped, so matchMd5s never
                        // receives them.
                        if (grandchild.key.getBytes() != null) {
                            queryKeys.clear();
                            queryKeys.add(grandchild.key);
                            // A null result, from a database that is not ready or from a decode
                            // error, simply adds no hits for this grandchild.
                            ArrayList<ItemGroup> groups = matchMd5s(queryKeys);
                            if (groups != null) {
                                for (ItemGroup itemGroup : groups) {
                                    ScanResult scanResult = new ScanResult();
                                    scanResult.id = itemGroup.id;
                                    scanResult.depth = 1;
                                    scanResult.info = grandchild;
                                    hits.add(scanResult);
                                }
                            }
                        }
                    }
                }
            }
            return matchTasks(hits);
        }
        return null;
    }

    /**
     * Turns raw hits into one ScanResult2 per id. Ids whose plan is missing are skipped, as are
     * hits for which findPathByLevel returns no path. Returns null on cancellation, and on an
     * exception returns whatever was collected before it.
     */
    private List<ScanResult2> matchTasks(ArrayList<ScanResult> hits) {
        List<ScanResult2> results = null;
        try {
            results = new ArrayList<>();
            for (ScanResult scanResult : hits) {
                if (this.cancelled) {
                    return null;
                }
                ScanPlan item = getItem(scanResult.id);
                if (item == null) {
                    continue;
                }
                System.currentTimeMillis();
                String path = FolderScanner.findPathByLevel(item.files, scanResult.info, scanResult.depth);
                if (!TextUtils.isEmpty(path)) {
                    // The search is linear through the results gathered so far. A later hit with
                    // an id already present is dropped, even if it resolved to a different path.
                    Iterator<ScanResult2> it = results.iterator();
                    ScanResult2 existing = null;
                    while (it.hasNext()) {
                        ScanResult2 next = it.next();
                        if (next.id == scanResult.id) {
                            existing = next;
                            break;
                        }
                    }
                    if (existing == null) {
                        ScanResult2 newResult = new ScanResult2();
                        newResult.path = path;
                        newResult.id = scanResult.id;
                        newResult.name = item.label;
                        newResult.type = item.type;
                        newResult.originalType = item.type;
                        newResult.category = item.category;
                        newResult.level = item.level;
                        // normalizeItem may change type from 4 to 323 before the check on the next
                        // line, while originalType keeps the database value.
                        normalizeItem(newResult);
                        // Results whose type became 323 are left without packageNames.
                        if (newResult.type != 323) {
                            newResult.packageNames = item.packageNames;
                        }
                        results.add(newResult);
                    }
                }
            }
            return results;
        } catch (Exception e) {
            return results;
        }
    }

    /**
     * An empty keyword returns null before any scan. The whole folder tree is scanned on each call
     * and then cleared. If getIdSet returns null, searchByIds ends up returning an empty list.
     */
    public List<ScanResult2> searchByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        HashSet<Integer> idSet = getIdSet(keyword);
        FileNode folderTree = FolderScanner.scanFolders(this.context, null);
        List<ScanResult2> results = searchByIds(idSet, folderTree);
        folderTree.clear();
        return results;
    }

    /**
     * The ids come from a set, so each id yields at most one result. A null set throws at
     * ids.iterator() after results has been created, and the catch returns that empty list.
     */
    private List<ScanResult2> searchByIds(HashSet<Integer> ids, FileNode fileNode) {
        List<ScanResult2> results = null;
        try {
            results = new ArrayList<>();
            Iterator<Integer> it = ids.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                int id = it.next().intValue();
                if (this.cancelled) {
                    // Cancellation discards everything gathered so far and returns null.
                    results = null;
                    break;
                }
                ScanPlan item = getItem(id);
                if (item == null) {
                    continue;
                }
                // The result path is the first folder in the tree that matches the plan's digest
                // list. An empty path drops the id.
                String path = FolderScanner.findFirstMatch(item.files, fileNode);
                if (!TextUtils.isEmpty(path)) {
                    ScanResult2 result = new ScanResult2();
                    result.path = path;
                    result.id = id;
                    result.name = item.label;
                    result.type = item.type;
                    result.originalType = item.type;
                    result.category = item.category;
                    result.level = item.level;
                    normalizeItem(result);
                    if (result.type != 323) {
                        result.packageNames = item.packageNames;
                    }
                    results.add(result);
                }
            }
            return results;
        } catch (Exception e) {
            return results;
        }
    }

    /**
     * Type 4 is mapped to 323 while originalType keeps 4. A level of 0 is raised to 1. For
     * example, originalType 4 with level 0 ends as type 323 with level 1, and update() then runs
     * on those values.
     */
    public static void normalizeItem(ScanResult2 item) {
        if (item.originalType == 4) {
            item.type = 323;
        }
        if (item.level == 0) {
            item.level = 1;
        }
        item.update();
    }

    /**
     * Collects download-folder paths from the database and then always appends seven fixed names.
     * Those fixed names are still returned when the database is not ready or an error stops the
     * lookup, and duplicates of them are not removed.
     */
    public List<String> getDownloadFolderNames() {
        ArrayList<String> names = new ArrayList<>();
        try {
            ArrayList<Integer> idList = getIdList();
            if (idList != null && idList.size() > 0) {
                FileNode folderTree = FolderScanner.scanFolders(this.context, null);
                Iterator<Integer> it = idList.iterator();
                while (it.hasNext()) {
                    ScanPlan item = getItem(it.next().intValue());
                    if (item != null && item.children != null && item.children.size() > 0) {
                        for (FolderInfo folderInfo : item.children) {
                            // Only folders with category 7 are considered. The plan's own digests
                            // come first and the folder's digests after them, forming one digest
                            // path that findFirstMatch resolves against the scanned tree.
                            if (folderInfo.category == 7) {
                                ArrayList<FileItem2> pathDigests = new ArrayList<>(5);
                                pathDigests.addAll(item.files);
                                pathDigests.addAll(folderInfo.fileList);
                                String path = FolderScanner.findFirstMatch(pathDigests, folderTree);
                                if (!TextUtils.isEmpty(path)) {
                                    names.add(path);
                                }
                            }
                        }
                    }
                }
                // The tree is cleared only on the normal path. An exception thrown before this
                // line skips the clear.
                folderTree.clear();
            }
        } catch (Exception e) {
        }
        names.add("Download");
        names.add("360Download");
        names.add("360/download");
        names.add("QQSecureDownload");
        names.add("UCDownloads");
        names.add("UCDLFiles");
        names.add("wandoujia/app");
        return names;
    }

    /**
     * Builds one sub-item per folder of the parent's plan. Returns null when the plan has no
     * folders. When the plan itself is null, reading children throws after results has been
     * created, so an empty list is returned.
     */
    public List<ScanResult2> buildSubItems(ScanResult2 parent, String packageName, ArrayList<String> roots, PathMatcher pathMatcher) {
        List<ScanResult2> results = null;
        ScanPlan item = getItem(parent.id);
        try {
            results = new ArrayList<>();
            if (item.children != null && item.children.size() != 0) {
                int i = 0;
                // The parent path is lower-cased with Locale.US, which keeps the comparison on
                // later lines independent of the device locale.
                List<PathMatch> matches = pathMatcher.findByPath(parent.path.toLowerCase(Locale.US));
                boolean hasMatches = matches != null;
                // Folders under the scanned tree that no rule covers, collected only when reporting is on.
                List<String> unknownFolders;
                if (CloudLogCleaner.enabled) {
                    unknownFolders = new ArrayList<>();
                } else {
                    unknownFolders = null;
                }
                FileNode fileNode = null;
                for (FolderInfo folderInfo : item.children) {
                    ScanResult2 subItem = new ScanResult2();
                    int parentId = parent.id;
                    i++;
                    // The 1-based folder index is shifted above bit 20 and combined with the
                    // parent id. With parent id 0x1234, the third folder gets 0x301234. The two
                    // parts stay apart only while parent.id is below 1 << 20.
                    subItem.id = (i << 20) | parentId;
                    subItem.name = folderInfo.name;
                    subItem.category = folderInfo.category;
                    subItem.level = folderInfo.level;
                    if (folderInfo.fileList.size() > 0) {
                        int wildcardIndex = 0;
                        while (true) {
                            // Only index 0 is ever checked. wildcardIndex ends as 0 when the first digest is
                            // the wildcard and as -1 otherwise, so a wildcard in a later position
                            // is never noticed.
                            if (wildcardIndex >= folderInfo.fileList.size() || wildcardIndex >= 1) {
                                wildcardIndex = -1;
                                break;
                            }
                            if (folderInfo.fileList.get(wildcardIndex).equals(FileItem2.ANY)) {
                                break;
                            }
                            wildcardIndex++;
                        }
                        System.currentTimeMillis();
                        // There are three cases. A lone wildcard reuses the parent path. A
                        // wildcard followed by more digests hands the remaining digests to the
                        // rule manager, whose matches go into subPaths. Any other list is resolved
                        // to a single path, with uncovered folders recorded.
                        if (folderInfo.fileList.size() == 1 && wildcardIndex == 0) {
                            subItem.path = parent.path;
                        } else if (wildcardIndex == 0) {
                            // The subtree under the parent path is scanned at most once per call
                            // and shared by all folders. It is cleared before the method returns
                            // normally.
                            if (fileNode == null) {
                                fileNode = FolderScanner.scanSubFolders(roots, parent.path);
                            }
                            ArrayList<FileItem2> restList = new ArrayList<>(folderInfo.fileList.subList(1, folderInfo.fileList.size()));
                            subItem.subPaths = ScanRuleManager.getInstance().matchRules(restList, fileNode, subItem, hasMatches);
                        } else {
                            if (fileNode == null) {
                                fileNode = FolderScanner.scanSubFolders(roots, parent.path);
                            }
                            subItem.path = FolderScanner.findMatchingPath(folderInfo.fileList, fileNode, unknownFolders);
                        }
                    } else {
                        subItem.path = parent.path;
                    }
                    // Descriptions are looked up by the folder's descriptionKey turned into a
                    // string. fillItem also copies the package data and types from the parent.
                    fillItem(parent, subItem, packageName, String.valueOf(folderInfo.descriptionKey));
                    // Sub-items whose path is still empty at this point are not returned.
                    if (!TextUtils.isEmpty(subItem.path)) {
                        if (hasMatches && matches != null) {
                            String lowerPath = subItem.path.toLowerCase(Locale.US);
                            for (PathMatch pathMatch : matches) {
                                // The comparison is an exact match against the lower-cased path.
                                // The first matching entry supplies matchedValue.
                                if (lowerPath.equals(pathMatch.path)) {
                                    subItem.matchedValue = pathMatch.value;
                                    subItem.matched = true;
                                    break;
                                }
                            }
                        }
                        results.add(subItem);
                    }
                }
                if (CloudLogCleaner.enabled) {
                    if (fileNode != null && fileNode.children != null && fileNode.children.size() != 0) {
                        // A scanned child folder counts as covered when any result path, or any of
                        // its subPaths, starts with the child's relative path. Uncovered children
                        // are added once each.
                        for (FileNode child : fileNode.children) {
                            boolean covered = false;
                            for (ScanResult2 result : results) {
                                if (result.subPaths != null) {
                                    for (String subPath : result.subPaths) {
                                        if (subPath.startsWith(child.relativePath)) {
                                            covered = true;
                                            break;
                                        }
                                    }
                                } else if (result.path.startsWith(child.relativePath)) {
                                    covered = true;
                                }
                                if (covered) {
                                    break;
                                }
                            }
                            if (!covered && !unknownFolders.contains(child.relativePath)) {
                                unknownFolders.add(child.relativePath);
                            }
                        }
                    }
                    // Covered subPaths are removed first, so that the exact-match pass below only
                    // sees results that survived.
                    removeCoveredResults(results);
                    // This runs backwards so that remove(unknownIndex) does not shift entries that are still
                    // to be visited. It drops unknown folders whose path exactly equals a result
                    // path or subPath.
                    for (int unknownIndex = unknownFolders.size() - 1; unknownIndex >= 0; unknownIndex--) {
                        String folderPath = unknownFolders.get(unknownIndex);
                        boolean covered = false;
                        for (ScanResult2 result : results) {
                            if (result.subPaths != null) {
                                for (String subPath : result.subPaths) {
                                    if (subPath.equals(folderPath)) {
                                        covered = true;
                                        break;
                                    }
                                }
                            } else if (result.path.equals(folderPath)) {
                                covered = true;
                                break;
                            }
                            if (covered) {
                                break;
                            }
                        }
                        if (covered) {
                            unknownFolders.remove(unknownIndex);
                        }
                    }
                    // The remaining uncovered folder paths are saved as a list under the key
                    // "o_c_y_s".
                    ListPrefs.saveList(this.context, unknownFolders, "o_c_y_s");
                }
                if (fileNode != null) {
                    fileNode.clear();
                }
                return results;
            }
            // This is reached only when the plan has no folders, so the caller gets null rather
            // than an empty list.
            results = null;
        } catch (Exception e) {
        }
        return results;
    }

    /**
     * Adds a catch-all entry only when the list is non-null and non-empty, and is not just one
     * item whose path equals the parent's. The new entry is appended to the given list, and that
     * same list is returned.
     */
    public List<ScanResult2> addOtherItem(ScanResult2 parent, ArrayList<String> roots, List<ScanResult2> list) {
        if (list != null && ((list.size() != 1 || !list.get(0).path.equals(parent.path)) && list.size() != 0)) {
            ScanResult2 otherItem = new ScanResult2();
            // The high bits are 0x3e9 << 20, which places this entry in the same index space that
            // buildSubItems uses for folder sub-items. For example, parent id 0x1234 becomes
            // 0x3e901234.
            otherItem.id = parent.id | 0x3e900000;
            // Looks up a localized string by name and falls back to the literal when the lookup
            // fails.
            otherItem.name = ApkInfoUtils.getString(this.context, "appcache_uninstalled_trash_other", "其它文件");
            otherItem.category = 8;
            otherItem.level = 2;
            otherItem.isOther = true;
            otherItem.path = parent.path;
            otherItem.type = 33;
            otherItem.hasExcludes = true;
            otherItem.defaultChecked = false;
            otherItem.excludePaths = new ArrayList<>();
            // Every result contributes its subPaths when it has them, and its path otherwise. All
            // of them are lower-cased with Locale.US before being added as exclusions.
            for (ScanResult2 result : list) {
                if (result.subPaths != null) {
                    for (String subPath : result.subPaths) {
                        String lowerCaseSubPath = subPath.toLowerCase(Locale.US);
                        otherItem.excludePaths.add(lowerCaseSubPath);
                    }
                } else {
                    String lowerCasePath = result.path.toLowerCase(Locale.US);
                    otherItem.excludePaths.add(lowerCasePath);
                }
            }
            List<String> packageNames = parent.packageNames;
            if (packageNames != null) {
                otherItem.packageNames = new ArrayList<>();
                for (String name : packageNames) {
                    otherItem.packageNames.add(name);
                    // packageName ends as the first package name in the list that is not empty.
                    if (TextUtils.isEmpty(otherItem.packageName)) {
                        otherItem.packageName = name;
                    }
                }
            }
            list.add(otherItem);
            return list;
        }
        return list;
    }

    /**
     * Copies the package data and types from the parent, then builds the description from the
     * template found under descriptionKey. $n is replaced by the parent's name and $d by the
     * child's name. For example, "$n data in $d" with parent "Foo" and child "images" becomes "Foo
     * data in images".
     */
    public void fillItem(ScanResult2 parent, ScanResult2 child, String packageName, String descriptionKey) {
        child.packageName = packageName;
        child.packageNames = parent.packageNames;
        child.type = parent.type;
        child.originalType = parent.originalType;
        if (this.replacements == null) {
            this.replacements = loadReplacements();
        }
        if (this.replacements != null) {
            String template = this.replacements.get(descriptionKey);
            if (!TextUtils.isEmpty(template)) {
                child.description = template;
                if (!TextUtils.isEmpty(parent.name)) {
                    child.description = child.description.replace("$n", parent.name);
                }
                if (!TextUtils.isEmpty(child.name)) {
                    child.description = child.description.replace("$d", child.name);
                }
            }
        }
        // This runs after the description step and raises a level of 0 to 1, the same rule
        // normalizeItem applies.
        if (child.level == 0) {
            child.level = 1;
        }
        // Only type 33 parents get the package-name fallback and have overrideLevel applied. The
        // override replaces the level that was set above.
        if (parent.type == 33) {
            if (TextUtils.isEmpty(child.packageName) && parent.packageNames != null && parent.packageNames.size() > 0) {
                child.packageName = parent.packageNames.get(0);
            }
            if (child.overrideLevel != 0) {
                child.level = child.overrideLevel;
            }
        }
        child.update();
    }

    /**
     * Builds a map from template key to template text. Entries with exactly one ';' and non-empty
     * parts are used; "t12;text" stores key "12". Every "$name" variable is then substituted into
     * every template. For example, "t12;Cache of $x" with "$x;images" gives {"12": "Cache of
     * images"}.
     */
    public HashMap<String, String> loadReplacements() {
        ArrayList<String> entries;
        HashMap<String, String> templates;
        HashMap<String, String> variables = null;
        try {
            entries = getStringList();
        } catch (Exception e) {
            return null;
        }
        // A null result makes fillItem leave descriptions unset and try the load again on its next
        // call.
        if (entries == null || entries.size() <= 0) {
            return null;
        }
        templates = new HashMap<>();
        try {
            // Entries are "t<key>;<template>" or "$<variable>;<value>".
            variables = new HashMap<>();
            for (String line : entries) {
                String[] parts = line.split(";");
                // split drops trailing empty strings, so a line such as "tA;" yields one part and
                // is skipped. Lines with more than one ';' are skipped as well.
                if (parts.length == 2) {
                    String key = parts[0];
                    String value = parts[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        if (key.startsWith("t")) {
                            templates.put(key.substring(1), value);
                        } else if (key.startsWith("$")) {
                            // Variable keys keep their '$'. A variable named "$n" or "$d" would
                            // therefore be substituted here, before fillItem ever sees the
                            // placeholder.
                            variables.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        if (variables != null) {
            for (Map.Entry<String, String> entry : templates.entrySet()) {
                String value = entry.getValue();
                for (Map.Entry<String, String> variable : variables.entrySet()) {
                    value = value.replace(variable.getKey(), variable.getValue());
                }
                entry.setValue(value);
            }
        }
        return templates;
    }

    /**
     * Collects "&key;value" entries with the '&' stripped from the key. Returns an empty map when
     * the database is not ready or has no such entries, and whatever was read so far if an error
     * occurs.
     */
    public HashMap<String, String> loadAliasMap() {
        HashMap<String, String> aliases = null;
        try {
            aliases = new HashMap<>();
            ArrayList<String> entries = getStringList();
            if (entries != null && entries.size() > 0) {
                for (String line : entries) {
                    String[] parts = line.split(";");
                    if (parts.length == 2) {
                        String key = parts[0];
                        String value = parts[1];
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && key.startsWith("&")) {
                            aliases.put(key.substring(1), value);
                        }
                    }
                }
                return aliases;
            }
            return aliases;
        } catch (Exception e) {
            return aliases;
        }
    }

    /**
     * Builds sub-items the way buildSubItems does, but without path matching, unknown-folder
     * reporting or covered-subpath removal. Returns null when the plan is missing or has no
     * folders. An error inside the loop returns the sub-items built so far and skips clearing the
     * scanned tree.
     */
    public List<ScanResult2> buildSubItemsSafe(ScanResult2 parent, String packageName, ArrayList<String> roots, PathMatcher pathMatcher) {
        ScanPlan item = getItem(parent.id);
        try {
            if (item.children != null && item.children.size() != 0) {
                List<ScanResult2> results = new ArrayList<>();
                int i = 0;
                try {
                    boolean hasMatches = pathMatcher.findByPath(parent.path.toLowerCase(Locale.US)) != null;
                    FileNode fileNode = null;
                    for (FolderInfo folderInfo : item.children) {
                        ScanResult2 subItem = new ScanResult2();
                        int parentId = parent.id;
                        i++;
                        subItem.id = (i << 20) | parentId;
                        subItem.name = folderInfo.name;
                        subItem.category = folderInfo.category;
                        subItem.level = folderInfo.level;
                        // The second assignment wins, so the sub-item's level comes from
                        // deepLevel.
                        subItem.level = folderInfo.deepLevel;
                        if (folderInfo.fileList.size() > 0) {
                            int wildcardIndex = 0;
                            while (true) {
                                if (wildcardIndex >= folderInfo.fileList.size() || wildcardIndex >= 1) {
                                    wildcardIndex = -1;
                                    break;
                                }
                                if (folderInfo.fileList.get(wildcardIndex).equals(FileItem2.ANY)) {
                                    break;
                                }
                                wildcardIndex++;
                            }
                            System.currentTimeMillis();
                            if (folderInfo.fileList.size() == 1 && wildcardIndex == 0) {
                                subItem.path = parent.path;
                            } else if (wildcardIndex == 0) {
                                if (fileNode == null) {
                                    fileNode = FolderScanner.scanSubFolders(roots, parent.path);
                                }
                                ArrayList<FileItem2> restList = new ArrayList<>(folderInfo.fileList.subList(1, folderInfo.fileList.size()));
                                subItem.subPaths = ScanRuleManager.getInstance().matchRules(restList, fileNode, subItem, hasMatches);
                            } else {
                                if (fileNode == null) {
                                    fileNode = FolderScanner.scanSubFolders(roots, parent.path);
                                }
                                subItem.path = FolderScanner.findMatchingPath(folderInfo.fileList, fileNode, null);
                            }
                        } else {
                            subItem.path = parent.path;
                        }
                        String valueOf = String.valueOf(folderInfo.descriptionKey);
                        fillItem(parent, subItem, packageName, valueOf);
                        // When no package name is given, this replaces whatever fillItem set. The
                        // sub-item gets the parent's first package, or null if the parent's list
                        // is empty.
                        if (packageName == null && parent.packageNames != null) {
                            if (parent.packageNames.size() > 0) {
                                valueOf = parent.packageNames.get(0);
                            } else {
                                valueOf = null;
                            }
                            subItem.packageName = valueOf;
                        }
                        if (!TextUtils.isEmpty(subItem.path)) {
                            results.add(subItem);
                        }
                    }
                    if (fileNode != null) {
                        fileNode.clear();
                        return results;
                    }
                } catch (Exception e) {
                    return results;
                }
                return results;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Walks results from the end so that list.remove(size) does not disturb the entries still to
     * be visited. Only results that have subPaths are changed. A result is dropped once all of its
     * subPaths have been removed.
     */
    private void removeCoveredResults(List<ScanResult2> list) {
        if (list.size() > 0) {
            for (int size = list.size() - 1; size >= 0; size--) {
                ScanResult2 result = list.get(size);
                if (result.subPaths != null) {
                    for (int pathIndex = result.subPaths.size() - 1; pathIndex >= 0; pathIndex--) {
                        String subPath = result.subPaths.get(pathIndex);
                        // The comparison covers every entry in the list, the current result
                        // included. A subPath that starts with any entry's path is removed, and
                        // its index is walked backwards for the same reason as in the outer loop.
                        for (ScanResult2 other : list) {
                            if (subPath.startsWith(other.path)) {
                                result.subPaths.remove(pathIndex);
                                break;
                            }
                        }
                    }
                    if (result.subPaths.size() == 0) {
                        list.remove(size);
                    }
                }
            }
        }
    }
}
