/*
 * Deletes, or moves through the file handler, the files of checked CleanItems under each target
 * directory. clearItems stamps times in PrefsStore, moves clearLast items to the end, gathers
 * extraFiles and counts progress units. It then walks the item tree with processItems and deletes
 * the extra files in each target directory. Finally it resets the status stamp, applies the mode
 * (0 if cancelled, 1 otherwise) and calls onFinish. processItems routes type 366 to CacheCleaner
 * and type 322 to StorageFreeClearer, removes path lists file by file with an optional age filter,
 * and sends the rest to deletePath per directory.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrashClearer extends BaseCleanTask {
    /**
     * Progress counters, reset by initProgress at the start of each clearItems run and advanced as
     * leaf items finish.
     */
    private int processedCount;
    private int totalCount;

    public TrashClearer(Context context) {
        super(context);
        tag = TrashClearer.class.getSimpleName();
    }
    
    public void clearItems(List<CleanItem> trashList) {
    	// Both stamps use the current time; the status stamp is set back to 0 only after all
    	// clearing ends, so it stays nonzero if the run throws before that point.
    	PrefsStore.getInstance().putLong(context, "clear_trashclear_last_time", System.currentTimeMillis());
        
        // 设置清理开始标记
        PrefsStore.getInstance().putLong(context, "clear_trashclear_status", System.currentTimeMillis());
        
        List<String> excludes = new ArrayList<String>();
    	// Reorders the caller's own list in place.
    	if (trashList != null && trashList.size() > 0) {
            List<CleanItem> orderedItems = new ArrayList<CleanItem>();

            // Walks backwards so remove(i) never shifts an index still to be visited. clearLast
            // items are collected in reverse and appended, e.g. [A, B*, C, D*] becomes [A, C, D,
            // B].
            for (int i = trashList.size() - 1; i >= 0; i--) {
            	CleanItem trash = trashList.get(i);
                if (trash.clearLast) {
                    orderedItems.add(trash);
                    trashList.remove(i);
                }
                // Extra file names are gathered from every item, clearLast or not, checked or not.
                if(trash.extraFiles != null) {
                	excludes.addAll(trash.extraFiles);
                }
            }
            trashList.addAll(orderedItems);
        }
       
        begin();

        // These directories are the roots that every relative item path and extra file name is
        // joined to.
        ArrayList<String> dstDirs = fileHandler.getTargetDirs();
        initProgress(trashList, dstDirs);
        processItems(0, trashList, dstDirs, true);
        // Extra files are handled only after the whole tree, and this runs even when the walk was
        // cancelled.
        deleteInDirectories(dstDirs, excludes);

        if (fileHandler != null) {
        	fileHandler.finish();
        }
        
        // 清除清理开始标记
        PrefsStore.getInstance().putLong(context, "clear_trashclear_status", 0L);
        
        applyMode(isCancelled() ? 0 : 1);

        if (callback != null) {
            callback.onFinish(dstDirs);
        }
	}
    
    private void deleteInDirectories(ArrayList<String> dstDirs, List<String> excludes) {
    	// Either list being null means no extra file is touched.
    	if (dstDirs == null || excludes == null) {
    		return;
    	}
    	
    	for(String dir: dstDirs) {
    		for (String item: excludes) {
				// Every name is tried in every directory, e.g. dirs [d1, d2] and name x give d1/x
				// and d2/x; a missing file just makes delete return false.
				String path = dir + File.separator + item;
				File f = new File(path);
				if (fileHandler != null && fileHandler.shouldMove(path)) {
					fileHandler.move(f);
				}else {
					f.delete();
				}
    		}
    	}
    }
    
    /**
     * Counts one unit per top-level item, or one per direct child when it has children, e.g. a
     * leaf plus an item with 3 children gives 4; deeper levels add nothing.
     */
    private void initProgress(List<CleanItem> trash, List<String> dstDirs) {
        processedCount = 0;
        totalCount = 0;
        for (CleanItem item : trash) {
            // 无子项目时按一项计数
            if (item == null || item.children == null
                    || item.children.size() == 0) {
                totalCount++;
            }else{
                totalCount += item.children.size();
            }
        }

        if (callback != null) {
            System.currentTimeMillis();
            callback.onStart(trash, dstDirs, fileHandler);
        }
    }

    /**
     * Recursive walk where level is the depth from 0 and isMainDir is passed down unchanged. Types
     * 366 and 322 found at one level are handled at the end of that same level.
     */
    private void processItems(int level, List<CleanItem> items, List<String> dstDirs, boolean isMainDir) {
        if (items == null || items.size() <= 0) {
            return;
        }

        // The loop runs over a snapshot, so its length is fixed at entry.
        ArrayList<CleanItem> copyItems = new ArrayList<CleanItem>(items);
        
        int count = copyItems.size();

        ArrayList<CleanItem> temporaryItems = new ArrayList<CleanItem>();
        ArrayList<CleanItem> packageList = new ArrayList<CleanItem>();
        
        // Cancellation is checked before each item, so a cancel stops the walk between items.
        for (int i = 0; i < count && !isCancelled(); i++) {
            CleanItem item = copyItems.get(i);

            // Type 366 items are only collected when checked and are never deleted in this loop.
            if (366 == item.type) {
                if (item.checked) {
                    temporaryItems.add(item);
                }
                continue;
            } else if (322 == item.type) {
                if (item.children == null) {
                    packageList.add(item);
                } else {
                    packageList.addAll(item.children);
                }
                continue;
            }

            // [start] 开启检查文件修改时间
            boolean checkModifyTime = false;
            boolean isOldFileReserved = true;
            long checkedTime = 0;
            long deltaTime = 0;

            // expireDays above 0 turns on the age filter; deltaTime is in milliseconds, e.g. 7
            // days gives 604800000.
            if (item.expireDays > 0) {
                checkModifyTime = true;
                isOldFileReserved = item.keepOldFiles;
                checkedTime = System.currentTimeMillis();
                deltaTime = item.expireDays * 86400000L;
            }
            // [e n d] 开启检查文件修改时间

            if (item.children != null && item.children.size() > 0) {
                // 多级，下钻处理
                processItems(level + 1, item.children, dstDirs, isMainDir);

            } else if (item.paths != null && item.paths.size() > 0 &&
            		(item.type == 361 || item.type == 362 || item.type == 367
            		|| item.type == 363 || item.type == 364 || item.type == 365)) {
                // 按文件列表逐个处理
                if (item.checked && !item.skipped) {
                    // item.paths becomes a copy of the list.
                    item.paths = filterByAge(item.paths,
                            checkModifyTime, isOldFileReserved, checkedTime, deltaTime);

                    // report progress
                    reportProgress(++processedCount, totalCount, item);
                }

            } else if (item.checked && !item.skipped) {

                // For a checked leaf that is not skipped, types 34 and 35 use item.path as given,
                // without joining it to a target directory, and pass it as the root as well.
                if (34 == item.type
                		|| 35 == item.type) {
                    String actualPath = item.path;

                    // 直接一级目录删除
                    deletePath(actualPath, true, isMainDir, 0, true,
                    		item.type, checkModifyTime, isOldFileReserved, checkedTime, deltaTime, actualPath, null);

                } else if (item.paths != null
                		&& (item.type == 321
                			|| item.type == 33)) {
                    // Types 321 and 33 with a path list clear each listed path in every target
                    // directory.
                    int pathCount = item.paths.size();
                    for (int jx = 0; jx < pathCount; jx++) {
                        clearPathInDirs(item.paths.get(jx),
                                dstDirs, isMainDir, item, checkModifyTime, isOldFileReserved, checkedTime, deltaTime);
                    }

                } else {
                    // 在各个工作目录下依次查找包含此精确路径的文件，并删除
                    clearPathInDirs(item.path, dstDirs, isMainDir, item,
                    		checkModifyTime, isOldFileReserved, checkedTime, deltaTime);
                }

                // report progress
                reportProgress(++processedCount, totalCount, item);
            }
            
            // 类型33且含子项目时，同时清理其自身路径
            if (33 == item.type
                    && item.checked
                    && level <= 1
                    && item.children != null
                    && item.children.size() > 0) {
                // A checked type-33 item at depth 0 or 1 that has children also clears its own
                // paths, after its children were processed.
                if (item.paths != null) {
                    for (String p : item.paths) {
                        clearPathInDirs(p, dstDirs, isMainDir, item,
                        		checkModifyTime, isOldFileReserved, checkedTime, deltaTime);
                    }
                } else {
                    clearPathInDirs(item.path, dstDirs, isMainDir, item,
                    		checkModifyTime, isOldFileReserved, checkedTime, deltaTime);
                }
            }
        }

        // After cancellation neither packages nor type-366 items are handled.
        if (isCancelled()) {
        	return;
        }
        
        if (packageList.size() > 0) {
            // A fresh StorageFreeClearer is made for each level that collected packages.
            new StorageFreeClearer(context)
                    .clearPackages(packageList);
        }

        if (!isCancelled()) {
        	// Runs even with no collected items, once per level reached.
        	CacheCleaner.clear(context, temporaryItems);
        }
    }

    private void clearPathInDirs(String path, List<String> dstDirs, boolean isMainDir,
    		CleanItem item, boolean checkModifyTime,
            boolean isOldFileReserved, long checkedTime, long deltaTime) {
    	
        // Null or empty paths are ignored.
        if (path == null || path.length() == 0) {
            return;
        }
        
        for (String dir : dstDirs) {
            String p = dir + File.separator + path;
            // Only type 33 passes false as the fifth argument together with a skip list; both
            // branches pass the target directory as the root.
            if (33 == item.type) {

                // skipPaths entries are copied into a new list as lowercase names under
                // dir.
                List<String> skipPaths = item.skipPaths != null ? new ArrayList<String>(item.skipPaths) : null;
                if (skipPaths != null) {
                    // 替换被跳过的完整路径
                    for (int j = 0; j < skipPaths.size(); j++) {
                        String name = skipPaths.get(j);
                        name = name.toLowerCase();
                        // Only the name is lowercased, e.g. dir /sdcard and name Cache give
                        // /sdcard/cache.
                        skipPaths.set(j, dir + File.separator + name);
                    }
                }

                deletePath(p, true, isMainDir, 0, false, 
                		item.type, checkModifyTime, isOldFileReserved, checkedTime, deltaTime, 
                		dir, skipPaths);

            } else {

                // 直接在当前目录下清除目录
                deletePath(p, true, isMainDir, 0, true,
                		item.type, checkModifyTime, isOldFileReserved, checkedTime, deltaTime, dir, null);

            }
        }
    }
    
    /**
     * 根据文件最后修改时间过滤并删除文件，返回原路径列表的副本
     */
    private ArrayList<String> filterByAge(ArrayList<String> paths,
    		boolean checkModifyTime, boolean isOldFileReserved,
            long checkedTime, long deltaTime) {
        // Null input gives an empty list, so the caller's item.paths is never set to null here.
        if (paths == null) {
            return new ArrayList<String>();
        } 

        ArrayList<String> copyPaths = new ArrayList<String>(paths);
        
        int count = copyPaths.size();
        // Cancellation stops deleting mid-list, but the full copy is still returned.
        for (int i = 0; i < count && !isCancelled(); i++) {
            String path = copyPaths.get(i);
            File f = new File(path);
            if (checkModifyTime) {
                // File.lastModified returns 0 for a missing file, so such a file counts as old;
                // abs treats a future timestamp like a past one.
                long delta = Math.abs(checkedTime - f.lastModified());
                
                // 是否为存放时间超过了安全范围
                boolean isOld = delta > deltaTime;
                // With old files reserved only recent files go, otherwise only old ones go; e.g.
                // with deltaTime of 3 days a 5-day-old file is kept if isOldFileReserved and
                // deleted if not.
                if ((isOldFileReserved && isOld) || (!isOldFileReserved && !isOld)) {
                    continue;
                }
            }

            // Same move-or-delete choice as deleteInDirectories.
            if (fileHandler != null && fileHandler.shouldMove(path)) {
            	fileHandler.move(f);
            } else {
            	f.delete();
            }
        }
        return  copyPaths;
    }
}
