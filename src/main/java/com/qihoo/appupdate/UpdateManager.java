/*
 * Coordinates in-app updates through a process-wide singleton. It runs update checks on a worker
 * thread, hands downloads to a download service by intent, and installs the fetched apk either
 * silently by reflection or through the system installer. Apk file name, last update info, check
 * start, check interval and custom check parameters persist in preferences: the constructor
 * reloads them, and every schedule change writes them back. Periodic checks are one-shot alarms
 * that fire a CHECK_UPDATE service intent. Check and install each keep at most one live thread,
 * guarded by their own lock objects, and a bound service connection relays download progress to
 * one listener.
 */
package com.qihoo.appupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateManager {

    static String sharedValue;
    /**
     * Gates the verbose logs only; errors and some warnings are logged regardless.
     */
    static final boolean DEBUG = AppUpdateConfig.debug;
    private static final String TAG = "UpdateManager";
    /**
     * Set by getInstance or getInstanceWithConfig while null, and reset only by clearInstance.
     */
    private static UpdateManager sInstance = null;
    /**
     * Applied only to the default UpdateChecker built in the constructor.
     */
    private ProxyConfig proxyProvider;

    /**
     * pref key holding the file name of the downloaded update apk
     */
    public static final String PREF_FILENAME = "pref-filename";
    public static final String PREF_LAST_CHECK = "pref-last-check";
    public static final String PREF_CHECK_INTERVAL = "pref-check-interval";
    public static final String PREF_CHECK_START = "pref-check-start";
    public static final String PREF_UPDATE_INFO = "pref-update-info";
    public static final String PREF_CUSTOM_INFO = "pref-custom-info";
    public static final String PREF_ARCHIVE_PRI = "pref-archive-pri";
    public static final String PREF_ARCHIVE_MIN_VERSION = "pref-archive-min-version";
    public static final String PREF_ARCHIVE_DSPT = "pref-archive-dspt";
    public static final String PREF_ARCHIVE_EXTRA = "pref-archive-extra";
    public static final String PREF_ARCHIVE_TIME = "pref-archive-time";
    public static final String PREF_LAST_DOWN_URL = "pref-last-down-url";
    public static final String PREF_NEED_REDOWNLOAD = "pref-need-redownload";
    public static final String PREF_RETRY_COUNT = "pref-retry-count";

    public static final String ACTION_NEW_UPDATE = "com.qihoo.appupdate.intent.NEW_UPDATE";
    public static final String NEW_VC = "new_vc";
    public static final String NEW_VN = "new-vn";
    public static final String UPDATE_DSPT = "update-dspt";
    public static final String UPDATE_PRI = "update-pri";
    public static final String UPDATE_EXTRAS = "update-extras";

    /**
     * Milliseconds between checks. A positive value below 60000 is raised to 60000, and -1 means
     * no periodic check. The constructor overwrites this initial value from preferences.
     */
    private long checkInterval = 60000L;
    /**
     * Epoch millis from which the first alarm is counted; -1 while checks are off.
     */
    private long checkStart;
    int versionCode;
    /**
     * An empty value makes downloadInternal run a check before any download.
     */
    String downloadUrl;
    /**
     * Joined straight onto the storage dir path with no separator added in between.
     */
    String apkFileName;
    Context context;
    /**
     * Passed to StoragePaths.getDirPath and sent as the extra-dest download extra; 5 when running
     * as uid 1000, else 0.
     */
    int storageType;
    AppEntry deviceInfo;
    /**
     * checkLock guards checkTask, downloadLock serializes downloadInternal, and installLock guards
     * installThread.
     */
    private Object checkLock;
    private Object downloadLock;
    Object installLock;
    UpdateChecker apiClient;
    /**
     * After setBaseUrl, scheduled check intents carry the checker's URL as the baseURL extra.
     */
    private boolean baseUrlSet;
    /**
     * Restored from PREF_UPDATE_INFO; null when nothing valid is saved.
     */
    UpdateInfo2 latestUpdate;
    /**
     * Extra check parameters, kept in preferences as a flat JSON object; null when none are saved.
     */
    private Map<String, String> customInfo;
    /**
     * Only numbers install thread names, and it is incremented under installLock.
     */
    static int threadCounter = 0;
    CheckThread checkTask;
    Thread installThread;
    /**
     * The listener to attach once the service connects; UpdateServiceConnection reads it in
     * onServiceConnected.
     */
    DownloadProgressListener progressListener;
    DownloadService downloadService;

    private ServiceConnection serviceConnection;
    /**
     * Result of bindService, so unbind still runs before onServiceConnected has delivered a
     * service.
     */
    private boolean serviceBound;

    /**
     * Uses the default UpdateChecker, wired to the system proxy.
     */
    private UpdateManager(Context context) {
        this(context, null);
    }

    /**
     * Restores state in a fixed order: file name, update info, schedule, custom info. It then
     * reads the installed version code and device facts and prunes old apks. The proxy provider is
     * built before apiClient so the default checker can receive it.
     */
    private UpdateManager(Context context, UpdateChecker client) {
        checkLock = new Object();
        downloadLock = new Object();
        installLock = new Object();
        baseUrlSet = false;
        storageType = 0;
        proxyProvider = new SystemProxyProvider(this);
        this.serviceConnection = new UpdateServiceConnection(this);
        this.context = context;
        // A supplied checker is used as given, without the system proxy being set on it.
        if (client == null) {
            apiClient = new UpdateChecker();
            apiClient.setProxy(proxyProvider);
        } else {
            apiClient = client;
        }

        //load apkFileName from pref
        apkFileName = PrefUtil.getString(context, PREF_FILENAME);

        //check if the apkFileName is valid, if not valid, create a valid one and store it
        if (FileNameUtil.isValid(apkFileName)) {
            if (DEBUG) {
                Log.d(TAG, "get filename from pref:" + apkFileName);
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "Invalid filename found in pref:" + apkFileName);
            }

            //file name invalid
            apkFileName = context.getPackageName() + "-update_" + System.currentTimeMillis() + ".apk";
            boolean isValid = FileNameUtil.isValid(apkFileName);

            if (isValid) {
                if (DEBUG) {
                    Log.d(TAG, "Filename generated:" + apkFileName);
                }
            } else {
                if (DEBUG) {
                    Log.w(TAG, "Generated filename invalid:" + apkFileName);
                }

                //filename generated invalid, just add timestamp to it
                apkFileName = "app-update_" + System.currentTimeMillis() + ".apk";
                if (DEBUG) {
                    Log.d(TAG, "Use failback filename:" + apkFileName);
                }
            }

        }

        // Saved update info is reloaded whether or not the file name had to be regenerated.
        latestUpdate = parseUpdateInfo(PrefUtil.getString(context, PREF_UPDATE_INFO));

        // -1 when nothing is saved, which scheduleNextCheck treats as checks off. Example: a saved
        // 30000 becomes 60000, while 0 or -1 stay unchanged.
        checkInterval = PrefUtil.getLong(context, PREF_CHECK_INTERVAL, -1L);
        // Defaults to the current time when no start was ever stored.
        checkStart = PrefUtil.getLong(context, PREF_CHECK_START, System.currentTimeMillis());
        if (checkInterval > 0 && checkInterval < 60000L) {
            checkInterval = 60000L;
        }

        // Written back so a newly generated name stays the same in later runs and in reloadPrefs.
        PrefUtil.putString(context, PREF_FILENAME, apkFileName);

        String infoJson = PrefUtil.getString(context, PREF_CUSTOM_INFO);
        if (DEBUG) {
            Log.d(TAG, "Get saved custom info from pref:" + infoJson);
        }

        // Null for empty or malformed JSON.
        customInfo = parseCustomInfo(infoJson);

        PackageManager pManager = context.getPackageManager();
        try {
            // On NameNotFoundException versionCode keeps its default of 0.
            PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            if (DEBUG) {
                Log.d(TAG, "Current apk version code:" + versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        deviceInfo = new AppEntry();
        deviceInfo.code = android.os.Build.VERSION.SDK_INT;
        deviceInfo.name = android.os.Build.MODEL;
        deviceInfo.detail = android.os.Build.DEVICE;
        deviceInfo.info = android.os.Build.FINGERPRINT;
        int uid = android.os.Process.myUid();
        if (DEBUG) {
            Log.d(TAG, "my uid:" + uid);
        }

        // uid 1000 is the system user
        if (uid == 1000) {
            storageType = 5;
        } else {
            storageType = 0;
        }

        // Both dirs are pruned whichever storageType this process uses.
        File apkDownloadDir = new File(StoragePaths.getDirPath(context, 0));
        File systemDir = new File(StoragePaths.getDirPath(context, 5));
        cleanOldApks(apkDownloadDir);
        cleanOldApks(systemDir);
    }


    /**
     * Synchronized, so only one instance is built even when threads call this at the same time.
     * The application context is stored so no activity is kept alive by the singleton.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateManager(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * The checker takes effect only when no instance exists yet; otherwise the existing manager is
     * returned unchanged.
     */
    private static UpdateManager getInstanceWithConfig(Context context, UpdateChecker checker) {
        if (sInstance == null) {
            sInstance = new UpdateManager(context.getApplicationContext(), checker);
        }

        return sInstance;
    }

    /**
     * A null map gives null, which setCheckSchedule stores to clear the pref. A pair that
     * JSONObject.put rejects, such as one with a null key, is logged and skipped while the rest
     * are kept.
     */
    private static String toJson(Map<String, String> map) {
        String parsedInfo = null;
        if (map != null) {
            Set<String> keys = map.keySet();
            Iterator<String> keysIterator = keys.iterator();
            JSONObject object = new JSONObject();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                String value = map.get(key);
                try {
                    object.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            parsedInfo = object.toString();
        }

        return parsedInfo;
    }

    /**
     * Restarts the schedule from now. A positive interval under 60000 is raised to 60000 and an
     * alarm is set; zero or negative sets both fields to -1 and cancels the alarm. Custom info is
     * left untouched, unlike setCheckSchedule.
     */
    private void setCheckInterval(long interval) {
        if (interval > 0 && interval < 60000L) {
            Log.w(TAG, "Check update interval too small, set to 60000");
            interval = 60000L;
        }

        if (interval > 0) {
            checkStart = System.currentTimeMillis();

            checkInterval = interval;
            scheduleNextCheck();
        } else {
            checkStart = -1;
            checkInterval = -1;
            cancelScheduledCheck();
        }

        // Persisted after scheduling so a later constructor reload matches the live alarm.
        PrefUtil.putLong(context, PREF_CHECK_START, checkStart);
        PrefUtil.putLong(context, PREF_CHECK_INTERVAL, checkInterval);
    }

    /**
     * Passing no collector still replaces saved custom info with an empty JSON object, because
     * scheduleCheckWithParams always passes a non-null map.
     */
    private void scheduleCheck(long nextCheckTime, long interval) {
        scheduleCheckWithParams(nextCheckTime, interval, null);
    }

    private void scheduleCheckWithExtras(long nextCheckTime, long interval, ParamCollector collector) {
        scheduleCheckWithParams(nextCheckTime, interval, collector);
    }

    /**
     * Schedules only when start and interval are both positive; otherwise both become -1, the
     * alarm is cancelled and custom params are ignored. Params are copied into a new map, so later
     * changes to the caller's map have no effect, then saved as JSON; null clears them.
     */
    private void setCheckSchedule(long start, long interval, Map<String, String> customParams) {
        if (start > 0 && interval > 0) {
            checkStart = start;
            checkInterval = interval;

            // Example: an interval of 10000 is raised to 60000 here.
            if (checkInterval > 0 && checkInterval < 60000L) {
                checkInterval = 60000L;
                Log.w(TAG, "Check update interval too small, adjust to " + checkInterval);
            }

            if (customParams != null) {
                customInfo = new HashMap<String, String>();
                for (String key : customParams.keySet()) {
                    String value = customParams.get(key);
                    customInfo.put(key, value);
                }

                String json = toJson(customInfo);
                PrefUtil.putString(context, PREF_CUSTOM_INFO, json);
            } else {
                customInfo = null;
                PrefUtil.putString(context, PREF_CUSTOM_INFO, null);
            }
            // Runs after the fields are assigned, because scheduleNextCheck reads checkStart and
            // checkInterval.
            scheduleNextCheck();
        } else {
            checkStart = -1;
            checkInterval = -1;
            cancelScheduledCheck();
        }

        PrefUtil.putLong(context, PREF_CHECK_INTERVAL, checkInterval);
        PrefUtil.putLong(context, PREF_CHECK_START, checkStart);
    }

    /**
     * Deletes this package's generated update apks older than two days (2 ×
     * AlarmManager.INTERVAL_DAY = 172800000 ms) or dated ahead of the clock. Example: a file
     * modified three days ago has a delta of 259200000 and is deleted, while one from an hour ago
     * is kept. A missing path or a plain file is ignored, and a failed delete is only logged.
     */
    private void cleanOldApks(File updateDir) {
        String prefix = context.getPackageName() + "-update_";
        if (!updateDir.exists() || !updateDir.isDirectory()) {
            return;
        }

        File[] files = updateDir.listFiles(new PrefixFilenameFilter(this, prefix));
        long now = System.currentTimeMillis();
        // listFiles gives null on an I/O error, so nothing is deleted then.
        if (files != null) {
            long LOCAL_FILE_DEL_SPAN = AlarmManager.INTERVAL_DAY * 2;
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                long delta = now - file.lastModified();
                if (DEBUG) {
                    Log.d(TAG, "file:" + file.getAbsolutePath() + ", last modified:" + file.lastModified());
                }

                // A negative delta means the modification time lies in the future; such files are
                // removed too.
                if (delta < 0 || delta > LOCAL_FILE_DEL_SPAN) {
                    boolean removed = file.delete();
                    if (DEBUG) {
                        Log.d(TAG, "Delete old updated file " + file.getAbsolutePath() + " removed:" + removed);
                    }
                }
            }
        }
    }

    /**
     * Returns silently, firing no callback, for an empty URL or one Patterns.WEB_URL rejects.
     * Otherwise onDownloadStarted fires before the service intent is sent.
     */
    void startDownload(String url, DownloadCallback downloadCallback) {
        if (DEBUG) {
            Log.d(TAG, "Before performing download, url:" + url);
        }

        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            return;
        }

        if (downloadCallback != null) {
            downloadCallback.onDownloadStarted();
        }

        Intent intent = new Intent("com.qihoo.appupdate.intent.DOWNLOAD");
        intent.setData(Uri.parse(downloadUrl));
        intent.putExtra("extra-filename", apkFileName);
        intent.putExtra("extra-dest", storageType);

        // Without saved update info, neither the checksum nor the description extra is sent.
        if (latestUpdate != null) {
            intent.putExtra("extra-checksum", latestUpdate.md5);
            intent.putExtra("extra-dspt", latestUpdate.description);
        } else {

            if (DEBUG) {
                Log.w(TAG, "Lastest update info is null");
            }
        }

        intent.setPackage(context.getPackageName());
        // The URL and the redownload flag are saved before the service starts; cancelDownload
        // later clears the flag.
        PrefUtil.putString(context, PREF_LAST_DOWN_URL, url);
        PrefUtil.putBoolean(context, PREF_NEED_REDOWNLOAD, true);
        context.startService(intent);
    }

    private boolean startCheck(UpdateCheckObserver observer, ParamCollector paramCollector) {
        return startCheckTask(observer, null, paramCollector);
    }


    /**
     * Starts a CheckThread only when none is alive and returns whether it did. Custom params go
     * into the map first and collector values second, so a collector key wins. Example: custom
     * {ch=a} plus collector {ch=b} sends ch=b.
     */
    private boolean startCheckTask(UpdateCheckObserver observer, Map<String, String> customParams, ParamCollector collector) {
        boolean taskStarted = false;
        // Held across both the liveness test and the start, so callers going through here cannot
        // start two check threads.
        synchronized (checkLock) {
            if (!isThreadAlive(checkTask)) {
                Map<String, String> map = new HashMap<String, String>();
                if (customParams != null) {
                    map.putAll(customParams);
                }

                if (collector != null) {
                    map.putAll(collector.collect());
                }

                checkTask = new CheckThread(this, observer, map);
                checkTask.start();
                taskStarted = true;
            } else {
                if (DEBUG) {
                    Log.i(TAG, "A previous check update task is working, start check failed");
                }
            }
        }
        return taskStarted;
    }

    private boolean startInstall(DownloadCallback callback) {
        return startInstallTask(callback, null, false, true);
    }

    /**
     * Runs InstallRunnable on a new named thread unless one is alive, and returns false when
     * skipped. installUpdate and startInstall pass callback mode off and auto redownload on;
     * startInstallCallback passes the reverse.
     */
    private boolean startInstallTask(DownloadCallback callback, UpdateCallback updateCallback, boolean isCallback, boolean autoRedownload) {
        boolean taskStarted = false;

        synchronized (installLock) {
            if (isThreadAlive(installThread)) {
                if (DEBUG) {
                    Log.d(TAG, "A previous install thread interrupted");
                }
            } else {
                installThread = new Thread(new InstallRunnable(this, callback, updateCallback, isCallback, autoRedownload),
                        "InstallThread-" + (++threadCounter));
                installThread.start();
                taskStarted = true;
            }
        }

        return taskStarted;
    }

    private boolean startInstallCallback(UpdateCallback updateCallback) {
        return startInstallTask(null, updateCallback, true, false);
    }

    /**
     * Any state other than TERMINATED, including NEW, counts as alive; only null or TERMINATED
     * does not.
     */
    private static boolean isThreadAlive(Thread thread) {
        if (thread == null || Thread.State.TERMINATED.equals(thread.getState())) {
            return false;
        }

        return true;
    }

    /**
     * Returns null for null input, malformed JSON, or a missing or non-positive verCode. A missing
     * minVerCode becomes -1 and missing strings become empty. Example: {"verCode":12} gives
     * versionCode 12, minVersionCode -1, and an empty name, description and md5.
     */
    private static UpdateInfo2 parseUpdateInfo(String updateJson) {
        UpdateInfo2 info = null;
        if (updateJson != null) {
            try {
                JSONObject object = new JSONObject(updateJson);
                int code = object.optInt("verCode", -1);
                String name = object.optString("verName");
                String dspt = object.optString("description");
                int minVerCode = object.optInt("minVerCode", -1);
                if (code > 0) {
                    info = new UpdateInfo2();
                    info.versionCode = code;
                    info.versionName = name;
                    info.minVersionCode = minVerCode;
                    info.description = dspt;
                    info.md5 = object.optString("md5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * The collector's values become the saved custom info; without a collector the saved info
     * becomes empty.
     */
    private void scheduleCheckWithParams(long start, long interval, ParamCollector collector) {
        Map<String, String> map = new HashMap<String, String>();
        if (collector != null) {
            map.putAll(collector.collect());
        }

        setCheckSchedule(start, interval, map);
    }

    private boolean startCheckWithMap(UpdateCheckObserver observer, Map<String, String> customParams) {
        return startCheckTask(observer, customParams, null);
    }

    /**
     * Returns true once the hidden installPackage method has been found and invoked without
     * throwing; no observer is passed, so the install outcome is not awaited. It requires
     * INSTALL_PACKAGES granted to this package, and any reflection failure is caught, logged and
     * returns false.
     */
    boolean installSilently(File file) {
        boolean isInstalled = false;
        PackageManager packageManager = context.getPackageManager();

        int permCode = packageManager.checkPermission("android.permission.INSTALL_PACKAGES", context.getPackageName());
        // Any result other than PackageManager.PERMISSION_GRANTED (0) stops here.
        if (permCode != 0) {
            Log.e(TAG, "INSTALL_PACKAGES permission not granted, slient install failed");
        } else {
            if (DEBUG) {
                Log.i(TAG, "INSTALL_PACKAGES permission granted");
            }

            try {
                final Class<?> pakcageInstallObserverClass = Class.forName("android.content.pm.IPackageInstallObserver");
                if (pakcageInstallObserverClass != null) {
                    final Class<?> packageManagerCls = packageManager.getClass();
                    Method method = packageManagerCls.getMethod("installPackage", Uri.class,
                            pakcageInstallObserverClass, int.class, String.class);
                    // getField finds only public fields, inherited ones included, so the constant
                    // is looked up across the runtime PackageManager class hierarchy.
                    Field field = packageManagerCls.getField("INSTALL_REPLACE_EXISTING");

                    if (method != null && field != null) {
                        Uri packageURI = Uri.fromFile(file);
                        // For a static field the object argument does not affect the value read.
                        int flags = field.getInt(packageManagerCls);
                        if (DEBUG) {
                            Log.d(TAG, "Get flag: " + flags);
                        }

                        method.invoke(packageManager, packageURI, null, flags, null);
                        if (DEBUG) {
                            Log.d(TAG, "Install apk method is invoked");
                        }

                        isInstalled = true;
                    } else {
                        Log.e(TAG, "Failed to reflect");
                    }

                } else {
                    Log.e(TAG, "cannot retrieve IPackageInstallObserver interface");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isInstalled;
    }

    /**
     * Null or empty input gives null, and malformed JSON also gives null, dropping pairs read so
     * far. Every value is read as a string, so {"n":5} yields n="5".
     */
    private static Map<String, String> parseCustomInfo(String infoJson) {
        Map<String, String> map = null;

        try {
            if (!TextUtils.isEmpty(infoJson)) {
                map = new HashMap<String, String>();
                JSONObject object = new JSONObject(infoJson);
                Iterator iterator = object.keys();
                while (iterator.hasNext()) {
                    Object keyObj = iterator.next();
                    String key = keyObj.toString();
                    String value = object.optString(key);
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }

        return map;
    }

    /**
     * Opens the system installer on the file, then stops DownloadService. FLAG_ACTIVITY_NEW_TASK
     * is needed because the stored context is the application context, not an activity.
     */
    void installViaIntent(File apk) {
        if (DEBUG) {
            Log.i(TAG, "Installing via intent, file: " + apk.getAbsolutePath());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        if (DEBUG) {
            Log.d(TAG, "PackageInstaller called");
        }
        context.stopService(new Intent(context, DownloadService.class));
    }

    /**
     * The next getInstance builds a fresh manager that rereads every preference; this call itself
     * stops no thread or alarm.
     */
    private static void clearInstance() {
        sInstance = null;
    }

    private UpdateChecker getApiClient() {
        return apiClient;
    }

    private String getApkFileName() {
        return apkFileName;
    }

    private long getCheckStart() {
        return checkStart;
    }

    /**
     * Repeats the constructor's preference loading without touching the version code, device info
     * or storage type. Saved update info is reread only when the stored file name had to be
     * regenerated.
     */
    private void reloadPrefs() {
        //load apkFileName from pref
        apkFileName = PrefUtil.getString(context, PREF_FILENAME);

        //check if the apkFileName is valid, if not valid, create a valid one and store it
        if (FileNameUtil.isValid(apkFileName)) {
            if (DEBUG) {
                Log.d(TAG, "get filename from pref:" + apkFileName);
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "Invalid filename found in pref:" + apkFileName);
            }

            //file name invalid
            apkFileName = context.getPackageName() + "-update_" + System.currentTimeMillis() + ".apk";
            boolean isValid = FileNameUtil.isValid(apkFileName);

            if (isValid) {
                if (DEBUG) {
                    Log.d(TAG, "Filename generated:" + apkFileName);
                }
            } else {
                if (DEBUG) {
                    Log.w(TAG, "Generated filename invalid:" + apkFileName);
                }

                //filename generated invalid, just add timestamp to it
                apkFileName = "app-update_" + System.currentTimeMillis() + ".apk";
                if (DEBUG) {
                    Log.d(TAG, "Use failback filename:" + apkFileName);
                }
            }

            latestUpdate = parseUpdateInfo(PrefUtil.getString(context, PREF_UPDATE_INFO));
        }

        // Same clamp as in the constructor: 30000 becomes 60000, and -1 stays off.
        checkInterval = PrefUtil.getLong(context, PREF_CHECK_INTERVAL, -1L);
        checkStart = PrefUtil.getLong(context, PREF_CHECK_START, System.currentTimeMillis());
        if (checkInterval > 0 && checkInterval < 60000L) {
            checkInterval = 60000L;
        }

        PrefUtil.putString(context, PREF_FILENAME, apkFileName);

        String infoJson = PrefUtil.getString(context, PREF_CUSTOM_INFO);
        if (DEBUG) {
            Log.d(TAG, "Get saved custom info from pref:" + infoJson);
        }

        customInfo = parseCustomInfo(infoJson);

    }

    /**
     * Marks a live check thread cancelled and interrupts it so a blocking wait can end early. The
     * reference is dropped even when the thread had already finished.
     */
    private void cancelCheckTask() {
        synchronized (checkLock) {
            if (isThreadAlive(checkTask)) {
                checkTask.cancel();
                checkTask.interrupt();
            }
        }
        checkTask = null;
    }

    private long getCheckInterval() {
        return checkInterval;
    }

    /**
     * -1 when no check time has been saved.
     */
    private long getLastCheckTime() {
        return PrefUtil.getLong(context, PREF_LAST_CHECK, -1L);
    }

    /**
     * Builds info only when ApkValidator.compareApkVersion returns 0 and the archive parses. The
     * version comes from the apk, while the description and min version come from preferences.
     */
    private UpdateInfo2 getLocalArchiveInfo() {

        String storagePath = StoragePaths.getDirPath(context, storageType);
        String archivePath = storagePath + apkFileName;

        int result = ApkValidator.compareApkVersion(context, archivePath);
        if (result != 0) {
            return null;
        }

        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = manager.getPackageArchiveInfo(archivePath, 16384);
        if (packageInfo != null) {
            UpdateInfo2 info = new UpdateInfo2();
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
            info.description = PrefUtil.getString(context, PREF_ARCHIVE_DSPT);
            info.minVersionCode = PrefUtil.getInt(context, PREF_ARCHIVE_MIN_VERSION, -1);
            return info;
        } else {
            if (DEBUG) {
                Log.w(TAG, "Cannot get archive info for apk:" + archivePath);
            }
        }
        return null;
    }

    private UpdateInfo2 getLatestUpdate() {
        return latestUpdate;
    }

    private void cancelScheduledCheck() {
        // PendingIntent matching ignores extras, so this also finds an alarm whose intent carried
        // the baseURL extra.
        Intent intent = new Intent("com.qihoo.appupdate.intent.CHECK_UPDATE");
        intent.setPackage(context.getPackageName());
        // FLAG_NO_CREATE gives null when no matching alarm intent exists, so there is nothing to
        // cancel. Same action and package as the alarm set in scheduleNextCheck.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            if (DEBUG) {
                Log.d(TAG, "Pending check update request canceled");
            }
        }
    }

    String getStorageDir() {
        return StoragePaths.getDirPath(context, storageType);
    }

    /**
     * Stops check, download and install in that order. The check thread is only interrupted, not
     * cancelled as in cancelCheckTask. Both thread references are cleared under their locks, so
     * the next start creates new threads.
     */
    private void cancelAll() {
        synchronized (checkLock) {
            if (checkTask != null) {
                checkTask.interrupt();
                checkTask = null;
            }
        }

        cancelDownload();

        synchronized (installLock) {
            if (installThread != null) {
                installThread.interrupt();
                installThread = null;
            }
        }
    }

    /**
     * Sends the cancel intent to the download service, clears the redownload flag, and cancels a
     * pending retry alarm if one matches. The retry intent sets no package, so only a
     * PendingIntent built from the same action without a package matches it.
     */
    public void cancelDownload() {
        Intent intent = new Intent("com.qihoo.appupdate.intent.CANCEL_DOWNLOAD");
        intent.setPackage(context.getPackageName());
        context.startService(intent);

        PrefUtil.putBoolean(context, PREF_NEED_REDOWNLOAD, false);
        Intent retryIntent = new Intent("com.qihoo.appupdate.intent.DOWNLOAD_RETRY");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, retryIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        if (DEBUG) {
            Log.d(TAG, "Cancel download intent sent");
        }
    }

    /**
     * Public entry point; it always resets the retry counter.
     */
    public void download(DownloadCallback downloadCallback) {
        downloadInternal(downloadCallback, false);
    }

    /**
     * With no known URL a check runs first and UpdateCheckHandler receives the download callback;
     * otherwise the download starts at once. When isInternal is false PREF_RETRY_COUNT is reset to
     * 0 after either path, and when true the count is kept.
     */
    protected void downloadInternal(DownloadCallback downloadCallback, boolean isInternal) {

        synchronized (downloadLock) {
            if (TextUtils.isEmpty(downloadUrl)) {
                if (DEBUG) {
                    Log.d(TAG, "Empty download URL:" + downloadUrl + ", check update now");
                }

                startCheckTask(new UpdateCheckHandler(this, downloadCallback), null, null);
            } else {
                startDownload(downloadUrl, downloadCallback);
            }
        }

        if (!isInternal) {
            PrefUtil.putInt(context, PREF_RETRY_COUNT, 0);
        }

    }

    /**
     * Keys are those parseUpdateInfo reads back.
     */
    protected void saveUpdateInfo(UpdateInfo2 info) {
        // On Android, putting a null name, description or md5 leaves that key out, and
        // parseUpdateInfo reads it back as an empty string. latestUpdate itself is not changed
        // here.
        JSONObject object = new JSONObject();

        try {
            object.put("verCode", info.versionCode);
            object.put("verName", info.versionName);
            object.put("description", info.description);
            object.put("md5", info.md5);
            object.put("minVerCode", info.minVersionCode);

            String json = object.toString();
            if (DEBUG) {
                Log.d(TAG, "saving update info:" + json);
            }
            PrefUtil.putString(context, PREF_UPDATE_INFO, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null listener is ignored. If the service is already held, the listener attaches now;
     * otherwise binding starts and UpdateServiceConnection attaches the stored listener on
     * connect.
     */
    public void bindDownloadService(DownloadProgressListener progressListener) {
        if (progressListener != null) {
            this.progressListener = progressListener;

            if (DEBUG) {
                Log.d(TAG, "Binding download service");
            }

            if (downloadService != null) {
                downloadService.addProgressListener(progressListener);
            } else {
                Intent intent = new Intent(context, DownloadService.class);
                serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

            if (DEBUG) {
                Log.d(TAG, "After bind download service");
            }
        }
    }

    /**
     * Later scheduled check intents also carry this URL as the baseURL extra.
     */
    public void setBaseUrl(URL baseUrl) {
        apiClient.setUrl(baseUrl.toString());
        baseUrlSet = true;
    }

    /**
     * Returns false when a check is already running; the observer then receives nothing from this
     * call.
     */
    public boolean checkUpdate(UpdateCheckObserver observer) {
        return startCheckTask(observer, null, null);
    }

    public boolean checkUpdateWithParams(UpdateCheckObserver observer, Map<String, String> customParams) {
        return startCheckTask(observer, customParams, null);
    }

    /**
     * Unbinding happens when a service is held or a bind is still pending. The stored listener is
     * cleared even if the one passed differs.
     */
    public void unbindDownloadService(DownloadProgressListener progressListener) {
        if (progressListener != null) {
            this.progressListener = null;

            if (downloadService != null || serviceBound) {
                if (downloadService != null) {
                    downloadService.removeProgressListener(progressListener);
                }
                context.unbindService(serviceConnection);
                // Cleared here because onServiceDisconnected is not called for a deliberate
                // unbind.
                downloadService = null;
                serviceBound = false;

                if (DEBUG) {
                    Log.d(TAG, "DownloadProgressListener unregistered");
                }
            }
        }
    }

    /**
     * Callback mode is off and auto redownload is on, the same flags startInstall uses.
     */
    public boolean installUpdate() {
        return startInstallTask(null, null, false, true);
    }

    /**
     * True means a download is still needed: no usable local apk, no known latest update, or a
     * local apk older than the latest. Example: latest 12 with archive 12 gives false, and latest
     * 13 with archive 12 gives true.
     */
    public boolean hasNewUpdate() {
        String storagePath = StoragePaths.getDirPath(context, storageType);
        String archivePath = storagePath + apkFileName;

        UpdateInfo2 archiveInfo = null;

        int result = ApkValidator.compareApkVersion(context, archivePath);
        if (result == 0) {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageArchiveInfo(archivePath, 16384);
            if (packageInfo != null) {
                archiveInfo = new UpdateInfo2();
                archiveInfo.versionCode = packageInfo.versionCode;
                archiveInfo.versionName = packageInfo.versionName;
                archiveInfo.description = PrefUtil.getString(context, PREF_ARCHIVE_DSPT);
                archiveInfo.minVersionCode = PrefUtil.getInt(context, PREF_ARCHIVE_MIN_VERSION, -1);
            } else {
                if (DEBUG) {
                    Log.w(TAG, "Cannot get archive info for apk:" + archivePath);
                }
            }
        }


        boolean hasLocalArchive = false;
        if (archiveInfo == null) {
            if (DEBUG) {
                Log.d(TAG, "No local archive, need download");
            }
        } else if (latestUpdate == null) {
            if (DEBUG) {
                Log.d(TAG, "No latest update info found, need download");
            }
        } else {

            if (DEBUG) {
                Log.d(TAG, "Latest version:" + latestUpdate.versionCode + ", local archive version:" + archiveInfo.versionCode);
            }

            hasLocalArchive = latestUpdate.versionCode <= archiveInfo.versionCode ? true : false;
        }

        return !hasLocalArchive;
    }

    protected Map<String, String> getCustomInfo() {
        return customInfo;
    }

    /**
     * Sets one RTC_WAKEUP alarm checkInterval after now, or after checkStart when that lies in the
     * future. Example: a start 10 minutes ahead with an interval of 3600000 puts the alarm 70
     * minutes out. A non-positive start or interval returns without setting anything.
     */
    protected void scheduleNextCheck() {
        long now = 0;
        if (checkStart <= 0 || checkInterval <= 0) {
            if (DEBUG) {
                Log.w(TAG, "No need to schedule update-check, start:" + checkStart + ", interval:" + checkInterval);
            }
            return;
        }

        now = System.currentTimeMillis();
        if (checkStart > now) {
            now = checkStart;

            if (DEBUG) {
                Log.d(TAG, "Going to schedule a further check-update task");
            }
        }

        Intent intent = new Intent("com.qihoo.appupdate.intent.CHECK_UPDATE");
        intent.setPackage(context.getPackageName());

        if (baseUrlSet) {
            String baseUrl = apiClient.getUrl();
            intent.putExtra("baseURL", baseUrl);
        }

        // FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, so a single check
        // alarm stays live.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot alarm; another check needs another call to this method.
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + checkInterval, pendingIntent);

        if (DEBUG) {
            Log.d(TAG, "Schedule update in " + checkInterval / 1000 + " seconds since " + (now - System.currentTimeMillis()) / 1000
                    + " seconds from now");
        }
    }
}
