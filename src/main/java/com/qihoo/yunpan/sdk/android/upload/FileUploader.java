/*
 * Uploads one file as a Runnable and reports every stage as a DownloadEvent sent to an Android
 * Handler. run() first hashes the file in blocks, then asks the server for an address. It finishes
 * at once when that reply allows it; otherwise it requests a block plan and hands each missing
 * block to an UploadBlockTask on a thread pool. BlockProgressListener counts bytesRemaining down
 * and starts a CommitThread, while run() waits on lock until notifyWaiter or cancel wakes it.
 * Progress is shared: hashing fills up to 35, transfer adds up to 55, and request steps add
 * extraProgress.
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.api.SyncAddFileRequester;
import com.qihoo.yunpan.sdk.android.http.api.SyncAddrRequester;
import com.qihoo.yunpan.sdk.android.http.api.UploadRequester;
import com.qihoo.yunpan.sdk.android.http.model.SyncAddFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.http.model.UploadCommitInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.ThreadPoolCreator;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileUploader implements Runnable {
    String filePath = "";
    /**
     * Passed to the address and block-plan requests and reported as each event's remotePath.
     */
    String fileName = "";
    /**
     * Reported as each event's userId; setTargetDir ignores null, so this stays non-null.
     */
    String targetDir = "";
    Handler handler = null;
    private ExecutorService executor = null;
    /**
     * First argument to ThreadPoolCreator; a change takes effect only when run() next creates the
     * executor.
     */
    private int threadCount = 1;
    /**
     * Minimum gain over the last posted progress before either listener posts again; it is also
     * handed to FileBlockHasher.
     */
    int progressStep = 4;
    /**
     * hashProgress is the hasher's own figure, transferProgress runs 0..55, extraProgress gains 2
     * per reportProgress call, and progress is the combined value last posted.
     */
    int hashProgress = 0;
    int transferProgress = 0;
    int progress = 0;
    int extraProgress = 0;
    /**
     * Bytes not yet credited by a finished or found block; the commit starts when it reaches zero
     * or below.
     */
    long bytesRemaining = 0L;
    /**
     * File length at hashing time, used as the denominator of the transfer share.
     */
    long totalBytes = 0L;
    /**
     * Cleared by cancel, directly or through completeUpload; it is also the monitor that keeps
     * cancel and task submission in run() from interleaving.
     */
    private AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Used as the monitor run() waits on during the block phase and notifyWaiter signals.
     */
    AtomicBoolean lock = new AtomicBoolean(true);
    private int maxConnections = 1;
    /**
     * Keyed by block hash, so two blocks with the same hash share one entry; entries leave on
     * success and are all flagged and cleared by cancel.
     */
    Hashtable<String, UploadBlockTask> blockTasks = null;
    private boolean forceUpload = false;
    private IYunpanMessage hashListener = new HashProgressListener(this);
    private IYunpanMessage blockListener = new BlockProgressListener(this);
    private RequestUploadInfo uploadInfo = null;
    private FileBlockHasher session = null;
    /**
     * Server replies from each step; CommitThread reads and fills them, and run() clears them when
     * it starts.
     */
    public SyncGetAddrInfo addrInfo = null;
    public UploadRequestInfo blockResponse = null;
    public SyncAddFileInfo addFileInfo = null;
    public UploadCommitInfo commitInfo = null;
    
    /**
     * Sums bsize over the plan and skips null entries; a missing reply, data or list, or an empty
     * list, gives 0. E.g. blocks of 4,000 and 1,000 bytes give 5,000.
     */
    private static long totalBlockSize(UploadRequestInfo response) {
        long size = 0L;
        if (response == null || response.data == null || response.data.block_info == null || response.data.block_info.isEmpty()) {
            return size;
        }
        int n = response.data.block_info.size();
        for (int i = 0; i < n; i++) {
            UploadBlock block = response.data.block_info.get(i);
            size = block == null ? size : size + block.bsize;
        }
        return size;
    }
    
    /**
     * Step -3 stores 0, step 25 stores 19, and step 5 stores 4.
     */
    private void setProgressStep(int step) {
        if (step < 0) {
            progressStep = 0;
        } else if (step > 19) {
            progressStep = 19;
        } else {
            progressStep = step - 1;
        }
    }
    private void setForceUpload(boolean forceUpload) {
        this.forceUpload = forceUpload;
    }
    /**
     * Returns false and posts nothing without a Handler; a delayed send waits 30 ms.
     */
    final boolean sendMessage(Message mess, boolean sendDelay) {
        if (handler == null || mess == null) return false;
        if (sendDelay) {
            handler.sendMessageDelayed(mess, 30L);
        } else {
            handler.sendMessage(mess);
        }
        return true;
    }
    /**
     * Adds 2 to both counters, so later transfer values (transferProgress + 35 + extraProgress)
     * keep the gain; e.g. 94 becomes 96, with no cap.
     */
    final boolean reportProgress() {
        progress += 2;
        extraProgress += 2;
        DownloadEvent evt = new DownloadEvent();
        evt.progress = progress;
        evt.state = TransferState.UPLOAD_PROCESSING;
        evt.localPath = filePath;
        evt.remotePath = fileName;
        evt.userId = targetDir;
        Message mess = new Message();
        mess.what = 0;
        mess.obj = evt;
        return sendMessage(mess, false);
    }
    /**
     * Once cancelled, it posts nothing and returns false. Otherwise cancel runs before the 30 ms
     * delayed send, so tasks and listeners drop anything that arrives later and run() is woken.
     */
    boolean completeUpload(YunFile addedFile) {
        if (running.get()) {
            progress = 100;
            DownloadEvent evt = new DownloadEvent();
            evt.progress = progress;
            evt.state = TransferState.UPLOAD_COMPLETE;
            evt.localPath = filePath;
            evt.remotePath = fileName;
            evt.userId = targetDir;
            evt.file = addedFile;
            Message mess = new Message();
            mess.what = 0;
            mess.obj = evt;
            cancel();
            return sendMessage(mess, true);
        }
        return false;
    }
    private void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }
    private boolean isForceUpload() {
        return forceUpload;
    }

    private int getProgress() {
        return progress;
    }

    private int getProgressStep() {
        return progressStep;
    }
    
    private String getTargetDir() {
        return targetDir;
    }
    private int getMaxConnections() {
        return maxConnections;
    }
    /**
     * notify wakes a single waiter and is not remembered if none is waiting.
     */
    void notifyWaiter() {
        synchronized (lock) {
            try {
                lock.notify();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void awaitBlocks() {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    private void cancelBlockTasks() {
        if (blockTasks == null) return;
        if (blockTasks.entrySet() == null) return;
        if (blockTasks.entrySet().iterator() == null) return;
        for (Map.Entry<String, UploadBlockTask> entry : blockTasks.entrySet()) {
            if (entry == null) continue;
            UploadBlockTask task = entry.getValue();
            if (task == null) continue;
            task.cancel();
        }
        blockTasks.clear();
    }
    private int getThreadCount() {
        return threadCount;
    }
    private void reset() {
        if (this.blockTasks == null) {
            this.blockTasks = new Hashtable<String, UploadBlockTask>();
        }
        this.uploadInfo = null;
        this.session = null;
        this.addrInfo = null;
        this.blockResponse = null;
        this.addFileInfo = null;
        this.commitInfo = null;
        this.hashProgress = 0;
        this.transferProgress = 0;
        this.progress = 0;
        this.extraProgress = 0;
        this.bytesRemaining = 0L;
        this.totalBytes = 0L;
        createExecutor();
        if (!this.running.get()) return;
        if (this.filePath == null) return;
        File srcFile = new File(this.filePath);
        if (!srcFile.exists()) return;
        DownloadEvent evt = new DownloadEvent();
        evt.progress = this.progress;
        evt.state = TransferState.UPLOAD_PROCESSING;
        evt.localPath = this.filePath;
        evt.remotePath = this.fileName;
        evt.userId = this.targetDir;
        Message mess = new Message();
        mess.what = 0;
        mess.obj = evt;
        sendMessage(mess, false);
    }
    /**
     * Builds a pool only when none exists; if creation throws, it returns false and leaves
     * executor null, and run() then submits no block task.
     */
    private boolean createExecutor() {
        boolean result = false;
        try {
            if (this.executor == null) {
                ThreadPoolCreator creator = new ThreadPoolCreator();
                this.executor = creator.createThreadPool(this.threadCount, this.maxConnections);
            }
            result = true;
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return result;
    }
    public final String getFilePath() {
        return filePath;
    }
    public final void setTargetDir(String dir) {
        if (dir != null)
            targetDir = dir;
    }
    /**
     * The handler may be null; sendMessage then posts nothing.
     */
    public FileUploader(String filePath, String fileName, Handler handler) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.handler = handler;
    }
    public final String getFileName() {
        return fileName;
    }
    public final boolean isRunning() {
        return running.get();
    }
    /**
     * Locks on running, so concurrent cancels run one at a time. Setting the flag first makes
     * listeners and tasks ignore late callbacks. The executor is nulled so a later
     * createExecutor() builds a new one, and run() is woken from its wait.
     */
    public final void cancel() {
        synchronized (this.running) {
            try {
                this.running.set(false);
                if (this.session != null) {
                    this.session.stop();
                }
                if (!this.running.get()) {
                    if (this.executor != null) {
                        this.executor.shutdownNow();
                        this.executor = null;
                    }
                    if (this.blockTasks != null) {
                        if (this.blockTasks.entrySet() != null) {
                            if (this.blockTasks.entrySet().iterator() != null) {
                                // A task already past its own running check keeps uploading;
                                // BlockProgressListener ignores its later report because the
                                // uploader is no longer running.
                                for (Map.Entry<String, UploadBlockTask> entry : this.blockTasks.entrySet()) {
                                    if (entry != null) {
                                        UploadBlockTask task = entry.getValue();
                                        if (task != null) {
                                            task.cancel();
                                        }
                                    }
                                }
                                this.blockTasks.clear();
                            }
                        }
                    }
                }
                notifyWaiter();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public final void useThreadPoolOfThree() {
        this.threadCount = 3;
    }
    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // running is never set back to true, so after a cancel or completion this instance does
        // not upload again.
        if (!this.running.get()) return;
        try {
            // A run that failed without cancelling leaves results behind; they are cleared here so
            // this run starts from zero.
            if (this.blockTasks == null) {
                this.blockTasks = new Hashtable<String, UploadBlockTask>();
            }
            this.uploadInfo = null;
            this.session = null;
            this.addrInfo = null;
            this.blockResponse = null;
            this.addFileInfo = null;
            this.commitInfo = null;
            this.hashProgress = 0;
            this.transferProgress = 0;
            this.progress = 0;
            this.extraProgress = 0;
            this.bytesRemaining = 0L;
            this.totalBytes = 0L;
            createExecutor();
            if (this.running.get() && this.filePath != null) {
                File srcFile = new File(this.filePath);
                if (srcFile.exists()) {
                    DownloadEvent evt = new DownloadEvent();
                    evt.progress = this.progress;
                    evt.state = TransferState.UPLOAD_PROCESSING;
                    evt.localPath = this.filePath;
                    evt.remotePath = this.fileName;
                    evt.userId = this.targetDir;
                    Message mess = new Message();
                    mess.what = 0;
                    mess.obj = evt;
                    sendMessage(mess, false);
                }
            }
            // Hashing runs on this thread; HashProgressListener scales its progress onto 0..35 and
            // turns its errors into a cancel.
            this.session = new FileBlockHasher();
            this.session.setProgressStep(this.progressStep);
            this.session.setListener(this.hashListener);
            this.uploadInfo = this.session.hashFile(this.filePath);
            // No block list means hashing failed or was stopped; "30" is posted only while the
            // upload was not cancelled.
            if (this.uploadInfo == null || this.uploadInfo.block_info == null) {
                if (this.running.get()) {
                    DownloadEvent evt = new DownloadEvent();
                    evt.errno = "30";
                    evt.localPath = this.filePath;
                    evt.remotePath = this.fileName;
                    evt.userId = this.targetDir;
                    DownloadEvent.postError(handler, evt);
                }
                return;
            }
            if (!this.running.get()) return;
            File srcFile = new File(this.filePath);
            // The file's length sets both counters, e.g. a 10,000-byte file starts with 10,000 of
            // 10,000 remaining.
            this.bytesRemaining = srcFile.length();
            this.totalBytes = this.bytesRemaining;
            SyncAddrRequester addrRequester = new SyncAddrRequester();
            if (this.forceUpload) {
                addrRequester.setConflict(this.forceUpload);
            }
            this.addrInfo = addrRequester.requestAddr(this.filePath, this.fileName, this.uploadInfo);
            reportProgress();
            // A missing reply, a non-"0" errno or missing data is a failure; after a cancel,
            // nothing is posted.
            if (this.addrInfo == null || this.addrInfo.errno == null || !this.addrInfo.errno.equals("0") || this.addrInfo.data == null) {
                if (this.running.get()) {
                    DownloadEvent evt = new DownloadEvent();
                    evt.localPath = this.filePath;
                    evt.remotePath = this.fileName;
                    evt.userId = this.targetDir;
                    if (this.addrInfo != null && this.addrInfo.errno != null && !this.addrInfo.errno.equals("0")) {
                        evt.errno = this.addrInfo.errno;
                    } else {
                        evt.errno = "51";
                    }
                    DownloadEvent.postError(handler, evt);
                }
                return;
            }
            // With autoCommit "1", a version and a file record, the address reply completes the
            // upload without sending any block.
            if (this.addrInfo.data.autoCommit != null && this.addrInfo.data.autoCommit.equals("1") && this.addrInfo.data.ver != null && this.addrInfo.data.file != null) {
                completeUpload(this.addrInfo.data.file);
            } else {
                // With found equal to 1, the address reply's token goes straight to the add-file
                // request and no block plan is fetched.
                if (this.addrInfo.data.found == 1 && this.running.get()) {
                    SyncAddFileRequester fileRequester = new SyncAddFileRequester();
                    this.addFileInfo = fileRequester.addFile(this.addrInfo.data.tk);
                    reportProgress();
                    if (this.addFileInfo != null && this.addFileInfo.errno != null && this.addFileInfo.errno.equals("0") && this.addFileInfo.data != null && this.addFileInfo.data.file != null) {
                        completeUpload(this.addFileInfo.data.file);
                    } else {
                        DownloadEvent evt = new DownloadEvent();
                        evt.localPath = this.filePath;
                        evt.remotePath = this.fileName;
                        evt.userId = this.targetDir;
                        if (this.addFileInfo != null && this.addFileInfo.errno != null && !this.addFileInfo.errno.equals("0")) {
                            evt.errno = this.addFileInfo.errno;
                        } else {
                            evt.errno = "51";
                        }
                        DownloadEvent.postError(handler, evt);
                    }
                    return;
                }
                UploadRequester blockRequester = new UploadRequester();
                this.blockResponse = blockRequester.request(this.filePath, this.fileName, this.uploadInfo, this.addrInfo);
                reportProgress();
                // The running check here also drops, without posting, a plan that arrived after a
                // cancel.
                if (this.blockResponse == null || this.blockResponse.errno == null || !this.blockResponse.errno.equals("0") || this.blockResponse.data == null || this.blockResponse.data.block_info == null || !this.running.get()) {
                    if (this.running.get()) {
                        DownloadEvent evt = new DownloadEvent();
                        evt.localPath = this.filePath;
                        evt.remotePath = this.fileName;
                        evt.userId = this.targetDir;
                        if (this.blockResponse != null && this.blockResponse.errno != null && !this.blockResponse.errno.equals("0")) {
                            evt.errno = this.blockResponse.errno;
                        } else {
                            evt.errno = "51";
                        }
                        DownloadEvent.postError(handler, evt);
                    }
                    return;
                }
                // From here the count covers only the plan's blocks, while totalBytes stays the
                // file length. Bytes outside the plan thus count as done: a 10,000-byte file with
                // a 6,000-byte plan is already 4,000/10,000 of the way.
                this.bytesRemaining = totalBlockSize(this.blockResponse);
                if (this.bytesRemaining < this.totalBytes) {
                    YunpanSDKMessage mess = new YunpanSDKMessage();
                    mess.what = 0;
                    UploadBlock result = new UploadBlock();
                    result.bsize = 0L;
                    mess.message = result.bsize;
                    this.blockListener.onNewMessage(mess);
                }
                boolean taskStarted = false;
                // Blocks whose found is 1 are credited through the listener on this thread without
                // a task; each other block gets an UploadBlockTask.
                for (final UploadBlock block : this.blockResponse.data.block_info) {
                    if (block == null) continue;
                    if (block.found == 1) {
                        if (this.blockListener != null) {
                            YunpanSDKMessage mess = new YunpanSDKMessage();
                            mess.what = 0;
                            mess.message = block;
                            this.blockListener.onNewMessage(mess);
                        }
                    } else {
                        UploadBlockTask task = new UploadBlockTask(SdkConfig.getSyncProxyUrl(this.addrInfo), this.filePath, block);
                        task.setListener(this.blockListener);
                        if (this.executor == null) continue;
                        // Holding the running monitor means cancel cannot run between the map put
                        // and the submit: either the task is registered before cancel flags and
                        // clears the map, or the loop sees running false and stops.
                        synchronized (this.running) {
                            if (!this.running.get()) break;
                            this.blockTasks.put(block.bhash, task);
                            this.executor.execute(task);
                        }
                        taskStarted = true;
                    }
                }
                // Waits only if a task was started; otherwise there is nothing to wake it. Blocks
                // credited above may already have started the commit, and a cancel (a pause, or
                // the commit's end) that came first woke no one: then it does not wait.
                if (taskStarted) {
                    synchronized (this.lock) {
                        try {
                            // cancel clears the flag before it takes the lock to notify, so either
                            // this check sees false or the notify arrives after the wait has
                            // begun.
                            if (this.running.get()) this.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            DownloadEvent evt = new DownloadEvent();
            evt.errno = "40";
            evt.localPath = this.filePath;
            evt.remotePath = this.fileName;
            evt.userId = this.targetDir;
            DownloadEvent.postError(handler, evt);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            DownloadEvent evt = new DownloadEvent();
            evt.errno = "40";
            evt.localPath = this.filePath;
            evt.remotePath = this.fileName;
            evt.userId = this.targetDir;
            DownloadEvent.postError(handler, evt);
        }
    }
    
}
