/*
 * Worker that reports 2% and makes sure the temporary directory exists. It then derives the entry
 * name from destDir and extracts that single entry. handler5 receives the byte counts and a
 * CacheExtractListener handles completion.
 */
package com.qihoo.explorer.task;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.model.OpStatusLock;
import com.qihoo.explorer.util.ArchiveUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class OpenZipFileThread extends Thread {
    final OpenZipFileTask owner;

    OpenZipFileThread(OpenZipFileTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.progress = 2;
        // The message object is the last name segment of destDir.
        owner.handler.obtainMessage(20451, owner.progress, owner.taskId,
                FileUtils.getFileName(owner.destDir)).sendToTarget();
        File parent = new File(AppConstants.TMP_PATH);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        List<String> files = new ArrayList<String>();
        // destDir is the archive path followed by the entry path. For example,
        // "/sd/a.zip/docs/b.txt" with zipPath "/sd/a.zip" leaves "docs/b.txt".
        String entry = StringUtil.replaceFirst(owner.destDir, owner.zipPath + File.separator, "");
        files.add(entry);

        // The listener reads files, and uses its first element to build the temp path.
        ArchiveUtils.extractEntries(owner.zipPath, AppConstants.TMP_PATH, files, owner.taskId,
                owner.handler5, new OpStatusLock(), new CacheExtractListener(this, files));
    }
}
