/*
 * Uploads one block of a file through UploadBlockHelper and reports the outcome to its listener,
 * which in FileUploader is BlockProgressListener. Success sends a what-0 YunpanSDKMessage carrying
 * the block. Each failure sends an exception message with a code, and also passes that code to
 * DownloadEvent.postErrorCode with the task's Handler, which the constructor leaves null. cancel
 * only sets a flag that is checked once before sending, so a block already in flight still
 * finishes.
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.http.api.UploadBlockHelper;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlockInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UploadBlockTask implements Runnable {
    private String uploadUrl = "";
    private String fileName = "";
    private UploadBlock block = null;
    private Handler handler = null;
    private AtomicBoolean running = new AtomicBoolean(true);
    private IYunpanMessage listener = null;
    
    private boolean isRunning() {
        return running.get();
    }
    public final void cancel() {
        running.set(false);
    }
    
    public UploadBlockTask(String uploadUrl, String filePath, UploadBlock block) {
        this.uploadUrl = uploadUrl;
        // The path is kept in the field named fileName and passed to uploadBlock as the file to
        // read.
        this.fileName = filePath;
        this.block = block;
        this.handler = null;
    }
    public final void setListener(IYunpanMessage listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        try {
            // A missing or empty URL or path, or a null block, gives "32" before any network work.
            if (uploadUrl == null || uploadUrl.equals("") || fileName == null || fileName.equals("") || this.block == null) {
                DownloadEvent.postErrorCode(handler, "32");
                YunpanSDKMessage.sendExceptionMessage(listener, "32");
                return;
            }
            // A task cancelled before it starts reports "50" and sends nothing.
            if (!running.get()) {
                DownloadEvent.postErrorCode(handler, "50");
                YunpanSDKMessage.sendExceptionMessage(listener, "50");
                return;
            }
            UploadBlockInfo response = (new UploadBlockHelper()).uploadBlock(uploadUrl, fileName, block);
            // No reply gives "10", a missing or empty errno gives "50", and any other non-"0"
            // errno is forwarded as it came.
            if (response == null || response.errno == null || !response.errno.equals("0")) {
                if (response == null) {
                    DownloadEvent.postErrorCode(handler, "10");
                    YunpanSDKMessage.sendExceptionMessage(listener, "10");
                    return;
                }
                if (response.errno == null || response.errno.equals("")) {
                    DownloadEvent.postErrorCode(handler, "50");
                    YunpanSDKMessage.sendExceptionMessage(listener, "50");
                    return;
                }
                DownloadEvent.postErrorCode(handler, response.errno);
                YunpanSDKMessage.sendExceptionMessage(listener, response.errno);
                return;
            }
            if (handler != null) {
                Message mess = new Message();
                mess.what = 0;
                mess.obj = block;
                handler.sendMessage(mess);
            }
            // For BlockProgressListener, this message subtracts the block's size and may start the
            // commit.
            if (listener != null) {
                YunpanSDKMessage mess = new YunpanSDKMessage();
                mess.what = 0;
                mess.message = block;
                listener.onNewMessage(mess);
            }
        } catch (OutOfMemoryError e) {
            // Thrown errors during the upload, including out-of-memory after a garbage-collection
            // request, are reported as "70".
            FileLogger.logThrowable(e);
            e.printStackTrace();
            System.gc();
            DownloadEvent.postErrorCode(handler, "70");
            YunpanSDKMessage.sendExceptionMessage(listener, "70");
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            DownloadEvent.postErrorCode(handler, "70");
            YunpanSDKMessage.sendExceptionMessage(listener, "70");
        }
    }
}
