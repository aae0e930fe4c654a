/*
 * Deletes the files behind a list of scan results, walking nested children recursively and
 * reporting progress item by item. clearTrash reorders the list, records timestamps in
 * PrefsManager and counts the work, then calls cleanRecursive. That method deletes direct file
 * lists itself and joins relative paths onto each root directory. It also collects two batches
 * that run after its loop: one for a new SystemCacheCleaner and one for TrashScanner.cleanItems.
 * deletedCount and totalItems are shared by all recursion levels, so progress keeps counting
 * across nested children.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrashCleaner extends BaseCleaner {
	private int deletedCount;
	private int totalItems;
	/** Optional observer of the run; none is set by TrashManager2. */
	TrashClearObserver listener;
	
	public TrashCleaner(Context context) {
		super(context);
		tag = TrashCleaner.class.getSimpleName();
	}
	
	public void clearTrash(List<ScanResult2> items) {
        PrefsManager.getInstance().putLong(context, "clear_trashclear_last_time", System.currentTimeMillis());
        // The status key holds the start time while the run is going and is set to 0 only after
        // cleaning and the helper commit finish.
        PrefsManager.getInstance().putLong(context, "clear_trashclear_status", System.currentTimeMillis());
        
        // items flagged moveLast are moved to the end of the list
        if(items!=null && items.size()>0){
            List<ScanResult2> listLast = new ArrayList<ScanResult2>();
            // Walking backwards lets remove(i) run without shifting indexes not yet visited.
            // listLast ends up reversed, e.g. flagged items at positions 1 and 3 are appended as
            // 3, then 1. The caller's list is changed in place.
            for(int i=items.size()-1; i>=0; i--){
                ScanResult2 temp = items.get(i);
                if(temp.moveLast){
                    listLast.add(temp);
                    items.remove(i);                    
                }
            }
            items.addAll(listLast);
        }
		start();
		
		// Without the move filter the cleaner works on the roots of the shared scan context.
		ArrayList<String> dirs = helper != null ? helper.getRootDirs() : scanContext.getPaths();
		// With an empty root list, items cleaned through relative paths delete nothing, because
		// cleanPath loops over the roots.
		if (dirs == null) {
			dirs = new ArrayList<String>();
		}

		// Counting must come first, so that totalItems is known before the first progress report.
		countItems(items, dirs);
		
		cleanRecursive(0, items, dirs, true);
		
        if (helper != null) {
            helper.commit();
        }
        
        PrefsManager.getInstance().putLong(context, "clear_trashclear_status", 0L);
		// Reports 1 unless the run was cancelled.
		notifyResult(isCancelled()?0:1);
		if (listener != null) {
            listener.onCleanFinished(dirs);
        }
	}
	
	private void countItems(List<ScanResult2> items, List<String> dirs) {
		deletedCount = 0;
		totalItems = 0;
		
		// An item with children counts as its number of children, and any other item, null
		// included, counts as one; e.g. one item with 4 children and two plain items give 6.
		for(ScanResult2 info : items) {
			if (info != null && info.children != null && info.children.size() != 0) {
				totalItems += info.children.size();
			} else {
				totalItems += 1;
			}
		}

		if (listener != null) {
			System.currentTimeMillis();
			listener.onCleanStart(items, dirs, helper);
		}
	}
	
	private void cleanRecursive(int level, List<ScanResult2> items, List<String> dirs, boolean rootInstalled) {
        if(items==null || items.size()<=0){
            return;
        }
		// The loop runs over a copy, so later changes to items do not shift it.
		List<ScanResult2> scanresults = new ArrayList<ScanResult2>(items);
		int size = scanresults.size();
		// Both batches run only after the loop. cacheItems takes type 322 items, or their
		// children, regardless of selection. rDel takes only selected type 366 items.
		ArrayList<ScanResult2> cacheItems = new ArrayList<ScanResult2>();
		ArrayList<ScanResult2> rDel = new ArrayList<ScanResult2>();
		
		// Cancellation is checked before each item; once cancelled, the remaining items are left
		// untouched.
		for (int i = 0; i < size && !isCancelled(); i++) {
			ScanResult2 info = scanresults.get(i);
            ScanResult2 cache_expand = null;
            boolean use_filter = false;
            boolean keepOld = true;
            long currentTime = 0;
            long expireMillis = 0;
			if (366 == info.type) {
				if(info.selected){
					rDel.add(info);
				}
			} else if (322 == info.type) {
				if(info.children == null){
				    cacheItems.add(info);
				}else{
				    cacheItems.addAll(info.children);
				}
			} else {
                cache_expand = info;
                // A positive expireDays turns on the age filter, e.g. 3 days gives 3 × 86400000 =
                // 259200000 ms. The cast to long keeps large day counts from overflowing int.
                if (info.expireDays > 0) {
                    use_filter = true;
                    keepOld = info.keepOld;
                    currentTime = System.currentTimeMillis();
                    expireMillis = ((long)info.expireDays) * 86400000l;
                }

				if(info.children != null && info.children.size() > 0){
					// An item with children is not judged by its own selected flag here; each
					// child is judged by its own flag at the next level.
					cleanRecursive(level+1, info.children, dirs, rootInstalled);
				}else if(info.filePaths !=null && info.filePaths.size() > 0 
				        && (info.type == 361 
				            || info.type == 362 
				            || info.type == 367 
				            || info.type == 363
				            || info.type == 364
				            || info.type == 365) ){
	                // Unselected or already processed items are skipped without counting, so
	                // deletedCount can end below totalItems.
	                if(info.selected && !info.processed){
	                    ArrayList<String> deleteFiles = deleteFiles(info.filePaths, use_filter, keepOld, currentTime, expireMillis);
	                    // deleteFiles returns a copy of every path, deleted or not, so this list
	                    // does not shrink.
	                    info.filePaths = deleteFiles;
	                    notifyProgress(++deletedCount, totalItems, info);
	                }else{
	                    continue;
	                }
				}else{
                    if(info.selected && !info.processed){
                        if(info.type == 34 
                                || info.type == 35){
                            // Types 34 and 35 pass info.path as it stands, without joining it onto
                            // the roots, and use it also as the base argument.
                            cleanPath(info.path, true, rootInstalled, 0, true, info.type, use_filter, keepOld, currentTime, expireMillis, info.path, null);
                        }else if(info.filePaths != null && (info.type == 321 
                                || info.type == 33)){
                            int pLen = info.filePaths.size();
                            for(int j=0;j<pLen;j++){
                                // Each listed path is tried under every root directory.
                                cleanPath(info.filePaths.get(j), dirs, rootInstalled, info, use_filter, keepOld, currentTime, expireMillis);
                            }
                        }else{
                            cleanPath(info.path, dirs, rootInstalled, info, use_filter, keepOld, currentTime, expireMillis);
                        }
                        notifyProgress(++deletedCount, totalItems, info);
                    }else{
                        continue;
                    }
				}
			}
            // 扩展路径
            if(cache_expand != null && cache_expand.type == 33 
                    && cache_expand.selected && level <= 1 && cache_expand.children != null && cache_expand.children.size() > 0){
                if(cache_expand.filePaths != null){
                    int pSize = cache_expand.filePaths.size();
                    for(int j =0;j<pSize;j++){
                        String tempp = cache_expand.filePaths.get(j);
                        cleanPath(tempp, dirs, rootInstalled, cache_expand, use_filter, keepOld, currentTime, expireMillis);
                    }
                }else{
                    cleanPath(cache_expand.path, dirs, rootInstalled, cache_expand, use_filter, keepOld, currentTime, expireMillis);
                }
            }
		}
		if(!isCancelled()){
	        if(cacheItems.size() > 0) {
	            // A new cleaner is created for each call and gets only the collected 322 entries;
	            // it reads their selected flags itself.
	            new SystemCacheCleaner(context).cleanItems(cacheItems);
	        }
	        
	        if (!isCancelled()) {
	            TrashScanner.cleanItems(context, rDel);
	        }
		}
	}
    /**
     * Returns a copy of every input path, including skipped ones. A null input gives an empty
     * list.
     */
    private ArrayList<String> deleteFiles(ArrayList<String> paths, boolean use_filter, boolean keepOld,
            long currentTime, long expireMillis) {
        if(paths==null){
            return new ArrayList<String>();
        }
        ArrayList<String> newPath = new ArrayList<String>(paths);
        int nSize = newPath.size();
        for(int i=0;i<nSize && !isCancelled();i++){
            String path = newPath.get(i);
            File file = new File(path);
            if (use_filter) {
                // A file counts as old when its age exceeds expireMillis. keepOld skips old files,
                // and no keepOld skips newer ones; e.g. with a 3-day limit, a 5-day-old file is
                // kept under keepOld and deleted otherwise. A missing file has lastModified 0, so
                // it counts as old.
                boolean isTargetFile = Math.abs(currentTime - file.lastModified()) > expireMillis;
                if ((keepOld && isTargetFile) || (!keepOld && !isTargetFile)) {
                    continue;
                }
            }
            // Paths the helper accepts go through helper.delete; all other paths are deleted
            // directly.
            if (helper != null && helper.accepts(path)) {
                helper.delete(file);
            } else {
                file.delete();
            }
        }
        return newPath;
        
    }
    
    /**
     * Joins a relative path onto each root and hands the result to the longer cleanPath overload;
     * a null or empty path does nothing.
     */
    private void cleanPath(String path, List<String> dirs, boolean rootInstalled, ScanResult2 parent, boolean use_filter, boolean keepOld, long currentTime, long expireMillis){
        if(path != null && path.length() != 0){
            for (String dir : dirs) {
                String filename = dir + File.separator + path;
                List<String> subPaths = null;
                if(parent.type == 33){
                    // The copy keeps parent.subPaths unchanged, so each root is prefixed onto the
                    // original entries, not onto the previous root's results.
                    subPaths = parent.subPaths != null ? new ArrayList<String>(parent.subPaths) : null;
                    if (subPaths != null) {
                        int sp = subPaths.size();
                        for (int i = 0; i < sp; i++) {
                            String temp = subPaths.get(i).toLowerCase();
                            // Only the sub-path is lowercased, not the root, e.g. root /sdcard
                            // with Cache/X gives /sdcard/cache/x.
                            subPaths.set(i, dir + File.separator + temp);
                        }
                    }
                    // Type 33 passes false where other types pass true, together with its prefixed
                    // subPaths.
                    cleanPath(filename, true, rootInstalled, 0, false, parent.type, use_filter, keepOld, currentTime, expireMillis, dir, subPaths);
                }else{
                    cleanPath(filename, true, rootInstalled, 0, true, parent.type, use_filter, keepOld, currentTime, expireMillis, dir, null);
                }
            }
        }
    }
}
