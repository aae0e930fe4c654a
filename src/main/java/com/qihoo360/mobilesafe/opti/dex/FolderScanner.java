/*
 * Builds shallow trees of FileNode directories from native listings and walks them against a
 * sequence of FileItem2 keys to find a matching relative path. scanFolders and scanSubFolders
 * create the first level. loadChildren adds deeper levels only when findMatchingPath or
 * findPathByLevel descend into a node with no children yet. Each node carries rootPath plus
 * relativePath, and child keys are built from the lower-cased name. Every listing goes through
 * TrashDataReader.queryItems with a cap of 2000 entries, and folders named .tmfs are skipped.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件夹扫描工具类
 */
public class FolderScanner 
{
    private static String TAG = "ScanMD5FolderUtils";


    /**
     * With null paths, the storage roots from CryptoIo are used. The returned node is empty
     * itself; each path becomes a child whose name, relativePath and rootPath are all that path
     * string, and its key is reset.
     */
    public static FileNode scanFolders(Context context, List<String> paths) {
        FileNode root = new FileNode();

        if (paths == null)
            paths = CryptoIo.getStoragePaths(context);

        for (String path : paths) {
            // children is created only inside the loop, so an empty path list returns a root whose
            // children are null.
            if (root.children == null)
                root.children = new ArrayList<FileNode>();

            FileNode fileNode = new FileNode();
            fileNode.name = path;
            fileNode.key.reset();
            fileNode.relativePath = path;
            fileNode.rootPath = path;
            root.children.add(fileNode);

            scanFolder(new File(path), fileNode, path);
        }

        return root;
    }

    /**
     * Folders named ".tmfs" are skipped, and at most 2000 entries are listed. Only directory entries
     * become children, with the bare name as relativePath. If the query throws, for example on
     * OutOfMemoryError, the method runs GC, sleeps 100 ms and skips this folder.
     */
    private static void scanFolder(File file, FileNode fileNode, String root) {
        String fileName = file.getName();
        if (".tmfs".equals(fileName)) {
            return;
        }

        List<ScanResultItem> scanResultItems = null;
        try {
            scanResultItems = TrashDataReader.queryItems(file.getAbsolutePath(), 2000);
        } catch (Throwable t) {
            System.gc();
            SystemClock.sleep(100L);
        }

        if (scanResultItems == null)
            return;

        for (ScanResultItem item : scanResultItems) {
            if (item.isDirectory()) {
                if (fileNode.children == null) {
                    fileNode.children = new ArrayList<FileNode>();
                }

                FileNode childFileNode = new FileNode();
                childFileNode.name = item.path;
                // The key comes from the lower-cased name, while name and relativePath keep the
                // original case.
                childFileNode.key = FileItem2.fromName(childFileNode.name.toLowerCase());
                childFileNode.relativePath = childFileNode.name;
                childFileNode.rootPath = root;

                fileNode.children.add(childFileNode);
            }
        }
    }

    /**
     * Collects the directory entries of root/subDir for every root into one flat node. Each child
     * keeps its own rootPath and has relativePath "subDir/name". A Throwable from the query is not
     * caught here.
     */
    public static FileNode scanSubFolders(ArrayList<String> roots, String subDir) {
        FileNode subRoot = new FileNode();

        for (String root : roots) {
            // E.g. roots ["/a","/b"] with subDir "x" list /a/x and /b/x; a folder "y" under /b/x
            // gets rootPath "/b" and relativePath "x/y".
            File parent = new File(root + File.separator + subDir);
            String pathName = parent.getName();

            // Only the last component of subDir is compared with .tmfs.
            if (".tmfs".equals(pathName)) {
                continue;
            }

            List<ScanResultItem> scanResultItems = TrashDataReader.queryItems(parent.getAbsolutePath(), 2000);
            if (scanResultItems == null)
                continue;

            for (ScanResultItem item : scanResultItems) {
                if (!item.isDirectory())
                    continue;

                if (subRoot.children == null) {
                    subRoot.children = new ArrayList<FileNode>();
                }

                FileNode childFileNode = new FileNode();
                childFileNode.name = item.path;
                childFileNode.key = FileItem2.fromName(childFileNode.name.toLowerCase());
                childFileNode.relativePath = subDir + File.separator + childFileNode.name;
                childFileNode.rootPath = root;

                subRoot.children.add(childFileNode);
            }
        }

        return subRoot;
    }

