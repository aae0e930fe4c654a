/*
 * Runs the update download on a single worker thread and passes its progress to the registered
 * listeners. onStartCommand sends each action to one handler: a download request saves archive
 * prefs and starts a DownloadThread unless one is alive, a cancel flags and interrupts that
 * thread, a retry counts attempts in prefs and hands the url back to UpdateManager, and a check
 * runs through UpdateManager and then schedules the next one. The thread writes to a temporary
 * file, checks the optional MD5, renames the file into place and reports one completion code. The
 * task field is guarded by taskLock, and the listener list by its own monitor.
 */
package com.qihoo.appupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the update apk in the background and reports progress to the bound listeners.
 * Actions: DOWNLOAD (data = url; extras extra-filename, extra-dest, extra-checksum, extra-dspt),
 * CANCEL_DOWNLOAD, DOWNLOAD_RETRY (alarm set when the network returns) and CHECK_UPDATE (alarm of
 * the scheduled check; extra baseURL).
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /**
     * Read once when the class loads, so changing AppUpdateConfig.debug later has no effect here.
     */
    private static final boolean DEBUG = AppUpdateConfig.debug;

    public static final String ACTION_DOWNLOAD = "com.qihoo.appupdate.intent.DOWNLOAD";
    public static final String ACTION_CANCEL_DOWNLOAD = "com.qihoo.appupdate.intent.CANCEL_DOWNLOAD";
    public static final String ACTION_DOWNLOAD_RETRY = "com.qihoo.appupdate.intent.DOWNLOAD_RETRY";
    public static final String ACTION_CHECK_UPDATE = "com.qihoo.appupdate.intent.CHECK_UPDATE";

    /**
     * These are the errorCode values given to onDownloadComplete; after ERROR_WAIT_RETRY,
     * DownloadThread.run leaves the service running, and after any other code it stops it.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_WAIT_RETRY = 2;
    public static final int ERROR_NO_NETWORK = 3;
    public static final int ERROR_STORAGE_NOT_READY = 4;
    public static final int ERROR_FILE = 5;
    public static final int ERROR_NO_SPACE = 6;
    public static final int ERROR_HTTP = 7;
    public static final int ERROR_CHECKSUM = 8;
    public static final int ERROR_CONNECTION_LOST = 9;
    public static final int ERROR_RETRY_FAILED = 10;

    /**
     * One binder is created per service instance, and onBind hands that same object to every
     * client.
     */
    private final DownloadBinder binder = new DownloadBinder(this);
    private final List<DownloadProgressListener> listeners = new ArrayList<DownloadProgressListener>();
    private final Object taskLock = new Object();
    private DownloadThread task;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addProgressListener(DownloadProgressListener listener) {
        synchronized (listeners) {
            // Null listeners and listeners already present, compared with equals, are ignored, so
            // each one is called once per event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeProgressListener(DownloadProgressListener listener) {
        synchronized (listeners) {
            // Removing a listener that was never added changes nothing.
            listeners.remove(listener);
        }
    }

    private DownloadProgressListener[] currentListeners() {
        synchronized (listeners) {
            // The notify methods loop over this copy, so the callbacks run outside the lock, and a
            // listener may add or remove listeners during a callback without changing the loop.
            return listeners.toArray(new DownloadProgressListener[listeners.size()]);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so the call only returns.
        String action = intent == null ? null : intent.getAction();
        if (DEBUG) {
            Log.d(TAG, "onStartCommand, action:" + action);
        }
        if (ACTION_DOWNLOAD.equals(action)) {
            startDownload(intent);
        } else if (ACTION_CANCEL_DOWNLOAD.equals(action)) {
            cancelDownload();
        } else if (ACTION_DOWNLOAD_RETRY.equals(action)) {
            retryDownload();
        } else if (ACTION_CHECK_UPDATE.equals(action)) {
            // A missing extra passes null, and checkUpdate then keeps the current base URL.
            checkUpdate(intent.getStringExtra("baseURL"));
        }
        return START_NOT_STICKY;
    }

    private void startDownload(Intent intent) {
        Uri data = intent.getData();
        String fileName = intent.getStringExtra("extra-filename");
        // A missing url or a name rejected by FileNameUtil ends the request with no listener
        // callback and no stopSelf.
        if (data == null || !FileNameUtil.isValid(fileName)) {
            return;
        }
        // When extra-dest is absent, the download goes to the TYPE_SDCARD directory.
        int dest = intent.getIntExtra("extra-dest", StoragePaths.TYPE_SDCARD);
        String checksum = intent.getStringExtra("extra-checksum");

        // Kept for the archive info read back by UpdateManager once the apk is on disk.
        PrefUtil.putString(this, UpdateManager.PREF_ARCHIVE_DSPT, intent.getStringExtra("extra-dspt"));
        // The minimum version is saved only if a check in this process has already stored
        // latestUpdate.
        UpdateInfo2 latest = UpdateManager.getInstance(this).latestUpdate;
        if (latest != null) {
            PrefUtil.putInt(this, UpdateManager.PREF_ARCHIVE_MIN_VERSION, latest.minVersionCode);
        }

        synchronized (taskLock) {
            // Only one download runs at a time; a second request made while one is running is
            // dropped, whatever its url.
            if (task != null && task.isAlive()) {
                if (DEBUG) {
                    Log.d(TAG, "A download is running, request ignored");
                }
                return;
            }
            // The thread is created and started while taskLock is held, so cancelDownload and
            // stopSelfIfIdle see it as alive from then on.
            task = new DownloadThread(data.toString(), StoragePaths.getDirPath(this, dest), fileName, dest, checksum);
            task.start();
        }
    }

    private void cancelDownload() {
        synchronized (taskLock) {
            if (task != null && task.isAlive()) {
                // The read loop checks this flag after each chunk, and the IOException handler
                // checks it too, so the thread ends with ERROR_CANCELLED.
                task.cancelled = true;
                task.interrupt();
            } else {
                // With no running download, a cancel only stops the service and gives no listener
                // callback.
                stopSelf();
            }
        }
    }

    /**
     * Downloads the last requested url again while the re-download flag is set, at most
     * AppUpdateConfig.retryCount times in a row.
     */
    private void retryDownload() {
        // DownloadThread clears this flag after a success or a cancel, so a retry that arrives
        // after that only stops an idle service.
        if (!PrefUtil.getBoolean(this, UpdateManager.PREF_NEED_REDOWNLOAD)) {
            stopSelfIfIdle();
            return;
        }
        int retries = PrefUtil.getInt(this, UpdateManager.PREF_RETRY_COUNT, 0);
        // For example, with retryCount 3, retries run while the stored count is 0, 1 or 2; the
        // next one finds 3, clears the flag, reports ERROR_RETRY_FAILED and stops.
        if (retries >= AppUpdateConfig.retryCount) {
            PrefUtil.putBoolean(this, UpdateManager.PREF_NEED_REDOWNLOAD, false);
            notifyComplete(false, ERROR_RETRY_FAILED);
            stopSelf();
            return;
        }
        // The count is written before the new attempt starts, so the attempt is counted even if it
        // never reports back.
        PrefUtil.putInt(this, UpdateManager.PREF_RETRY_COUNT, retries + 1);
        UpdateManager manager = UpdateManager.getInstance(this);
        // After a restart of the process only the pref still knows the url.
        if (TextUtils.isEmpty(manager.downloadUrl)) {
            manager.downloadUrl = PrefUtil.getString(this, UpdateManager.PREF_LAST_DOWN_URL);
        }
        manager.downloadInternal(null, true);
    }

    /**
     * The scheduled check: on a newer version a NEW_UPDATE broadcast goes to this app; the next
     * check is then scheduled.
     */
    private void checkUpdate(String baseUrl) {
        final UpdateManager manager = UpdateManager.getInstance(this);
        // A malformed URL raises MalformedURLException, an IOException, so the check goes on with
        // the previous base URL.
        if (baseUrl != null) {
            try {
                manager.setBaseUrl(new URL(baseUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final Context context = getApplicationContext();
        boolean started = manager.checkUpdateWithParams(new UpdateCheckObserver() {
            @Override
            public void onUpdateFound(int versionCode, String versionName, String description, int minVersionCode) {
                // setPackage limits the broadcast to receivers in this app.
                Intent intent = new Intent(UpdateManager.ACTION_NEW_UPDATE);
                intent.setPackage(context.getPackageName());
                intent.putExtra(UpdateManager.NEW_VC, versionCode);
                intent.putExtra(UpdateManager.NEW_VN, versionName);
                intent.putExtra(UpdateManager.UPDATE_DSPT, description);
                context.sendBroadcast(intent);
                // Each callback stops the service only when no download thread is alive, so a
                // running download is never cut short by a finished check.
                stopSelfIfIdle();
            }

            @Override
            public void onNoUpdate() {
                stopSelfIfIdle();
            }

            @Override
            public void onCheckFinished() {
                stopSelfIfIdle();
            }
        }, manager.getCustomInfo());
        // When the check did not start, the service is stopped here instead.
        if (!started) {
            stopSelfIfIdle();
        }
        // Runs on every check action, whether or not the check started, and without waiting for
        // its result.
        manager.scheduleNextCheck();
    }

    private void stopSelfIfIdle() {
        synchronized (taskLock) {
            // A running thread keeps the service alive; the thread calls stopSelf itself at the
            // end of run().
            if (task == null || !task.isAlive()) {
                stopSelf();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network both count as offline.
        return info != null && info.isConnected();
    }

    private void notifyStart(long downloaded, long total) {
        for (DownloadProgressListener listener : currentListeners()) {
            listener.onDownloadStart(this, downloaded, total);
        }
    }

    private void notifyProgress(long downloaded, long total) {
        for (DownloadProgressListener listener : currentListeners()) {
            listener.onDownloadProgress(this, downloaded, total);
        }
    }

    private void notifyComplete(boolean isFullImage, int errorCode) {
        for (DownloadProgressListener listener : currentListeners()) {
            listener.onDownloadComplete(this, isFullImage, errorCode);
        }
    }

    private final class DownloadThread extends Thread {

        private final String url;
        private final String dirPath;
        private final String fileName;
        private final int dest;
        private final String checksum;
        volatile boolean cancelled = false;

        DownloadThread(String url, String dirPath, String fileName, int dest, String checksum) {
            super("DownloadThread");
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
            this.dest = dest;
            this.checksum = checksum;
        }

        @Override
        public void run() {
            int error = download();
            if (DEBUG) {
                Log.d(TAG, "Download of " + url + " ended with " + error);
            }
            // Any other error leaves the re-download flag as it was, so a later retry action may
            // still start the download again.
            if (error == ERROR_NONE || error == ERROR_CANCELLED) {
                PrefUtil.putBoolean(DownloadService.this, UpdateManager.PREF_NEED_REDOWNLOAD, false);
            }
            if (error == ERROR_NONE) {
                // The archive time is stored before listeners hear of the success, so a listener
                // can read it.
                PrefUtil.putLong(DownloadService.this, UpdateManager.PREF_ARCHIVE_TIME, System.currentTimeMillis());
                notifyComplete(true, ERROR_NONE);
            } else {
                notifyComplete(false, error);
            }
            // On ERROR_WAIT_RETRY the service stays up for the retry action; every other result,
            // success included, stops it.
            if (error != ERROR_WAIT_RETRY) {
                stopSelf();
            }
        }

        private int download() {
            if (!isNetworkAvailable()) {
                return ERROR_NO_NETWORK;
            }
            // The system destination skips the external storage check; every other destination
            // needs mounted external storage.
            if (dest != StoragePaths.TYPE_SYSTEM
                    && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return ERROR_STORAGE_NOT_READY;
            }
            File dir = new File(dirPath);
            // An existing directory is used as it is; if it is missing and mkdirs fails, the
            // result is ERROR_FILE.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return ERROR_FILE;
            }
            File target = new File(dir, fileName);
            // Data goes to the .tmp file and is renamed only after it passes every check, so a
            // partial download never sits under the target name.
            File temp = new File(dir, fileName + ".tmp");

            HttpURLConnection connection = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(AppUpdateConfig.CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(AppUpdateConfig.READ_TIMEOUT_MS);
                connection.setRequestProperty("User-Agent", AppUpdateConfig.MODEL_NAME);
                // Any status other than 200 gives ERROR_HTTP; the IOException handler is not
                // reached, so no retry code comes from it.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return ERROR_HTTP;
                }
                // getContentLength returns -1 when the server sends no length, and then the space
                // check below is skipped.
                long total = connection.getContentLength();
                if (total > 0 && total > dir.getUsableSpace()) {
                    return ERROR_NO_SPACE;
                }
                in = connection.getInputStream();
                try {
                    out = new FileOutputStream(temp);
                } catch (IOException e) {
                    return ERROR_FILE;
                }
                // Errors before this point produce only onDownloadComplete, with no start
                // callback.
                notifyStart(0, total);
                byte[] buffer = new byte[AppUpdateConfig.BUFFER_SIZE];
                long downloaded = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return ERROR_CANCELLED;
                    }
                    out.write(buffer, 0, read);
                    downloaded += read;
                    // For example, a total of 2,000,000 with 1,010,000 read gives 50; listeners
                    // are told only when the percent changes, so there are about 101 calls at
                    // most. With an unknown total, the percent stays at -1, the starting value,
                    // and no progress callback fires.
                    int percent = total > 0 ? (int) (100 * downloaded / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(downloaded, total);
                    }
                }
                // The file is closed before hashing so that every byte is on disk; out is set to
                // null so the finally block does not close it again.
                out.close();
                out = null;
                if (cancelled) {
                    return ERROR_CANCELLED;
                }
                // A null or empty checksum skips the check; otherwise the MD5 is compared without
                // regard to case.
                if (checksum != null && checksum.length() > 0
                        && !checksum.equalsIgnoreCase(FileHasher.computeMd5(temp))) {
                    temp.delete();
                    return ERROR_CHECKSUM;
                }
                // Any old target is removed first, since File.renameTo can fail when the
                // destination already exists.
                target.delete();
                if (!temp.renameTo(target)) {
                    return ERROR_FILE;
                }
                return ERROR_NONE;
            } catch (IOException e) {
                e.printStackTrace();
                // A cancel during a blocking read can show up as an IOException, so the flag is
                // checked first and the result is reported as a cancel.
                if (cancelled) {
                    return ERROR_CANCELLED;
                }
                // With the network gone the re-download flag stays set, so the download starts
                // again once the network returns.
                return isNetworkAvailable() ? ERROR_CONNECTION_LOST : ERROR_WAIT_RETRY;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // Deletes the temporary file on every exit path; after a successful rename it no
                // longer exists.
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }
    }
}
