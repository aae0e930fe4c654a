/*
 * Turns FileBlockHasher progress and errors into uploader events. Hash progress of 0..100 is
 * scaled to 0..35 and posted only when it passes the last posted progress by more than
 * progressStep. A report of 100 jumps straight to 35 and switches the state to processing. An
 * error message cancels the uploader, posts the error with the uploader's paths and wakes run().
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Message;

import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;

final class HashProgressListener implements IYunpanMessage {
    final FileUploader uploader;
    
    HashProgressListener(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onNewMessage(YunpanSDKMessage mess) {
        if (mess == null) return;
        if (!this.uploader.isRunning()) return;
        // The incoming event object itself is updated and forwarded as the Handler message; no new
        // event is built.
        DownloadEvent evt = (DownloadEvent)mess.message;
        if (evt == null) return;
        switch (mess.what) {
            case 0: {
                // Reports in any other state are ignored.
                if (evt.state == TransferState.UPLOAD_FILE_HASH) {
                    if (evt.progress >= 100) {
                        this.uploader.progress = 35;
                        if (this.uploader.progress > 99)
                            this.uploader.progress = 99;
                        evt.progress = this.uploader.progress;
                        evt.state = TransferState.UPLOAD_PROCESSING;
                        evt.localPath = this.uploader.filePath;
                        evt.remotePath = this.uploader.fileName;
                        evt.userId = this.uploader.targetDir;
                        Message their = new Message();
                        their.what = 0;
                        their.obj = evt;
                        this.uploader.sendMessage(their, false);
                    } else {
                        // Hash progress never moves backwards: an equal or lower figure is dropped
                        // before scaling.
                        if (evt.progress <= this.uploader.hashProgress) break;
                        this.uploader.hashProgress = evt.progress;
                        // Truncating scale by 0.35: hash 50 gives 17; with progress 12 and step 4,
                        // 17 > 16 is posted, while 16 would not be.
                        int nextProgress = (int)((double)this.uploader.hashProgress * 0.35D);
                        if (nextProgress <= this.uploader.progress + this.uploader.progressStep) break;
                        this.uploader.progress = nextProgress;
                        if (this.uploader.progress > 99)
                            this.uploader.progress = 99;
                        evt.progress = this.uploader.progress;
                        evt.state = TransferState.UPLOAD_FILE_HASH;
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
                // Any hashing error ends the upload: cancel stops the hasher and the pool before
                // the error is posted.
                this.uploader.cancel();
                evt.localPath = this.uploader.filePath;
                evt.remotePath = this.uploader.fileName;
                evt.userId = this.uploader.targetDir;
                DownloadEvent.postError(this.uploader.handler, evt);
                this.uploader.notifyWaiter();
                break;
            }
        }
    }
}