    /**
     * Searches node's children for a path matching items level by level and returns the
     * relativePath of the final match. Children are grouped by rootPath, one group per root in
     * first-seen order, and each group is tried in turn. Per level, the current node's children
     * are loaded if needed, and a child matches when its key equals the item or the item is
     * FileItem2.ANY. The first group in which every item matched returns at once. Otherwise the
     * final currentPath of the last group is returned, which can be non-empty even when an earlier
     * level failed.
     */
    public static String findMatchingPath(ArrayList<FileItem2> items, FileNode node, List<String> nameList) {
        if (node.children == null || node.children.size() == 0) {
            return "";
        }

        Map<String, FileNode> fileNodeMap = new HashMap<String, FileNode>();
        List<FileNode> fileNodes = new ArrayList<FileNode>();
        for (FileNode fileNode : node.children) {
            FileNode item = fileNodeMap.get(fileNode.rootPath);
            if (item == null) {
                // Each group is a copy of node whose children are replaced by only the nodes
                // sharing one rootPath.
                item = node.copy();
                item.children = new ArrayList<FileNode>();
                item.children.add(fileNode);
                fileNodes.add(item);
                fileNodeMap.put(fileNode.rootPath, item);
            } else {
                item.children.add(fileNode);
            }
        }

        String currentPath = "";
        int successCount = 0;

        try {
            for (int i = 0; i < fileNodes.size(); ++i) {
                FileNode fileItem = fileNodes.get(i);
                currentPath = "";
                // Both counters restart per group, so a partial match in one root never counts
                // toward another.
                successCount = 0;

                // 第一层的未匹配名称不收集
                boolean isFirstItem = true;
                for (FileItem2 pathItem : items) {
                    currentPath = "";
                    boolean itemMatched = false;

                    // Lazily lists the node's subdirectories; the first-level group nodes already
                    // have their children set.
                    if (fileItem.children == null)
                        loadChildren(fileItem);

                    // No subdirectories means this group cannot match the remaining items;
                    // currentPath is already "" here.
                    if (fileItem.children == null)
                        break;

                    for (FileNode u : fileItem.children) {
                        // A level with no match leaves fileItem unchanged, so the next item is
                        // tried against the same node, and successCount stays short of
                        // items.size().
                        if (pathItem.equals(u.key) || pathItem.equals(FileItem2.ANY)) {
                            currentPath = u.relativePath;

                            if (!itemMatched)
                                ++successCount;

                            itemMatched = true;
                            // The loop keeps iterating the previous node's child list, so with
                            // nameList set a later matching sibling replaces this one and the last
                            // match wins.
                            fileItem = u;
                        }

                        // With nameList null, the first match ends the level. Otherwise, children
                        // seen before the level's first match are collected, except on the first
                        // level, and each relativePath is added once.
                        if (itemMatched && nameList == null)
                            break;
                        else if (nameList != null && !itemMatched && !isFirstItem && !nameList.contains(u.relativePath))
                            nameList.add(u.relativePath);
                    }

                    isFirstItem = false;
                }
                // E.g. items [a, ANY] with folder a containing b: level 1 matches a, level 2
                // matches b, successCount 2 equals the size, and "…/a/b" is returned.
                if (!TextUtils.isEmpty(currentPath) && successCount == items.size())
                    return currentPath;
            }
        } catch (Exception e) {
            // An exception returns whatever path the current level had reached, possibly "".
            return currentPath;
        }

        return currentPath;
    }

    /**
     * Appends the directory entries under rootPath/relativePath, extending relativePath by each name.
     * children stays null when the listing is empty, null or throws, and callers treat null as
     * nothing to descend into.
     */
    public static void loadChildren(FileNode fileNode) {
        // The folder is addressed as rootPath joined with relativePath.
        File file = new File(fileNode.rootPath + File.separator + fileNode.relativePath);
        String fileName = file.getName();

        if (".tmfs".equals(fileName)) {
            return;
        }

        List<ScanResultItem> scanResultItems = null;
        try {
            scanResultItems = TrashDataReader.queryItems(file.getAbsolutePath(), 2000);
        } catch (Throwable t) {
            System.gc();
            SystemClock.sleep(100L);
        }

        if (scanResultItems == null || scanResultItems.size() <= 0)
            return;

        if (fileNode.children == null)
            fileNode.children = new ArrayList<FileNode>();

        for (ScanResultItem item : scanResultItems) {
            if (!item.isDirectory())
                continue;

            FileNode uu = new FileNode();
            uu.name = item.path;
            uu.key = FileItem2.fromName(uu.name.toLowerCase());
            // E.g. a node with rootPath "/s" and relativePath "x/y" and an entry "z" gives a child
            // with relativePath "x/y/z" and the same rootPath "/s".
            uu.relativePath = fileNode.relativePath + File.separator + uu.name;
            uu.rootPath = fileNode.rootPath;

            fileNode.children.add(uu);
        }
    }

    /**
     * Runs findMatchingPath on each child of node in order, without collecting names, and returns
     * the first non-empty path, or "" when none matches.
     */
    public static String findFirstMatch(ArrayList<FileItem2> items, FileNode node) {
        if (node.children == null || node.children.size() == 0)
            return "";

        String resultPath = "";
        for (FileNode child : node.children) {
            resultPath = findMatchingPath(items, child, null);
            if (!TextUtils.isEmpty(resultPath))
                break;
        }

        return resultPath;
    }

    /**
     * Descends from node starting at item index level, taking the first child that matches each
     * item (any child for ANY) and loading children as needed. It returns node.relativePath
     * unchanged when level is already past the end. It returns the last matched relativePath once
     * all remaining items matched. It returns "" when a level has no match, a node has no
     * subdirectories, or matching throws.
     */
    public static String findPathByLevel(ArrayList<FileItem2> paths, FileNode node, int level) {
        if (node == null)
            return "";

        FileNode currentNode = node;
        String currentPath = node.relativePath;

        // The loop ends only through one of its returns; e.g. level 1 with three items matches
        // items 1 and 2, then returns at i == 3.
        for (int i = level; ; ++i) {
            FileItem2 path;
            try {
                // An out-of-range index such as a negative level throws and is caught below,
                // returning the current path rather than "".
                if (i >= paths.size())
                    return currentPath;

                path = paths.get(i);
            } catch (Exception ignore) {
                return currentPath;
            }

            try {
                if (currentNode.children == null)
                    loadChildren(currentNode);

                if (currentNode.children == null)
                    return "";

                boolean found = false;
                for (FileNode child : currentNode.children) {
                    if (path.equals(child.key) || path.equals(FileItem2.ANY)) {
                        currentPath = child.relativePath;
                        currentNode = child;
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // A miss clears the path so the check below returns "" instead of a partial
                    // path.
                    currentPath = "";
                }
            } catch (Exception ignore) {
                return "";
            }

            if (TextUtils.isEmpty(currentPath))
                return currentPath;
        }
    }
}
