/*
 * Runs the garbage deletion on the fragment's delete thread. It sets the dialog maximum and passes
 * each file and directory path to the fragment's scanFile, which fills a set, later treated as
 * directories, and a path list. It then removes collected directories that are empty and hands the
 * path list to the activity's deleteFiles. Finally it clears the recycle store when APK paths were
 * chosen and posts message 1 unless cancelled.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.RecycleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class GarbageScanTask implements Runnable {

    private final List filePaths;
    private final List dirPaths;
    private final List apkPaths;
    final CleanGarbageFragment fragment;

    GarbageScanTask(CleanGarbageFragment cleangarbagefragment, List list, List dirPathList, List apkPathList) {
        fragment = cleangarbagefragment;
        filePaths = list;
        dirPaths = dirPathList;
        apkPaths = apkPathList;
    }

    public final void run() {
        // Each chosen path counts as one step; for example, 3 files, 2 directories and 1 APK give
        // a maximum of 6.
        fragment.progressDialog.setMax(filePaths.size() + dirPaths.size() + apkPaths.size());
        HashSet hashset = new HashSet();
        ArrayList arraylist = new ArrayList();
        Iterator iterator;
        String s;
        // scanFile sits in the update clause, so it runs only after the cancel check passes for
        // that path; a path reached after cancellation is never scanned.
        for (iterator = filePaths.iterator(); iterator.hasNext(); fragment.scanFile(s, hashset, arraylist)) {
            s = (String)iterator.next();
            if (fragment.deleteThread.isInterrupted() || fragment.cancelled) {
                break;
            }
        }

        for (iterator = dirPaths.iterator(); iterator.hasNext();) {
            s = (String)iterator.next();
            if (fragment.deleteThread.isInterrupted() || fragment.cancelled) {
                break;
            }
            fragment.scanFile(s, hashset, arraylist);
            // A directory path with an APK extension is also queued in the path list for deletion.
            if (CleanGarbageFragment.isApkFile(FileUtils.extractExtension(s))) {
                arraylist.add(s);
            }
        }

        // remove collected directories that are now empty
        iterator = hashset.iterator();
        do {
            if (!iterator.hasNext() || fragment.deleteThread.isInterrupted() || fragment.cancelled) {
                break;
            }
            File file = new File((String)iterator.next());
            // list() is null for anything that is not a readable directory, so only existing
            // directories with no entries are removed.
            String as[] = file.list();
            if (as != null && as.length == 0) {
                FileUtils.deleteEmptyParents(file);
                file.delete();
            }
        } while (true);
        if (!arraylist.isEmpty()) {
            fragment.activity.deleteFiles(arraylist);
        }
        // The APK list is not walked here; it only adds to the maximum and decides whether
        // RecycleHelper.clearAll runs, which is skipped on cancel.
        if (!apkPaths.isEmpty() && !fragment.cancelled) {
            RecycleHelper.clearAll();
        }
        if (!fragment.deleteThread.isInterrupted() && !fragment.cancelled) {
            fragment.handler.sendEmptyMessage(1);
        }
    }
}
