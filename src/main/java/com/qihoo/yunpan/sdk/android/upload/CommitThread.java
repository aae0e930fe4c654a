/*
 * Finishes an upload once every block has been credited; BlockProgressListener starts it on its
 * own thread. It commits the uploader's addrInfo and blockResponse. The reply either already
 * carries the stored file (autoCommit "1") or holds a token tk, which a second add-file request
 * exchanges for the file. Each network step calls reportProgress, and the results are kept in the
 * uploader's public commitInfo and addFileInfo. Every exit (success, error reply or thrown error)
 * ends with notifyWaiter, so FileUploader.run stops waiting on its lock.
 */
package com.qihoo.yunpan.sdk.android.upload;

import com.qihoo.yunpan.sdk.android.http.api.SyncAddFileRequester;
import com.qihoo.yunpan.sdk.android.http.api.UploadCommitter;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

final class CommitThread extends Thread {
    final FileUploader uploader;
    
    CommitThread(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        UploadCommitter commiter;
        SyncAddFileRequester fileRequester;
        try {
            // Both come from earlier steps of FileUploader.run; without them the thread only wakes
            // the waiter and ends, posting no error.
            if (this.uploader.addrInfo == null || this.uploader.blockResponse == null) {
                this.uploader.notifyWaiter();
                return;
            }
            commiter = new UploadCommitter();
            this.uploader.commitInfo = commiter.commit(this.uploader.addrInfo,this.uploader.blockResponse);
            // Counts the commit request as one processing step (+2 progress), whatever its
            // outcome.
            this.uploader.reportProgress();
            // A missing reply, an absent or non-"0" errno, or a reply without data is a failure;
            // the server's errno is forwarded when it gave one, otherwise "51" is sent.
            if (this.uploader.commitInfo == null || this.uploader.commitInfo.errno == null || !this.uploader.commitInfo.errno.equals("0") || this.uploader.commitInfo.data == null) {
                DownloadEvent evt = new DownloadEvent();
                evt.localPath = this.uploader.filePath;
                evt.remotePath = this.uploader.fileName;
                evt.userId = this.uploader.targetDir;
                if (this.uploader.commitInfo != null && this.uploader.commitInfo.errno != null&& !this.uploader.commitInfo.errno.equals("0")) {
                    evt.errno = this.uploader.commitInfo.errno;
                } else {
                    evt.errno = "51";
                }
                DownloadEvent.postError(this.uploader.handler, evt);
                this.uploader.notifyWaiter();
                return;
            }
            // With autoCommit "1" the commit reply already holds the file record, so the add-file
            // request is skipped.
            if(this.uploader.commitInfo.data.autoCommit != null && this.uploader.commitInfo.data.autoCommit.equals("1") && this.uploader.commitInfo.data.file != null) {
                this.uploader.completeUpload(this.uploader.commitInfo.data.file);
                this.uploader.notifyWaiter();
                return;
            }
            // Here errno is known to be "0" from the check above, so this branch always reports
            // "51".
            if(this.uploader.commitInfo.data.tk == null || this.uploader.commitInfo.data.tk.equals("")) {
                DownloadEvent evt = new DownloadEvent();
                evt.localPath = this.uploader.filePath;
                evt.remotePath = this.uploader.fileName;
                evt.userId = this.uploader.targetDir;
                if(this.uploader.commitInfo != null && this.uploader.commitInfo.errno != null&& !this.uploader.commitInfo.errno.equals("0")) {
                    evt.errno = this.uploader.commitInfo.errno;
                } else {
                    evt.errno = "51";
                }
                DownloadEvent.postError(this.uploader.handler, evt);
                this.uploader.notifyWaiter();
                return;
            }
            fileRequester = new SyncAddFileRequester();
            // Exchanges the commit token for the final file record, again counted as one
            // processing step below.
            this.uploader.addFileInfo = fileRequester.addFile(this.uploader.commitInfo.data.tk);
            this.uploader.reportProgress();
            if (this.uploader.addFileInfo == null || this.uploader.addFileInfo.errno == null || !this.uploader.addFileInfo.errno.equals("0")
                    || this.uploader.addFileInfo.data == null || this.uploader.addFileInfo.data.file == null) {
                DownloadEvent evt = new DownloadEvent();
                evt.localPath = this.uploader.filePath;
                evt.remotePath = this.uploader.fileName;
                evt.userId = this.uploader.targetDir;
                if (this.uploader.addFileInfo != null && this.uploader.addFileInfo.errno != null
                        && !this.uploader.addFileInfo.errno.equals("0")) {
                    evt.errno = this.uploader.addFileInfo.errno;
                } else {
                    evt.errno = "51";
                }
                DownloadEvent.postError(this.uploader.handler, evt);
                this.uploader.notifyWaiter();
                return;
            }
            // completeUpload posts nothing if a cancel came in meanwhile; the waiter is woken
            // either way.
            this.uploader.completeUpload(this.uploader.addFileInfo.data.file);
            this.uploader.notifyWaiter();
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            DownloadEvent evt = new DownloadEvent();
            evt.errno = "40";
            evt.localPath = this.uploader.filePath;
            evt.remotePath = this.uploader.fileName;
            evt.userId = this.uploader.targetDir;
            DownloadEvent.postError(this.uploader.handler, evt);
            this.uploader.notifyWaiter();
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            DownloadEvent evt = new DownloadEvent();
            evt.errno = "40";
            evt.localPath = this.uploader.filePath;
            evt.remotePath = this.uploader.fileName;
            evt.userId = this.uploader.targetDir;
            DownloadEvent.postError(this.uploader.handler, evt);
            this.uploader.notifyWaiter();
        }
    }
}
