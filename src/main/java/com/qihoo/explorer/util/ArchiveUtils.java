/*
 * Recognizes zip paths, lists an archive's entries as a browsable folder tree, counts and extracts
 * its entries, and builds zip archives from files and folders. Listing parses the whole archive
 * once into a map from each parent folder key to its child FileInfo list. The map is cached per
 * archive path together with the file's modification time, so later listings of inner folders
 * reuse it until the file changes. Extraction and compression stream through fixed buffers, post
 * byte counts to a Handler, and stop when a static cancel flag is set or the passed lock is
 * stopped. Listeners get one start per file and a final completion. All state is static and
 * shared: the entry-name charset, which is switched to UTF-8 for one retry after an IOException;
 * the cancel flags; and the basePath and zipListener that compressPaths sets before its helpers
 * read them.
 */
package com.qihoo.explorer.util;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.OpStatusLock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public final class ArchiveUtils {
    public static final String TAG = "QZipUtils";

    /**
     * Charset for entry names when reading and writing archives; the readers set it to UTF-8 only
     * for their single retry and then back to GBK.
     */
    private static String encoding = "GBK";
    /**
     * Reset at the start of each compress call, set by cancelCompress and on a failed compress,
     * and checked between files and between buffers.
     */
    private static boolean compressCancelled;
    /**
     * Reset at the start of extractEntries, set by cancelExtract, and also set when extraction
     * throws, so a failure reads as cancelled to callers.
     */
    private static boolean extractCancelled;
    /**
     * Parent directory of the first path given to compressPaths; it is removed from each file's
     * path to form that file's entry name.
     */
    private static String basePath;
    /**
     * Entry paths read by the child-path lookups; if this list or dirPaths is empty, those lookups
     * return null.
     */
    private static List<String> filePaths = new ArrayList<String>();
    private static List<String> dirPaths = new ArrayList<String>();
    /**
     * Listener of the compress call in progress, read by addFileToZip for each file start.
     */
    private static ZipProgressListener zipListener;

    /**
     * Counts of non-directory entries per archive string; only a successful count is stored, and
     * this class never removes an entry.
     */
    private static HashMap<String, Integer> fileCountCache = new HashMap<String, Integer>();
    /**
     * Per archive root path, a map from a folder key relative to the archive ("/" for the root) to
     * that folder's children.
     */
    private static HashMap<String, HashMap<String, ArrayList<FileInfo>>> treeCache = new HashMap<String, HashMap<String, ArrayList<FileInfo>>>();
    /**
     * Modification time of each archive when its tree was cached; isTreeCached treats any
     * difference as stale.
     */
    private static HashMap<String ,Long> modifiedCache = new HashMap<String, Long>();

    /**
     * A trailing separator means a folder inside an archive, so the path is checked for an
     * embedded ".zip/"; otherwise only the extension decides.
     */
    public static boolean isZipFile(String path) {
        if (path.endsWith(File.separator)) {
            return isZipPath(path, true);
        } else {
            return isZipPath(path, false);
        }
    }

    /**
     * Both conditions must hold: "/sd/a.zip/b.zip" gives true, while "/sd/a.zip" gives false
     * because it has no ".zip/".
     */
    public static boolean isInsideZip(String path) {
        path = path.toLowerCase();
        return path.endsWith(".zip") && path.lastIndexOf(".zip/") > 0;
    }

    /**
     * Case-insensitive; null or empty gives false, and a ".zip/" at index 0 does not count.
     */
    public static boolean isZipPath(String path, boolean isPath) {
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            if (!isPath && "zip".equals(FileUtils.extractExtension(path)) ) {
                return true;
            } else if (isPath && path.lastIndexOf(".zip/") > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isZipExtension(String file) {
        String ext = FileUtils.extractExtension(file);
        return "zip".equalsIgnoreCase(ext);
    }

    /**
     * Counts only file entries. On an IOException it retries once with UTF-8 names and then
     * restores GBK. If the retry also fails it returns 0 and caches nothing.
     */
    public static int countFilesInZip(String archive) {
        int filesCount = 0;
        if (fileCountCache.containsKey(archive)) {
            filesCount = fileCountCache.get(archive);
        } else {
            try {
                ZipFile zipFile = new ZipFile(archive, encoding);
                Enumeration<ZipEntry> e = zipFile.getEntries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = e.nextElement();
                    if (entry.isDirectory()) {
                        continue;
                    } else {
                        filesCount++;
                    }
                }
                zipFile.close();
                fileCountCache.put(archive, filesCount);
            } catch (IOException e) {
                e.printStackTrace();
                // Retry once with UTF-8 entry names
                if ("GBK".equals(encoding)) {
                    // The nested call runs with UTF-8, so its own failure does not retry again.
                    encoding = "UTF-8";
                    filesCount = countFilesInZip(archive);
                    encoding = "GBK";
                }
            }
        }
        return filesCount;
    }

    /**
     * Picks the direct children of a folder prefix. A folder qualifies when the first separator
     * after the prefix is its last character, and a file qualifies when no separator follows the
     * prefix. For the target "a/", "a/b/" and "a/x.txt" qualify, but "a/b/c/" and "a/b/y" do not.
     * A lone separator stands for the archive root, so it matches every path, and the search
     * begins at index 1.
     */
    private static List<String> collectChildPaths(final String target) {
        final List<String> nodeIds = new ArrayList<String>();
        if (dirPaths.isEmpty() || filePaths.isEmpty()) return null;
        String search;
        if (File.separator.equals(target)) {
            search = "";
        } else {
            search = target;
        }
        for (String dirPath : dirPaths) {
            if (dirPath.startsWith(search)) {
                int idx = dirPath.indexOf(File.separator, target.length());
                if (idx == dirPath.length() - 1) {
                    nodeIds.add(dirPath);
                }
            }
        }
        for (String filePath : filePaths) {
            if (filePath.startsWith(search)) {
                int idx = filePath.indexOf(File.separator, target.length());
                if (idx == -1) {
                    nodeIds.add(filePath);
                }
            }
        }
        return nodeIds;
    }

    /**
     * Same selection rules as collectChildPaths; extractEntries uses this one to expand a selected
     * folder into its direct children.
     */
    private static List<String> listChildPaths(final String target) {
        final List<String> nodeIds = new ArrayList<String>();
        if (dirPaths.isEmpty() || filePaths.isEmpty()) return null;
        String search;
        if (File.separator.equals(target)) {
            search = "";
        } else {
            search = target;
        }
        for (String dirPath : dirPaths) {
            if (dirPath.startsWith(search)) {
                int idx = dirPath.indexOf(File.separator, target.length());
                if (idx == dirPath.length() - 1) {
                    nodeIds.add(dirPath);
                }
            }
        }
        for (String filePath : filePaths) {
            if (filePath.startsWith(search)) {
                int idx = filePath.indexOf(File.separator, target.length());
                if (idx == -1) {
                    nodeIds.add(filePath);
                }
            }
        }
        return nodeIds;
    }

    /**
     * The archive is named after the item when a single one is selected, or after the first item's
     * parent folder when several are. The name is appended to parentDir as is, so parentDir needs
     * its trailing separator. Returns null on empty input.
     */
    public static String buildZipFileName(String parentDir, List<String> absolutePathList) {
        if (TextUtils.isEmpty(parentDir) || absolutePathList == null
                || absolutePathList.isEmpty()) {
            return null;
        }
        String zipFileName;
        String file = absolutePathList.get(0);
        if (absolutePathList.size() == 1) {
            zipFileName = FileUtils.getFileName(file);
        } else {
            zipFileName = FileUtils.getParentName(file);
        }
        zipFileName = parentDir + zipFileName + ".zip";
        return zipFileName;
    }


    /**
     * Returns the children of one folder inside an archive. archive is the archive file itself, or
     * a path such as "/sd/a.zip/dir/", whose inner part "dir/" becomes the lookup key; a bare
     * archive path maps to the root key "/". A cached, current tree is read directly. Otherwise
     * the whole archive is parsed into entryTree, and the tree is cached only when the lock was
     * not stopped.
     */
    public static ArrayList<FileInfo> listZipEntries(final String archive, final Handler handler, final OpStatusLock lock) {
        final String zipRootPath = getArchivePath(archive);
        String entryParent;
        if (TextUtils.isEmpty(zipRootPath)) {
            entryParent = "";
        } else {
            entryParent = StringUtil.replaceFirst(archive, zipRootPath + File.separator, "");
        }
        // Keys end in a separator, so an archive path with an empty inner part becomes "/".
        if (!entryParent.endsWith(File.separator)) {
            entryParent += File.separator;
        }
        String rootPath;
        if (TextUtils.isEmpty(zipRootPath)) {
            rootPath = archive;
        } else {
            rootPath = zipRootPath;
        }
        HashMap<String, ArrayList<FileInfo>> entryTree = new HashMap<>();
        ArrayList<FileInfo> specifics = new ArrayList<>();
        boolean isTreeCached = isTreeCached(rootPath);
        if (isTreeCached) {
            entryTree = treeCache.get(rootPath);
            if (entryTree.containsKey(entryParent)) {
                specifics = entryTree.get(entryParent);
            }
        } else {
            // The modification time is read before parsing and stored with the tree, so it
            // describes the file the tree was built from.
            long lastModified = new File(rootPath).lastModified();
            try {
                ZipFile zipFile = new ZipFile(rootPath, encoding);
                Enumeration<ZipEntry> e = zipFile.getEntries();
                // Stopping the lock ends parsing early; the partial tree still answers this call
                // but is not cached.
                while (e.hasMoreElements() && !lock.isStopped) {
                    final ZipEntry entry = e.nextElement();
                    String name = entry.getName();
                    if (TextUtils.isEmpty(name) || File.separator.equals(name)) {
                        continue;
                    }
                    // A leading separator is dropped so every name is relative to the archive
                    // root.
                    if (name.startsWith(File.separator)) {
                        name = name.substring(1);
                    }
                    final String path = rootPath + File.separator + name;
                    String parentDir = FileUtils.getParentDirectory(path);
                    String fname;
                    // Folder entries end in a separator, so their display name comes from
                    // getParentName rather than getFileName.
                    if (name.endsWith(File.separator)) {
                        fname = FileUtils.getParentName(name);
                    } else {
                        fname = FileUtils.getFileName(name);
                    }
                    final FileInfo zipEntryInfo = new FileInfo(parentDir, fname, entry.getSize(),
                            entry.getLastModifiedDate().getTime(), entry.isDirectory(), true);
                    addEntryToTree(name, zipEntryInfo, entryTree, rootPath);
                    if (!entry.isDirectory()) {
                        // Only file entries post message 20423, with the relative name as its
                        // object.
                        handler.obtainMessage(20423, name).sendToTarget();
                    }
                }
                zipFile.close();
                if (!lock.isStopped) {
                    treeCache.put(rootPath, entryTree);
                    modifiedCache.put(rootPath, lastModified);
                }
                // Returns null, not an empty list, when the requested folder is not a key in the
                // tree.
                return entryTree.get(entryParent);
            } catch (IOException e) {
                e.printStackTrace();
                String message = e.getMessage();
                // A non-zip file yields an empty list rather than a retry.
                if ("archive is not a ZIP archive".equals(message)) {
                    return new ArrayList<>();
                } else if ("GBK".equals(encoding)) {
                    encoding = "UTF-8";
                    specifics = listZipEntries(archive, handler, lock);
                    encoding = "GBK";
                }
            }
        }
        return specifics;
    }

    /**
     * Adds an entry under its parent key and skips it when a child of that name already exists, so
     * a folder that was created earlier as an ancestor node is not added twice. For a new parent
     * key, the ancestor folder nodes are built first, and then the key is created with this entry
     * as its first child.
     */
    private static void addEntryToTree(String name, FileInfo entry,
                                       HashMap<String, ArrayList<FileInfo>> entryTree, String rootPath) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String parent = FileUtils.getParentDirectory(name);
        // An empty parent means the entry sits at the archive root, which uses the key "/".
        if (TextUtils.isEmpty(parent)) {
            parent = File.separator;
        }
        if (entryTree.containsKey(parent)) {
            boolean found = false;
            for (FileInfo child : entryTree.get(parent)) {
                if (child.getName().equals(entry.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                entryTree.get(parent).add(entry);
            }
        } else {
            // Create the missing ancestor folder nodes first
            if (!parent.startsWith(File.separator)) {
                // The leading separator makes the split in addPathToTree start with an empty part,
                // which it maps to the root key.
                addPathToTree(File.separator + parent, rootPath, entryTree);
            }
            ArrayList<FileInfo> childrenOfParent = new ArrayList<>();
            childrenOfParent.add(entry);
            entryTree.put(parent, childrenOfParent);
        }
    }


    /**
     * Makes each folder on the path appear as a child of its own parent key, creating keys as
     * needed. For "/a/b/" the split gives ["", "a", "b"]. The empty part maps to "/", which gets
     * the child "a", and then the key "a/" gets the child "b". Created nodes are folders with size
     * 0 and the current time as their modification time.
     */
    private static void addPathToTree(String parent, String rootPath, HashMap<String, ArrayList<FileInfo>> parentTree) {
        String[] folders = parent.split(File.separator);
        if (folders != null) {
            String subParent = "";
            String parentKey = "";
            String childName = "";
            String parentPath = rootPath + File.separator;
            int length = folders.length;
            for (int i = 0; i < length - 1; i++) {
                String folderName = folders[i];
                childName = folders[i+1];
                if (TextUtils.isEmpty(folderName)) {
                    parentKey = File.separator;
                } else {
                    parentKey = subParent + folderName + File.separator;
                    parentPath = parentPath + folderName + File.separator;
                    subParent = parentKey;
                }
                if (!parentTree.containsKey(parentKey)) {
                    ArrayList<FileInfo> children = new ArrayList<>();
                    children.add(new FileInfo(parentPath,
                            childName, 0, System.currentTimeMillis(), true, true));
                    parentTree.put(parentKey, children);
                } else if (!containsChildName(parentKey, childName, parentTree)) {
                    parentTree.get(parentKey).add(new FileInfo(parentPath,
                            childName, 0, System.currentTimeMillis(), true, true));
                }
            }
            // The deepest folder is added only if it has no key of its own and is not already a
            // child of parentKey; in the "/a/b/" case it is already present.
            if (!parentTree.containsKey(parentKey + childName + File.separator)) {
                if (!containsChildName(parentKey, childName, parentTree)) {
                    parentTree.get(parentKey).add(new FileInfo(parentPath,
                            childName, 0, System.currentTimeMillis(), true, true));
                }
            }
        }
    }

    /**
     * Matches by name only; the parent key must already exist in the tree.
     */
    private static boolean containsChildName(String parent, String name,
                                             HashMap<String, ArrayList<FileInfo>> entryTree) {
        for (FileInfo child : entryTree.get(parent)) {
            if (child.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes a null selection, which extractEntries turns into an empty one, meaning every entry.
     */
    public static void extractZip(final String archive, final String targetDir,
                                  final int srcZipCount, final Handler handler, final OpStatusLock lock,
                                  final DeleteProgressListener listener) {
        extractEntries(archive, targetDir, null, srcZipCount, handler, lock, listener);
    }

    /**
     * Streams the selected entries to files under targetDir. Each written buffer posts message
     * 20404 with the byte count as arg1. Each taken entry first reports onFileStart with
     * srcZipCount. onComplete is reported once per top-level call, by the retry when one happens.
     * A cancel through cancelExtract or the lock is noticed between entries and between buffers.
     */
    public static void extractEntries(final String archive, final String targetDir,
                                      List<String> pathsToExtract, final int srcZipCount,
                                      final Handler handler, final OpStatusLock lock,
                                      DeleteProgressListener listener) {
        extractCancelled = false;
        // 100 KB, i.e. 102400 bytes per read.
        int BUFF_SIZE = 1024 * 100;
        if (pathsToExtract == null) {
            pathsToExtract = new ArrayList<String>();
        }
        // An empty selection means extract everything; selected directories also pull in the
        // entries beneath them.
        HashSet<String> toExtract = new HashSet<String>(pathsToExtract);
        for (String path : pathsToExtract) {
            if (path.endsWith(File.separator)) {
                List<String> children = listChildPaths(path);
                // listChildPaths returns null when its path lists are empty.
                if (children != null && !children.isEmpty()) {
                    toExtract.addAll(children);
                }
            }
        }
        ZipFile file = null;
        try {
            file = new ZipFile(archive, encoding);
            Enumeration<ZipEntry> files = file.getEntries();
            while (files.hasMoreElements() && !extractCancelled && !lock.isStopped) {
                final ZipEntry entry = files.nextElement();
                String name = entry.getName();
                // An entry is taken when nothing was selected, when its exact name was selected,
                // or when it lies under a selected folder at any depth, which goes deeper than the
                // direct-child expansion.
                if (toExtract.isEmpty() || toExtract.contains(name)
                        || isUnderSelectedDir(name, pathsToExtract)) {
                    File destPath = new File(targetDir, name);
                    // Entries whose canonical destination falls outside targetDir, such as a name
                    // like "../x", are skipped before any file start is reported.
                    if (!isWithinDir(targetDir, destPath)) {
                        continue;
                    }
                    if (listener != null) {
                        listener.onFileStart(destPath.getAbsolutePath(), srcZipCount);
                    }
                    // A folder entry only creates its directory, but it has already received an
                    // onFileStart.
                    if (entry.isDirectory()) {
                        destPath.mkdirs();
                        continue;
                    }
                    File parent = destPath.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream is = file.getInputStream(entry);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(destPath);
                        byte[] buffer = new byte[BUFF_SIZE];
                        int size;
                        while ((size=is.read(buffer)) > 0 && !extractCancelled && !lock.isStopped) {
                            fos.write(buffer, 0, size);
                            handler.obtainMessage(20404, size, -1).sendToTarget();
                        }
                        fos.close();
                        is.close();
                    } finally {
                        FileUtils.closeQuietly(fos);
                        FileUtils.closeQuietly(is);
                    }
                }
            }
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.closeQuietly(file);
            // A failed extraction is not taken for a finished one; a retry that succeeds resets this.
            extractCancelled = true;
            if ("GBK".equals(encoding)) {
                encoding = "UTF-8";
                // The retry gets the original selection list and rebuilds its own set; it also
                // resets extractCancelled when it starts.
                extractEntries(archive, targetDir, pathsToExtract, srcZipCount, handler, lock, listener);
                encoding = "GBK";
                // The retry has already reported completion
                listener = null;
            }
        } finally {
            if (listener != null) {
                listener.onComplete(srcZipCount);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The separator is added to the base so that "/sd/out2/x" does not count as inside
     * "/sd/out". A null dir uses the empty path, which resolves to the working directory, and an
     * empty dir means the filesystem root.
     */
    private static boolean isWithinDir(String dir, File dest) throws IOException {
        File base;
        if (dir == null) {
            base = new File("");
        } else {
            base = new File(dir.isEmpty() ? File.separator : dir);
        }
        String baseCanonical = base.getCanonicalPath();
        String destCanonical = dest.getCanonicalPath();
        String prefix = baseCanonical.endsWith(File.separator)
                ? baseCanonical : baseCanonical + File.separator;
        return destCanonical.equals(baseCanonical) || destCanonical.startsWith(prefix);
    }

    /**
     * Only selections that end in a separator act as folder prefixes here; plain file selections
     * are ignored.
     */
    private static boolean isUnderSelectedDir(String name, List<String> paths) {
        for (String path : paths) {
            if (path.endsWith(File.separator) && name.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    public static void cancelExtract() {
        extractCancelled = true;
    }

    /**
     * Also true after extractEntries failed with an IOException.
     */
    public static boolean isExtractCancelled() {
        return extractCancelled;
    }

    public static void cancelCompress() {
        compressCancelled = true;
    }

    /**
     * Also true after a compress call failed with an IOException.
     */
    public static boolean isCompressCancelled() {
        return compressCancelled;
    }

    /**
     * Zips files and folders into one archive. Without a target name, one is built from the first
     * path's parent folder. Entry names are each file's path with basePath removed, so the items
     * are expected to share that parent. Each buffer posts message 20304 with the byte count. A
     * null or empty list returns before any listener call; otherwise onComplete is reported once
     * from finally.
     */
    public static void compressPaths(final String targetFileName, List<String> absolutePathList, final int srcZipCount,
                                     final Handler handler, final OpStatusLock lock, final ZipProgressListener listener) {
        if (absolutePathList == null) {
            absolutePathList = new ArrayList<>();
        }
        if (absolutePathList.isEmpty()) {
            return;
        }
        // The current call's listener receives the file starts.
        zipListener = listener;
        compressCancelled = false;
        // basePath must be set before any addDirectoryToZip or addFileToZip call, since both build
        // entry names from it.
        basePath = FileUtils.getParentDirectory(absolutePathList.get(0));
        String fileName;
        if (TextUtils.isEmpty(targetFileName)) {
            fileName = buildZipFileName(basePath, absolutePathList);
        } else {
            fileName = targetFileName;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(fileName)));
            // Entry names are written in the current charset, which is GBK outside a reader's
            // retry.
            zos.setEncoding(encoding);
            for (String path : absolutePathList) {
                if (compressCancelled || lock.isStopped) {
                    break;
                }
                File file = new File(path);
                if (file.isDirectory()) {
                    addDirectoryToZip(file, zos, srcZipCount, handler, lock);
                } else {
                    addFileToZip(file, zos, srcZipCount, handler, lock);
                }
            }
            zos.close();
            // A cancelled zip leaves no archive, also when the cancel came before the archive was
            // opened here (the flag is reset above, the task's lock stays stopped).
            if (compressCancelled || lock.isStopped) {
                new File(fileName).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed zip leaves no archive, and its end is not taken for a finished one.
            compressCancelled = true;
            // zos is still null when the output could not be opened, and then no file is deleted
            // here.
            if (zos != null) {
                FileUtils.closeQuietly(zos);
                new File(fileName).delete();
            }
        } finally {
            if (listener != null) {
                listener.onComplete(srcZipCount);
            }
        }
    }

    /**
     * Flat variant: each path is read as a plain file and stored under its bare file name, so
     * folders are not walked, and a folder path fails to open and ends the call as a failure.
     * targetFileName must end in ".zip" (case-sensitive), or the call returns without any listener
     * call. The target's parent folder is created if it is missing.
     */
    public static void compressFileNames(final String targetFileName, List<String> absolutePathList,
                                         final int srcZipCount, final Handler handler, final OpStatusLock lock,
                                         final ZipProgressListener listener) {
        if (absolutePathList == null || absolutePathList.isEmpty()
                || TextUtils.isEmpty(targetFileName) || (!targetFileName.endsWith(".zip"))
                ) {
            return;
        }
        File file = new File(targetFileName);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The current call's listener receives the file starts.
        zipListener = listener;
        compressCancelled = false;
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(targetFileName)));
            zos.setEncoding(encoding);
            for (String path : absolutePathList) {
                if (compressCancelled || lock.isStopped) {
                    break;
                }
                file = new File(path);
                if (listener != null) {
                    listener.onFileStart(file.getAbsolutePath(), srcZipCount);
                }
                // Reads in 1024-byte chunks, unlike the 100 KB buffer of addFileToZip.
                byte[] buffer = new byte[1024];
                fis = new FileInputStream(file);
                // Only the file name is kept, so no folder structure goes into the archive.
                zos.putNextEntry(new ZipEntry(file.getName()));
                int len;              
                while ((len = fis.read(buffer)) > 0 && !compressCancelled && !lock.isStopped) {
                    zos.write(buffer, 0, len);
                    handler.obtainMessage(20304, len, -1).sendToTarget();
                }
                zos.closeEntry();
                fis.close();
            } 
            zos.close();
            if (compressCancelled || lock.isStopped) {
                new File(targetFileName).delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.closeQuietly(fis);
            FileUtils.closeQuietly(zos);
            // As in compressPaths: a failed zip leaves no archive and is not taken for a finished one.
            new File(targetFileName).delete();
            compressCancelled = true;
        } finally {
            if (listener != null) {
                listener.onComplete(srcZipCount);
            }
        }
    }

    /**
     * Recurses depth-first. An empty folder becomes a single entry named by its path minus
     * basePath plus "/". A folder that cannot be listed (listFiles returns null) adds no entry. A
     * non-empty folder gets no entry of its own, only entries for its files.
     */
    private static void addDirectoryToZip(File file, 
            ZipOutputStream zos, int srcZipCount, Handler handler, OpStatusLock lock) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        } else if (children.length == 0) {
            zos.putNextEntry(new ZipEntry(StringUtil.replaceFirst(file.toString(), basePath, "") + "/"));
            zos.closeEntry();
        } else {
            for (File child : children) {
                if (compressCancelled || lock.isStopped) {
                    break;
                }
                if (child.isDirectory()) {
                    addDirectoryToZip(child, zos, srcZipCount, handler, lock);
                } else {
                    addFileToZip(child, zos, srcZipCount, handler, lock);
                }
            }
        }
    }  

    /**
     * The entry name is the file path with the first literal occurrence of basePath removed;
     * Pattern.quote keeps characters such as '.' or '(' from acting as regex syntax. The input is
     * closed in finally even when writing throws.
     */
    private static void addFileToZip(File file, ZipOutputStream zos,
                                     final int srcZipCount, Handler handler, OpStatusLock lock) throws IOException {
        if (zipListener != null) {
            zipListener.onFileStart(file.getAbsolutePath(), srcZipCount);
        }
        int BUFF_SIZE = 1024 * 100;
        byte[] buffer = new byte[BUFF_SIZE];
        FileInputStream fis = new FileInputStream(file);
        try {
            zos.putNextEntry(new ZipEntry(file.toString().replaceFirst(Pattern.quote(basePath), "")));
            int len;
            // A cancel mid-file closes the entry with only the bytes copied so far; the caller
            // then deletes the archive.
            while ((len = fis.read(buffer)) > 0 && !compressCancelled && !lock.isStopped) {
                zos.write(buffer, 0, len);
                handler.obtainMessage(20304, len, -1).sendToTarget();
            }
            zos.closeEntry();
        } finally {
            fis.close();
        }
    }

    /**
     * Returns the text up to and including ".zip" before the last ".zip/": "/sd/a.zip/dir/f" gives
     * "/sd/a.zip", and "/sd/a.zip/b.zip/c" gives "/sd/a.zip/b.zip". The result is empty when there
     * is no ".zip/" or it is at index 0. The match ignores case, but the result keeps the original
     * case.
     */
    public static String getArchivePath(String path) {
        int zipIdx = path.toLowerCase().lastIndexOf(".zip/");
        String archivePath;
        if (zipIdx <= 0) {
            archivePath = "";
        } else {
            archivePath = path.substring(0, zipIdx + 4);
        }
        return archivePath;
    }

    /**
     * True only when a time is recorded for the archive, that time equals the file's current
     * modification time, and a tree is stored. A path inside an archive is first reduced to the
     * archive path.
     */
    private static boolean isTreeCached(String archivePath) {
        boolean isTreeCached = false;
        if (treeCache == null || modifiedCache == null) {
            isTreeCached = false;
        } else {
            String zipRootPath = getArchivePath(archivePath);
            if (!TextUtils.isEmpty(zipRootPath)) {
                archivePath = zipRootPath;
            }
            long modified = new File(archivePath).lastModified();
            if (!modifiedCache.containsKey(archivePath)) {
                isTreeCached = false;
            } else {
                long lastModified = modifiedCache.get(archivePath);
                if (modified != lastModified) {
                    isTreeCached = false;
                } else {
                    isTreeCached = treeCache.containsKey(archivePath) ? true : false;
                }
            }
        }
        return isTreeCached;
    }
}
