/*
 * Builds a tree of ScanNode directory nodes from TrashDatabase.queryTrashItems listings and
 * searches it for a chain of name digests. scanFolders and scanFolderWithSuffix build the first
 * levels. The search methods then match one digest per level, calling loadFolderNodes only when a
 * node's children are still null, so the tree grows lazily and later searches reuse loaded levels.
 * Below the top level a node's path is relative to its rootDir. Folders named .tmfs are never
 * listed.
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

public class FolderScanUtils {
    @SuppressWarnings("unused")
	private static String TAG = "ScanMD5FolderUtils";

    /**
     * Passing null for dirs scans the list from ConfigUtil.getRootDirs, and an empty list leaves
     * the root without children. Each top node uses the root dir string as its name, path and
     * rootDir.
     */
    public static ScanNode scanFolders(Context context, List<String> dirs) {
        ScanNode rootNode = new ScanNode();
        if (dirs == null) {
            dirs = ConfigUtil.getRootDirs(context);
        }
        for (String rootDir : dirs) {
            if (rootNode.children == null) {
                rootNode.children = new ArrayList<ScanNode>();
            }
            ScanNode fileNode = new ScanNode();
            fileNode.name = rootDir;
            fileNode.digest.reset();
            fileNode.path = rootDir;
            fileNode.rootDir = rootDir;
            rootNode.children.add(fileNode);
            scanFolder(new File(rootDir), fileNode, rootDir);
        }
        return rootNode;
    }

    /**
     * Lists only the immediate subdirectories of rootFile; deeper levels come later from
     * loadFolderNodes.
     */
    private static void scanFolder(File rootFile, ScanNode rootNode, String rootDir) {
        List<FileEntry> list = null;
        if (".tmfs".equals(rootFile.getName())) {
            return;
        }
        try {
            list = TrashDatabase.queryTrashItems(rootFile.getAbsolutePath(), 2000);
        }catch(Throwable e){
        	System.gc();
        	SystemClock.sleep(100);
        }
        if (list != null) {
        	for (FileEntry file : list) {
        		// Only directory entries become nodes. Names are lowercased before hashing, so
        		// matching ignores case.
        		if (file.isDirectory()) {
        			if (rootNode.children == null) {
        				rootNode.children = new ArrayList<ScanNode>();
        			}
        			ScanNode fileNode = new ScanNode();
        			fileNode.name = file.path;
        			fileNode.digest = Md5Digest.create(fileNode.name.toLowerCase());
        			fileNode.path = fileNode.name;
        			fileNode.rootDir = rootDir;
        			rootNode.children.add(fileNode);
        		}
        	}
        }
    }

    /**
     * Lists the folder path under each base in paths and hangs every subdirectory from one root.
     * Each child keeps its base as rootDir, so findMatchingPath can split them apart again.
     */
    public static ScanNode scanFolderWithSuffix(ArrayList<String> paths, String path) {
        ScanNode rootNode = new ScanNode();
        for (String s : paths) {
            File file = new File(s + File.separator + path);
            if (".tmfs".equals(file.getName())) {
                continue;
            }
            List<FileEntry> list = TrashDatabase.queryTrashItems(file.getAbsolutePath(), 2000);
            if (list != null) {
                for (FileEntry f : list) {
                    if (f.isDirectory()) {
                        if (rootNode.children == null) {
                            rootNode.children = new ArrayList<ScanNode>();
                        }
                        ScanNode fileNode = new ScanNode();
                        fileNode.name = f.path;
                        fileNode.digest = Md5Digest.create(fileNode.name.toLowerCase());
                        // Example: base b, suffix x and subdir y give path x/y with rootDir b,
                        // which loadFolderNodes turns back into b/x/y.
                        fileNode.path = path + File.separator + fileNode.name;
                        fileNode.rootDir = s;
                        rootNode.children.add(fileNode);
                    }
                }
            }
        }
        return rootNode;
    }

    /**
     * Walks the digests one level per digest and descends into the child whose digest matches, or
     * into any child when the digest is Md5Digest.ANY. It returns the deepest path from the first
     * rootDir group where every digest matched. Example: with digests [A, B], a child x with
     * digest A matches, x's subfolders are loaded, and a subfolder z matching B makes z's path the
     * result.
     */
    public static String findMatchingPath(ArrayList<Md5Digest> digests, ScanNode fileNode, List<String> notEquals) {
        if (fileNode.children == null || fileNode.children.size() == 0) {
            return "";
        }
        String lastPath = "";
        Map<String, ScanNode> map = new HashMap<String, ScanNode>();
        ArrayList<ScanNode> list = new ArrayList<ScanNode>();
        ScanNode temp_node;
        // Each rootDir gets its own copy of fileNode holding only the children under that base, so
        // one walk never crosses base directories.
        for (ScanNode node : fileNode.children) {
            temp_node = map.get(node.rootDir);
            if (temp_node == null) {
                temp_node = fileNode.copy();
                temp_node.children = new ArrayList<ScanNode>();
                temp_node.children.add(node);
                list.add(temp_node);
                map.put(node.rootDir, temp_node);
            } else {
                temp_node.children.add(node);
            }
        }
        try {
            for (ScanNode node : list) {
                int matchCount = 0;
                lastPath = "";
                boolean first = true;
                // A level with no match is not counted and leaves node unchanged, so the next
                // digest is tried against the same children.
                for (Md5Digest digest : digests) {
                    lastPath = "";
                    if (node.children == null) {
                        loadFolderNodes(node);
                    }
                    if (node.children == null) {
                        lastPath = "";
                        break;
                    }
                    // 在子节点中查找与当前md5匹配的项
                    boolean find = false;
                    for (ScanNode child : node.children) {
                        if (digest.equals(child.digest) || digest.equals(Md5Digest.ANY)) {
                            lastPath = child.path;
                            node = child;
                            if (!find) {
                                ++matchCount;
                            }
                            find = true;
                        }
                        // node is reassigned on a match, but the loop keeps iterating the list it
                        // started on. With a collection list the scan goes on after a match, so a
                        // later matching child wins. Only children seen before the first match are
                        // collected, and none at the first digest level.
                        if (!find || notEquals != null) { // 没有收集列表时，匹配到就跟下一个md5进行匹配
                            if (notEquals != null && !find) {
                                if (!first && !notEquals.contains(child.path)) { // 收集未匹配的路径
                                    notEquals.add(child.path);
                                }
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                    first = false;
                }
                // A group succeeds only if every digest matched; otherwise the next rootDir group
                // is tried.
                if (!TextUtils.isEmpty(lastPath) && matchCount == digests.size()) {
                    return lastPath; // 找到了
                }
            }
        } catch (Exception e) {
        }
        // Without a full match this is the final group's lastPath, which is cleared at each digest
        // and so is non-empty only when that group's last digest matched.
        return lastPath;
    }

    /**
     * Adds a child for each subdirectory of rootDir joined with the node's path, and extends each
     * path by the child's name so it stays relative to the same rootDir.
     */
    public static void loadFolderNodes(ScanNode fileNode) {
        List<FileEntry> list = null;
        File file = new File(fileNode.rootDir + File.separator + fileNode.path);
        if (".tmfs".equals(file.getName())) {
            return;
        }
        try {
            list = TrashDatabase.queryTrashItems(file.getAbsolutePath(), 2000);
        }catch(Throwable e){
        	System.gc();
        	SystemClock.sleep(100);
        }
        // An empty or failed listing leaves children null, so a later search tries loading this
        // node again.
        if (list != null && list.size() > 0) {
            if (fileNode.children == null) {
                fileNode.children = new ArrayList<ScanNode>();
            }
            for (FileEntry f : list) {
                if (f.isDirectory()) {
                    ScanNode node = new ScanNode();
                    node.name = f.path;
                    node.digest = Md5Digest.create(node.name.toLowerCase());
                    node.path = fileNode.path + File.separator + node.name;
                    node.rootDir = fileNode.rootDir;
                    fileNode.children.add(node);
                }
            }
        }
    }

    /**
     * Tries each top-level node in order without collecting unmatched paths and returns the first
     * non-empty result.
     */
    public static String findPath(ArrayList<Md5Digest> digests, ScanNode rootFileNode) {
        String resultPath = "";
        if (rootFileNode.children == null || rootFileNode.children.size() == 0) {
            return resultPath;
        }
        for (ScanNode fileNode : rootFileNode.children) {
            resultPath = findMatchingPath(digests, fileNode, null);
            if (!TextUtils.isEmpty(resultPath)) {
                return resultPath;
            }
        }
        return resultPath;
    }

    /**
     * Matches digests from index from onward, loading children on demand, and returns the path
     * matched by the last digest. Any level without a match ends the walk with an empty string.
     * When from is at or past digests.size(), fileNode's own path is returned.
     */
    public static String findPathFrom(ArrayList<Md5Digest> digests, ScanNode fileNode, int from) {
        String resultPath = "";
        try {
            resultPath = fileNode.path;
            for (int i = from; i < digests.size(); ++i) {
                Md5Digest digest = digests.get(i);
                resultPath = "";
                if (fileNode.children == null) {
                    loadFolderNodes(fileNode);
                }
                if (fileNode.children == null) {
                    resultPath = "";
                    break;
                }
                boolean find = false;
                for (ScanNode node : fileNode.children) {
                    if (digest.equals(node.digest) || digest.equals(Md5Digest.ANY)) {
                        resultPath = node.path;
                        fileNode = node;
                        find = true;
                        break;
                    }
                }
                if (!find || TextUtils.isEmpty(resultPath)) {
                    break;
                }
            }
        } catch (Exception e) {
        }
        return resultPath;
    }

}
