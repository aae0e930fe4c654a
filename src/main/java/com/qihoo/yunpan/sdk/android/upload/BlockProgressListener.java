/*
 * Credits finished blocks against the upload and turns the results into progress events on the
 * uploader's Handler. Success messages come from UploadBlockTask threads, and from
 * FileUploader.run for blocks already marked found. Each one subtracts the block's size from the
 * shared bytesRemaining and removes its task from blockTasks. Once the count is zero or below, a
 * processing event is posted and a CommitThread is started. An error message cancels the uploader,
 * posts the error and wakes run() from its wait on the lock.
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Message;

import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;

/**
 * Counts down bytesRemaining as blocks finish, one block at a time (the block threads report at
 * once). It maps the sent share onto points 35..90 plus extraProgress, and starts the commit when
 * nothing remains.
 */
final class BlockProgressListener implements IYunpanMessage {
    final FileUploader uploader;

    BlockProgressListener(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final synchronized void onNewMessage(YunpanSDKMessage mess) {
        if (mess == null) return;
        // After a cancel or a completion, late reports are dropped, so they post nothing and start
        // no further commit.
        if (!this.uploader.isRunning()) return;
        switch (mess.what) {
            case 0: {
                UploadBlock block = (UploadBlock)mess.message;
                if (block == null) break;
                // Found blocks subtract their size as well, so this counts bytes still to send,
                // not bytes actually sent.
                this.uploader.bytesRemaining-=block.bsize;
                if (this.uploader.blockTasks != null)
                    this.uploader.blockTasks.remove(block.bhash);
                // At zero or below, the transfer share is pinned at its 55 maximum, so progress
                // becomes 90 plus extraProgress, e.g. 94 after two reportProgress calls.
                if (this.uploader.bytesRemaining <= 0L) {
                    this.uploader.transferProgress=55;
                    this.uploader.progress=this.uploader.transferProgress+35+this.uploader.extraProgress;
                    DownloadEvent evt = new DownloadEvent();
                    evt.progress = this.uploader.progress;
                    evt.state = TransferState.UPLOAD_PROCESSING;
                    evt.localPath = this.uploader.filePath;
                    evt.remotePath = this.uploader.fileName;
                    evt.userId = this.uploader.targetDir;
                    Message their = new Message();
                    their.what = 0;
                    their.obj = evt;
                    this.uploader.sendMessage(their, false);
                    // The commit runs on a new thread, outside this synchronized callback, and
                    // CommitThread wakes run() itself when it ends.
                    new CommitThread(this.uploader).start();
                } else {
                    if (this.uploader.totalBytes > 0L) {
                        // E.g. totalBytes 1,000 and bytesRemaining 400 give (600/1000)*55 = 33
                        // after the int cast truncates.
                        this.uploader.transferProgress = (int)((double)(this.uploader.totalBytes - this.uploader.bytesRemaining)/this.uploader.totalBytes*55.0);
                    } else {
                        this.uploader.transferProgress=55;
                    }
                    // Throttled: with progress 50, step 4 and extraProgress 4, the value 33+35+4 =
                    // 72 exceeds 54 and is posted, while 54 itself would not be.
                    if(this.uploader.transferProgress+35+this.uploader.extraProgress> this.uploader.progress + this.uploader.progressStep) {
                        this.uploader.progress=this.uploader.transferProgress+35+this.uploader.extraProgress;
                        DownloadEvent evt = new DownloadEvent();
                        if (this.uploader.progress > 99)
                            this.uploader.progress = 99;
                        evt.progress = this.uploader.progress;
                        evt.state = TransferState.UPLOAD_TRANSFER_DATA;
                        evt.localPath = this.uploader.filePath;
                        evt.remotePath = this.uploader.fileName;
                        evt.userId = this.uploader.targetDir;
                        Message their = new Message();
                        their.what = 0;
                        their.obj = evt;
                        this.uploader.sendMessage(their, false);
                    }
                }
                break;
            }
            case -1: {
                // One failed block aborts the whole upload: cancel shuts the pool down and flags
                // the remaining tasks before the error is posted.
                this.uploader.cancel();
                DownloadEvent evt = (DownloadEvent)mess.message;
                if (evt != null) {
                    evt.localPath = this.uploader.filePath;
                    evt.remotePath = this.uploader.fileName;
                    evt.userId = this.uploader.targetDir;
                    DownloadEvent.postError(this.uploader.handler, evt);
                }
                this.uploader.notifyWaiter();
                break;
            }
        }
    }
}
