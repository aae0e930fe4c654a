/*
 * Runs cloud uploads and downloads for bound clients, one file task at a time per direction.
 * uploadFile and downloadFile key each single-file request with FileUtils2.formatTaskKey, store
 * the FileUploader or DownloadTask in a synchronized map and queue it on a single-thread executor.
 * Folder requests go to CloudFileCheckTask or LocalFileCheckTask on their own threads instead. The
 * notify methods take a finished or failed key out of its map, queue an updater runnable and call
 * the listeners. A wake lock and a Wi-Fi lock are taken when a request arrives and dropped once
 * both maps are empty, so onCreate and initTaskMaps must both run before any request.
 */
package com.qihoo.explorer.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.qihoo.explorer.callback.ContentCallback;
import com.qihoo.explorer.callback.ContentValuesCallback;
import com.qihoo.explorer.callback.ItemCallback;
import com.qihoo.explorer.config.AccountPreferences;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.upload.DownloadTask;
import com.qihoo.yunpan.sdk.android.upload.FileUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferService extends Service {
    /**
     * Log tag for the exceptions caught in uploadFile and downloadFile.
     */
    private static String TAG = "TransferService";
    /**
     * Static, so shared by every instance: addUploadTasks and addDownloadTasks add each batch's
     * size to the totals.
     */
    public static int uploadTotal = 0;
    public static int uploadFinished = 0;
    public static int downloadTotal = 0;
    public static int downloadFinished = 0;
    /**
     * Upload size limit in bytes: uploadFile checks it only when it is above zero, so the default
     * -1 refuses no size.
     */
    public static long maxFileSize = -1;
    /**
     * uploadFile and downloadFile post their rejections to handler with what -1, the MSG_ERROR
     * value.
     */
    protected static final int MSG_ERROR = -1;
    protected static final int MSG_PROGRESS = 0;
    protected static final int MSG_RESET = 2;
    protected static final int MSG_RECREATE_POOLS = 3;
    /**
     * Running single-file tasks keyed by formatTaskKey, each in insertion order. These maps are
     * null until initTaskMaps runs. releaseLocksIfIdle frees the locks only when both maps are
     * empty.
     */
    private Map<String, DownloadTask> downloadTaskMap;
    private Map<String, FileUploader> uploadTaskMap;
    /**
     * setUploadListener and setDownloadListener replace their whole list with one listener.
     * addTaskListener and addFileListener keep each listener in their list once.
     */
    public ArrayList<ContentCallback> fileListeners = new ArrayList<ContentCallback>();
    public ArrayList<ItemCallback> downloadListeners = new ArrayList<ItemCallback>();
    public ArrayList<ItemCallback> uploadListeners = new ArrayList<ItemCallback>();
    public ArrayList<ContentValuesCallback> taskListeners = new ArrayList<ContentValuesCallback>();
    /**
     * Requested transfers. A cancel removes the first entry whose recomputed key matches the
     * cancelled key.
     */
    public List<TransportTaskInfo> uploadTasks = new ArrayList<TransportTaskInfo>();
    public List<TransportTaskInfo> downloadTasks = new ArrayList<TransportTaskInfo>();
    /**
     * Keys of the tasks stopped by the last pause, read back by the matching resume.
     */
    public List<String> pausedUploads = new ArrayList<String>();
    public List<String> pausedDownloads = new ArrayList<String>();
    public boolean enabled = true;

    /**
     * All four pools are built in onCreate with one thread each. renameExecutor runs the upload
     * status updaters and folderExecutor runs the download ones, so each kind is handled in order
     * of arrival.
     */
    ExecutorService uploadExecutor;
    ExecutorService folderExecutor;
    ExecutorService renameExecutor;
    ExecutorService downloadExecutor;

    /**
     * The same binder is handed to every client in onBind.
     */
    private final IBinder binder = new TransferServiceBinder(this);

    /**
     * Registered with FileUtils2 in onCreate and removed again in onDestroy.
     */
    private TransferStopListener networkReceiver = null;

    private TransferStartListener storageReceiver = null;

    /**
     * Null while not held. acquireLocks creates a lock only when its field is null.
     */
    private PowerManager.WakeLock wakeLock;

    private WifiManager.WifiLock wifiLock;
    /**
     * Given to every FileUploader and DownloadTask as their callback target, and used to post
     * rejections.
     */
    Handler handler = new TransferHandler(this);

    /**
     * Same folder path that uploadFile takes for a directory: the check runs on a thread of its
     * own.
     */
    private void startUploadFolder(TransportTaskInfo info) {
        (new Thread(new CloudFileCheckTask(this, info))).start();
    }

    /**
     * Progress 100 marks the task finished, so its key, carried in userId, leaves uploadTaskMap,
     * and that may release the locks. The updater is queued before the listeners are called on the
     * calling thread.
     */
    void notifyUploadStatus(DownloadEvent event) {
        int progress = event.progress;
        String taskKey = event.userId;
        String localPath = event.localPath;
        String remotePath = event.remotePath;
        if(progress == 100)
            this.removeUploadTask(taskKey);
        TransferProgressUpdater updater = new TransferProgressUpdater(this, localPath, remotePath, progress);
        this.renameExecutor.execute(updater);
        if(this.uploadListeners != null) {
            Iterator listenerIterator = this.uploadListeners.iterator();
            while(listenerIterator.hasNext()) {
                ItemCallback listener = (ItemCallback)listenerIterator.next();
                listener.onItemPair(event.localPath, event.remotePath, event.progress);
            }
        }
    }

    private void startDownloadFolder(TransportTaskInfo info) {
        (new Thread(new LocalFileCheckTask(this, info))).start();
    }

    /**
     * The event's errno is a string that Integer.valueOf parses back. For example "-99899" from
     * createUploadResult becomes -99899, and a non-numeric errno would throw
     * NumberFormatException. The task is removed whatever its progress.
     */
    void notifyUploadFailed(DownloadEvent event) {
        String localPath = event.localPath;
        String remotePath = event.remotePath;
        String taskKey = event.userId;
        int errorCode = Integer.valueOf(event.errno);
        this.removeUploadTask(taskKey);
        TransferStatusUpdater updater = new TransferStatusUpdater(this, localPath, remotePath, errorCode);
        this.renameExecutor.execute(updater);
        if(this.uploadListeners != null) {
            // Listeners get only the local path and the code, not the remote path.
            for(int index = 0; index < this.uploadListeners.size(); ++index) {
                ItemCallback listener = this.uploadListeners.get(index);
                listener.onItem(event.localPath, errorCode);
            }
        }
    }

    /**
     * Every path takes the wake and Wi-Fi locks first, even paths that go on to reject the file.
     * The locks are released once no upload or download task is left in the maps. A rejection is
     * reported asynchronously as an error message and returns false. An exception is logged and
     * returns false.
     */
    final boolean uploadFile(String remoteFileName, String localFileName) {
        // Holding the map's monitor turns the containsKey check and the put into one step, so two
        // calls for the same pair start at most one uploader.
        synchronized(this.uploadTaskMap) {
            boolean started;
            try {
                this.acquireLocks();
                // A name that fails isValidFileName is refused with code 3022 before the file is
                // touched.
                if(FileUtils.isValidFileName(localFileName)) {
                    File file = new File(localFileName);
                    if(!file.canRead()) {
                        this.handler.obtainMessage(-1, createUploadResult(localFileName, remoteFileName, -99899)).sendToTarget();
                        return false;
                    }
                    // Example: with maxFileSize at 10485760, an 11 MB file is refused with -99898.
                    if(maxFileSize > 0L && file.length() > maxFileSize) {
                        this.handler.obtainMessage(-1, createUploadResult(localFileName, remoteFileName, -99898)).sendToTarget();
                        return false;
                    }
                    // A directory never enters uploadTaskMap, so the locks taken above stay held
                    // until some later removal finds both maps empty.
                    if(file.isDirectory()) {
                        TransportTaskInfo info = new TransportTaskInfo();
                        info.localFileName = localFileName;
                        info.remoteFileName = remoteFileName;
                        (new Thread(new CloudFileCheckTask(this, info))).start();
                    } else {
                        String taskKey = FileUtils2.formatTaskKey(localFileName, remoteFileName, TransportTaskInfo.Type.Upload);
                        // An existing key means the pair is already running, and the call still
                        // returns true.
                        if(!this.uploadTaskMap.containsKey(taskKey)) {
                            FileUploader uploader = new FileUploader(localFileName, remoteFileName, handler);
                            uploader.setTargetDir(taskKey);
                            uploader.useThreadPoolOfThree();
                            // The entry is put before the task is queued, so it is in the map
                            // before the task can report anything.
                            this.uploadTaskMap.put(taskKey, uploader);
                            this.uploadExecutor.execute(uploader);
                        }
                    }
                    started = true;
                } else {
                    DownloadEvent event = createUploadResult(localFileName, remoteFileName, 3022);
                    handler.obtainMessage(-1, event).sendToTarget();
                    return false;
                }
            } catch (Exception e) {
                Object[] logArgs = new Object[]{TAG, e.getMessage()};
                Log.e(TAG, String.valueOf(e.getMessage()), e);
                // The locks taken at the start stay held on this path.
                started = false;
            }

            return started;
        }
    }

    /**
     * Builds a finished event with no real transfer behind it: progress 100 and the error code as
     * a string. The key is built exactly as in uploadFile, so removeUploadTask can match it, for
     * example when createUploadResult(local, remote, -99899) is posted from uploadFile.
     */
    static DownloadEvent createUploadResult(String localPath, String remotePath, int errorCode) {
        DownloadEvent event = new DownloadEvent();
        event.localPath = localPath;
        event.remotePath = remotePath;
        String taskKey = FileUtils2.formatTaskKey(localPath, remotePath, TransportTaskInfo.Type.Upload);
        event.userId = taskKey;
        event.progress = 100;
        event.errno = String.valueOf(errorCode);
        return event;
    }

    private void removeUploadListener(ItemCallback listener) {
        this.uploadListeners.remove(listener);
    }

    /**
     * A local path that ends in the separator is a folder and is used whole. Anything else is the
     * temp file the download writes, turned back into the local path it stands for.
     */
    void notifyDownloadStatus(DownloadEvent event) {
        int progress = event.progress;
        String taskKey = event.userId;
        String localPath = event.localPath;
        String remotePath = event.remotePath;
        String displayPath;
        if(localPath.endsWith(File.separator)) {
            displayPath = localPath;
        } else {
            displayPath = FileUtils2.getFileNameFromTemp(localPath);
        }

        // The raw userId key is removed at 100. The updater gets both the display path and the
        // temp path.
        if(progress == 100)
            this.removeDownloadTask(taskKey);
        TransferCompletionUpdater updater = new TransferCompletionUpdater(this, displayPath, remotePath, progress, localPath);
        this.folderExecutor.execute(updater);
        if(this.downloadListeners != null) {
            // Listeners get the raw local path from the event, not displayPath.
            for(int index = 0; index < this.downloadListeners.size(); ++index) {
                ItemCallback listener = this.downloadListeners.get(index);
                listener.onItemPair(event.localPath, event.remotePath, event.progress);
            }
        }
    }

    /**
     * Called without either map's monitor. The synchronized map locks the remove itself, and the
     * lock check runs whether or not the key was present.
     */
    private void removeUploadTask(String taskKey) {
        if(this.uploadTaskMap.containsKey(taskKey)) {
            this.uploadTaskMap.remove(taskKey);
        }
        this.releaseLocksIfIdle();
    }

    /**
     * Clears the cached child hash of dir and of each folder above it up to shownDir (the cloud
     * folder on screen), so those listings are fetched again and show the uploaded file. Both
     * paths end with a separator.
     */
    static void refreshCloudFolder(String dir, String shownDir) {
        String folder = dir;
        // The walk stops at the first path that is empty or no longer starts with shownDir, so no
        // folder outside the shown one is cleared.
        while (folder.length() > 0 && folder.startsWith(shownDir)) {
            CloudListDatabase.getInstance().updateChildNodeHash(folder, "");
            folder = FileUtils.getParentDirectory(folder);
        }
    }

    /**
     * Passes both arguments straight to FileUtils2.createRemoteFolders.
     */
    private static void logMessage(String first, String second) {
        FileUtils2.createRemoteFolders(first, second);
    }

    /**
     * Callers hold no map monitor, and the lock check after the block takes each map's monitor in
     * turn, so the two monitors are never held together. Keys that are not in the map are
     * skipped, so their queue entries stay as they are.
     */
    private void cancelUploadTasks(List<String> taskKeys) {
        synchronized(this.uploadTaskMap) {
            Iterator keyIterator = taskKeys.iterator();

            while(keyIterator.hasNext()) {
                String taskKey = (String)keyIterator.next();
                if(!this.uploadTaskMap.containsKey(taskKey)) {
                    continue;
                }

                // The map may hold a null value. Such an entry is still removed, just with nothing
                // to cancel.
                FileUploader uploader = this.uploadTaskMap.get(taskKey);
                if(uploader != null) {
                    uploader.cancel();
                }

                this.uploadTaskMap.remove(taskKey);
                // Only the first matching queue entry is removed. The break is needed because
                // removing through the list while its iterator is still in use would throw
                // ConcurrentModificationException on the next call to next.
                Iterator taskIterator = this.uploadTasks.iterator();

                while(taskIterator.hasNext()) {
                    TransportTaskInfo info = (TransportTaskInfo)taskIterator.next();
                    String localFileName = info.localFileName;
                    String remoteFileName = info.remoteFileName;
                    TransportTaskInfo.Type type = TransportTaskInfo.Type.Upload;
                    if(taskKey.equals(FileUtils2.formatTaskKey(localFileName, remoteFileName, type))) {
                        this.uploadTasks.remove(info);
                        break;
                    }
                }
            }

        }
        this.releaseLocksIfIdle();
    }

    /**
     * Same as createUploadResult except for the Download type, so the key matches the one
     * downloadFile builds for the pair.
     */
    static DownloadEvent createDownloadResult(String localPath, String remotePath, int errorCode) {
        DownloadEvent event = new DownloadEvent();
        event.localPath = localPath;
        event.remotePath = remotePath;
        String taskKey = FileUtils2.formatTaskKey(localPath, remotePath, TransportTaskInfo.Type.Download);
        event.userId = taskKey;
        event.progress = 100;
        event.errno = String.valueOf(errorCode);
        return event;
    }

    private void removeDownloadListener(ItemCallback listener) {
        this.downloadListeners.remove(listener);
    }

    void notifyDownloadFailed(DownloadEvent event) {
        String localPath = event.localPath;
        String remotePath = event.remotePath;
        String taskKey = event.userId;
        int errorCode = Integer.valueOf(event.errno);
        // The task is removed whatever its progress, which may release the locks.
        this.removeDownloadTask(taskKey);
        // The updater gets the raw temp local path.
        TransferFailureUpdater updater = new TransferFailureUpdater(this, localPath, remotePath, errorCode);
        this.folderExecutor.execute(updater);
        if(this.downloadListeners != null) {
            for(int index = 0; index < this.downloadListeners.size(); ++index) {
                ItemCallback listener = this.downloadListeners.get(index);
                // Unlike notifyDownloadStatus, listeners get the name derived from the temp path,
                // not the raw path.
                String fileName = FileUtils2.getFileNameFromTemp(event.localPath);
                listener.onItem(fileName, errorCode);
            }
        }
    }

    /**
     * Same rules as removeUploadTask, for downloads.
     */
    private void removeDownloadTask(String taskKey) {
        if(this.downloadTaskMap.containsKey(taskKey)) {
            this.downloadTaskMap.remove(taskKey);
        }
        this.releaseLocksIfIdle();
    }

    /**
     * Mirror of cancelUploadTasks for downloads. It stops each running task it finds and drops its
     * map entry and its first matching queue entry. The lock check runs only after the monitor is
     * given up.
     */
    private void cancelDownloadTasks(List<String> taskKeys) {
        synchronized(this.downloadTaskMap) {
            Iterator keyIterator = taskKeys.iterator();

            while(keyIterator.hasNext()) {
                String taskKey = (String)keyIterator.next();
                if(!this.downloadTaskMap.containsKey(taskKey)) {
                    continue;
                }

                DownloadTask task = this.downloadTaskMap.get(taskKey);
                if(task != null) {
                    task.stop();
                }

                this.downloadTaskMap.remove(taskKey);
                Iterator taskIterator = this.downloadTasks.iterator();

                while(taskIterator.hasNext()) {
                    TransportTaskInfo info = (TransportTaskInfo)taskIterator.next();
                    String localFileName = info.localFileName;
                    String remoteFileName = info.remoteFileName;
                    TransportTaskInfo.Type type = TransportTaskInfo.Type.Download;
                    if(taskKey.equals(FileUtils2.formatTaskKey(localFileName, remoteFileName, type))) {
                        this.downloadTasks.remove(info);
                        break;
                    }
                }
            }

        }
        this.releaseLocksIfIdle();
    }

    /**
     * Takes the locks first on every path, then returns whether the request was accepted. A local
     * path over 255 characters is refused with -99799 posted to handler. A path ending in the
     * separator is a folder handed to LocalFileCheckTask on its own thread. Anything else queues
     * at most one DownloadTask per key. Unlike uploadFile, the local file itself is not checked.
     */
    final boolean downloadFile(String remoteFileName, String localFileName) {
        synchronized(this.downloadTaskMap) {
            boolean started;
            try {
                this.acquireLocks();
                // Example: a 256-character path is refused, while one of exactly 255 goes on.
                if(localFileName.length() > 255) {
                    DownloadEvent event = createDownloadResult(localFileName, remoteFileName, -99799);
                    handler.obtainMessage(-1, event).sendToTarget();
                    return false;
                }

                if(localFileName.endsWith(File.separator)) {
                    TransportTaskInfo info = new TransportTaskInfo();
                    info.localFileName = localFileName;
                    info.remoteFileName = remoteFileName;
                    (new Thread(new LocalFileCheckTask(this, info))).start();
                } else {
                    String taskKey = FileUtils2.formatTaskKey(localFileName, remoteFileName, TransportTaskInfo.Type.Download);
                    if(!this.downloadTaskMap.containsKey(taskKey)) {
                        // The task writes to a temp name. notifyDownloadStatus,
                        // notifyDownloadFailed and resumeDownloads turn it back with
                        // getFileNameFromTemp.
                        DownloadTask task = new DownloadTask(FileUtils2.getTempFileName(localFileName), remoteFileName, handler);
                        task.useThreeThreads();
                        task.setUserId(taskKey);
                        this.downloadTaskMap.put(taskKey, task);
                        this.downloadExecutor.execute(task);
                    }
                }

                // Also true when the key was already running, and for folders.
                started = true;
            } catch (Exception e) {
                Object[] logArgs = new Object[]{TAG, e.getMessage()};
                Log.e(TAG, String.valueOf(e.getMessage()), e);
                started = false;
            }

            return started;
        }
    }

    private void acquireLocks() {
        if(this.wakeLock == null) {
            // The strings are the Context service names for power and Wi-Fi, and level 1 is
            // PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running with the screen off. The
            // wake lock is acquired once per creation and released once in releaseLocks.
            PowerManager.WakeLock newWakeLock = ((PowerManager)this.getSystemService("power")).newWakeLock(1, this.getPackageName());
            this.wakeLock = newWakeLock;
            this.wakeLock.acquire();
        }

        if(this.wifiLock == null) {
            WifiManager wifiManager = (WifiManager)this.getSystemService("wifi");
            // Mode 1 is WifiManager.WIFI_MODE_FULL. With reference counting off, a single release
            // frees the lock however often it was acquired.
            this.wifiLock = wifiManager.createWifiLock(1, this.getPackageName());
            this.wifiLock.setReferenceCounted(false);
            WifiManager.WifiLock lock = this.wifiLock;
            if(!lock.isHeld()) {
                lock = this.wifiLock;
                lock.acquire();
            }
        }
    }

    /**
     * Releases the locks once no upload or download task is left. Each map's monitor is taken in
     * turn, so callers must not hold either.
     */
    private void releaseLocksIfIdle() {
        if(this.uploadTaskMap.isEmpty() && this.downloadTaskMap.isEmpty()) {
            this.releaseLocks();
        }
    }

    private void releaseLocks() {
        try {
            // A field is set to null only after its lock has been released. A lock that is found
            // not held stays in its field, and acquireLocks will then neither replace it nor
            // acquire it again.
            if(this.wakeLock != null) {
                PowerManager.WakeLock heldWakeLock = this.wakeLock;
                if(heldWakeLock.isHeld()) {
                    heldWakeLock = this.wakeLock;
                    heldWakeLock.release();
                    this.wakeLock = null;
                }
            }

            if(this.wifiLock != null) {
                WifiManager.WifiLock heldWifiLock = this.wifiLock;
                if(heldWifiLock.isHeld()) {
                    heldWifiLock = this.wifiLock;
                    heldWifiLock.release();
                    this.wifiLock = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds each map only while it is null, so a repeated call keeps the running tasks. It must
     * run before any method that synchronizes on a map, because synchronizing on null throws
     * NullPointerException.
     */
    public final void initTaskMaps() {
        if(this.uploadTaskMap == null) {
            Map uploads = Collections.synchronizedMap(new LinkedHashMap());
            this.uploadTaskMap = uploads;
        }

        if(this.downloadTaskMap == null) {
            Map downloads = Collections.synchronizedMap(new LinkedHashMap());
            this.downloadTaskMap = downloads;
        }

    }

    /**
     * Removing before adding keeps the listener in the list once and moves it to the end.
     */
    public final void addTaskListener(ContentValuesCallback listener) {
        this.taskListeners.remove(listener);
        this.taskListeners.add(listener);
    }

    public final void setUploadListener(ItemCallback listener) {
        this.uploadListeners.clear();
        this.uploadListeners.add(listener);
    }

    public final void addFileListener(ContentCallback listener) {
        this.fileListeners.remove(listener);
        this.fileListeners.add(listener);
    }

    /**
     * Single-key form of cancelUploadTasks. An unknown key changes nothing except running the lock
     * check.
     */
    public final void cancelUploadTask(String taskKey) {
        synchronized(this.uploadTaskMap) {
        if(this.uploadTaskMap.containsKey(taskKey)) {
            FileUploader uploader = this.uploadTaskMap.get(taskKey);
            if(uploader != null) {
                uploader.cancel();
            }

            this.uploadTaskMap.remove(taskKey);
            Iterator taskIterator = this.uploadTasks.iterator();

            while(taskIterator.hasNext()) {
                TransportTaskInfo info = (TransportTaskInfo)taskIterator.next();
                String localFileName = info.localFileName;
                String remoteFileName = info.remoteFileName;
                TransportTaskInfo.Type type = TransportTaskInfo.Type.Upload;
                if(FileUtils2.formatTaskKey(localFileName, remoteFileName, type).equals(taskKey)) {
                    this.uploadTasks.remove(info);
                    break;
                }
            }

        }
        }
        this.releaseLocksIfIdle();
    }

    /**
     * Synchronized on the service, not on a map. A null or empty batch is ignored. Otherwise the
     * same list is appended, counted, flagged in AccountPreferences and handed to
     * TransferTaskBatchStarter on a new thread.
     */
    public final synchronized void addUploadTasks(List<TransportTaskInfo> tasks) {
        if(tasks != null && !tasks.isEmpty()) {
            this.uploadTasks.addAll(tasks);
            uploadTotal += tasks.size();
            AccountPreferences.getInstance().putBoolean("need_show_upload_status", true);
            (new Thread(new TransferTaskBatchStarter(this, tasks))).start();
        }
    }

    /**
     * Cancels every uploader but leaves its entry in the map, so resumeUploads can read the paths
     * back and the locks stay held. A null entry is skipped and not recorded, and the previous
     * paused list is replaced, not extended.
     */
    public final void pauseUploads() {
        synchronized(this.uploadTaskMap) {
        ArrayList pausedKeys = new ArrayList();
        Iterator entryIterator = this.uploadTaskMap.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            FileUploader uploader = (FileUploader)entry.getValue();
            if(uploader != null) {
                uploader.cancel();
                pausedKeys.add((String)entry.getKey());
            }
        }

        this.pausedUploads.clear();
        this.pausedUploads.addAll(pausedKeys);
        }
    }

    public final void setDownloadListener(ItemCallback listener) {
        this.downloadListeners.clear();
        this.downloadListeners.add(listener);
    }

    public final void cancelDownloadTask(String taskKey) {
        synchronized(this.downloadTaskMap) {
        if(this.downloadTaskMap.containsKey(taskKey)) {
            DownloadTask task = this.downloadTaskMap.get(taskKey);
            if(task != null) {
                task.stop();
            }

            this.downloadTaskMap.remove(taskKey);
            Iterator taskIterator = this.downloadTasks.iterator();

            while(taskIterator.hasNext()) {
                TransportTaskInfo info = (TransportTaskInfo)taskIterator.next();
                String localFileName = info.localFileName;
                String remoteFileName = info.remoteFileName;
                TransportTaskInfo.Type type = TransportTaskInfo.Type.Download;
                if(taskKey.equals(FileUtils2.formatTaskKey(localFileName, remoteFileName, type))) {
                    this.downloadTasks.remove(info);
                    break;
                }
            }

        }
        }
        this.releaseLocksIfIdle();
    }

    public final synchronized void addDownloadTasks(List<TransportTaskInfo> tasks) {
        if(tasks != null && !tasks.isEmpty()) {
            this.downloadTasks.addAll(tasks);
            downloadTotal += tasks.size();
            AccountPreferences.getInstance().putBoolean("need_show_download_status", true);
            (new Thread(new TransferSizeGuard(this, tasks))).start();
        }
    }

    /**
     * No map monitor is held here. Keys that have left the map since the pause are skipped, and
     * pausedUploads itself is not cleared.
     */
    public final void resumeUploads() {
        if(this.pausedUploads != null) {
            Iterator keyIterator = this.pausedUploads.iterator();

            while(true) {
                String taskKey;
                do {
                    if(!keyIterator.hasNext()) {
                        return;
                    }

                    taskKey = (String)keyIterator.next();
                } while(!this.uploadTaskMap.containsKey(taskKey));

                FileUploader uploader = this.uploadTaskMap.get(taskKey);
                // The entry is removed first, so uploadFile's containsKey check lets it build a
                // fresh uploader. The old uploader supplies the remote name and the local path, in
                // uploadFile's argument order.
                this.uploadTaskMap.remove(taskKey);
                if(uploader != null) {
                    String remoteFileName = uploader.getFileName();
                    String localFileName = uploader.getFilePath();
                    this.uploadFile(remoteFileName, localFileName);
                }
            }
        }
    }

    /**
     * The keys are copied under the monitor and cancelled after it is released, because
     * cancelUploadTasks then checks both maps for the lock release.
     */
    public final void cancelAllUploads() {
        ArrayList taskKeys = new ArrayList();
        synchronized(this.uploadTaskMap) {
            taskKeys.addAll(this.uploadTaskMap.keySet());
        }
        this.cancelUploadTasks(taskKeys);
    }

    public final void clearUploadQueue() {
        this.uploadTasks.clear();
        this.pausedUploads.clear();
        this.resetUploadExecutor();
    }

    /**
     * shutdownNow interrupts the running upload and drops the queued ones before the map is
     * emptied. The listeners are cleared too, so a client must call setUploadListener again.
     */
    public final void resetUploadExecutor() {
        if(this.uploadExecutor != null) {
            this.uploadExecutor.shutdownNow();
        }

        this.cancelAllUploads();
        if(this.uploadTaskMap != null) {
            this.uploadTaskMap.clear();
        }

        this.uploadListeners.clear();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        this.uploadExecutor = executor;
    }

    /**
     * Swaps the pool without touching the map or the listeners, so entries for interrupted or
     * dropped uploads stay in uploadTaskMap.
     */
    public final void restartUploadExecutor() {
        this.uploadExecutor.shutdownNow();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        this.uploadExecutor = executor;
    }

    /**
     * Mirror of pauseUploads: each task is stopped but stays in downloadTaskMap, so the locks stay
     * held.
     */
    public final void pauseDownloads() {
        synchronized(this.downloadTaskMap) {
        ArrayList pausedKeys = new ArrayList();
        Iterator entryIterator = this.downloadTaskMap.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            DownloadTask task = (DownloadTask)entry.getValue();
            if(task != null) {
                task.stop();
                pausedKeys.add((String)entry.getKey());
            }
        }

        this.pausedDownloads.clear();
        this.pausedDownloads.addAll(pausedKeys);
        }
    }

    /**
     * The stored local path is the task's temp file; downloadFile gets the final path back.
     */
    public final void resumeDownloads() {
        if(this.pausedDownloads != null) {
            Iterator keyIterator = this.pausedDownloads.iterator();

            while(true) {
                String taskKey;
                do {
                    if(!keyIterator.hasNext()) {
                        return;
                    }

                    taskKey = (String)keyIterator.next();
                } while(!this.downloadTaskMap.containsKey(taskKey));

                DownloadTask task = this.downloadTaskMap.get(taskKey);
                // Removing first lets downloadFile's containsKey check pass and create a fresh
                // task for the same key.
                this.downloadTaskMap.remove(taskKey);
                if(task != null) {
                    String remotePath = task.getRemotePath();
                    String localPath = task.getLocalPath();
                    String localFileName = FileUtils2.getFileNameFromTemp(localPath);
                    this.downloadFile(remotePath, localFileName);
                }
            }
        }
    }

    /**
     * Keys are copied under the monitor and cancelled outside it, as in cancelAllUploads.
     */
    public final void cancelAllDownloads() {
        ArrayList taskKeys = new ArrayList();
        synchronized(this.downloadTaskMap) {
            taskKeys.addAll(this.downloadTaskMap.keySet());
        }
        this.cancelDownloadTasks(taskKeys);
    }

    public final void clearDownloadQueue() {
        this.downloadTasks.clear();
        this.pausedDownloads.clear();
        this.resetDownloadExecutor();
    }

    /**
     * Same steps as resetUploadExecutor. The download listeners are cleared and must be set again.
     */
    public final void resetDownloadExecutor() {
        if(this.downloadExecutor != null) {
            this.downloadExecutor.shutdownNow();
        }

        this.cancelAllDownloads();
        if(this.downloadTaskMap != null) {
            this.downloadTaskMap.clear();
        }

        this.downloadListeners.clear();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        this.downloadExecutor = executor;
    }

    /**
     * Unlike restartUploadExecutor, this uses shutdown: downloads already queued on the old pool
     * still run to the end while new ones go to the new pool.
     */
    public final void restartDownloadExecutor() {
        this.downloadExecutor.shutdown();
        ExecutorService executor = Executors.newFixedThreadPool(1);
        this.downloadExecutor = executor;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        // Only the pools are made here. The task maps come from initTaskMaps.
        ExecutorService renamePool = Executors.newFixedThreadPool(1);
        this.renameExecutor = renamePool;
        ExecutorService uploadPool = Executors.newFixedThreadPool(1);
        this.uploadExecutor = uploadPool;
        ExecutorService folderPool = Executors.newFixedThreadPool(1);
        this.folderExecutor = folderPool;
        ExecutorService downloadPool = Executors.newFixedThreadPool(1);
        this.downloadExecutor = downloadPool;
        TransferStopListener stopListener = new TransferStopListener(this);
        this.networkReceiver = stopListener;
        TransferStopListener registeredStopListener = this.networkReceiver;
        FileUtils2.addClearListener(registeredStopListener);
        TransferStartListener startListener = new TransferStartListener(this);
        this.storageReceiver = startListener;
        TransferStartListener registeredStartListener = this.storageReceiver;
        FileUtils2.addRefreshListener(registeredStartListener);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        TransferStartListener startListener = this.storageReceiver;
        FileUtils2.removeRefreshListener(startListener);
        TransferStopListener stopListener = this.networkReceiver;
        FileUtils2.removeClearListener(stopListener);
        // Transfers are interrupted with shutdownNow, while the updater pools only shut down so
        // their queued updates still run. Then the locks are released.
        this.uploadExecutor.shutdownNow();
        this.downloadExecutor.shutdownNow();
        this.renameExecutor.shutdown();
        this.folderExecutor.shutdown();
        this.releaseLocks();
        this.stopSelf();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        this.stopSelf();
        return super.onUnbind(intent);
    }
}
