/*
 * Sets up the process on start and holds state that the whole app shares. onCreate installs the
 * crash handler, stores the instance in a static field for getAppContext and getInstance,
 * configures two SDKs, and on first run writes the default category order. Two lazily created
 * static thread pools run background work. exitApp shuts those pools down, stops the rename
 * service and unbinds the scan service before it ends the process. Maps that scanning fills are
 * kept in concurrent maps, so background threads and UI code can share them.
 */
package com.qihoo.explorer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.appfile.AppInfo;
import com.qihoo.explorer.appfile.FileIndexer;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.constants.OperationType;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.service.RecursiveFileObserver;
import com.qihoo.explorer.crash.CrashHandler;
import com.qihoo.explorer.service.FileRenameService;
import com.qihoo.explorer.service.ScanService;
import com.qihoo.cleandroid.sdk.internal.CleanSdk;
import com.qihoo360.mobilesafe.opti.i.plugins.IUpdate;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanApplication;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用主类
 */
public class QihooApplication extends Application {

    public static final String TAG = "QihooApplication";
    /**
     * Gates exitApp: unless something sets this to true, exitApp, and so onLowMemory, shuts
     * nothing down.
     */
    public static boolean exitRequested = false;
    private static Application app;
    private static ExecutorService cpuExecutor = null;
    private static ExecutorService ioExecutor = null;
    /**
     * Created on the first bind and cleared on unbind, so binding again after an unbind builds a
     * new connection.
     */
    private ScanServiceConnection scanConnection;
    /** Download folders the media scan found (path -> 0). */
    private final Map<String, Integer> downloadDirs = new ConcurrentHashMap<String, Integer>();
    /** Installed apps by package name, loaded on first use. */
    private HashMap<String, AppInfo> componentMap;
    /** Folder name -> its hashed name, as FileIndexer matches app folders. */
    private final Map<String, String> stringMapG = new ConcurrentHashMap<String, String>();
    /** App trash paths found by the last scan. */
    private final Map<String, String> stringMapH = new ConcurrentHashMap<String, String>();
    private RecursiveFileObserver fileWatcher;
    /** The clean SDK's update function, made on the plug-in's first query (FunctionManagerImpl). */
    IUpdate clearSdkUpdater;

    /**
     * Works only after onCreate has set app; before that the static field is null.
     */
    public static Context getAppContext() {
        return app.getBaseContext();
    }

    /**
     * Synchronized on the class, so two first callers can't build two pools. The pool has three
     * threads per processor, so 12 on a 4-core device. After shutdownCpuPool, the next call builds
     * a new pool.
     */
    public static synchronized void runOnCpuPool(Runnable r) {
        if (cpuExecutor == null) {
            int cpuWorkers = Runtime.getRuntime().availableProcessors() * 3;
            cpuExecutor = Executors.newFixedThreadPool(cpuWorkers);
        }
        cpuExecutor.execute(r);
    }

    public static Application getInstance() {
        return app;
    }

    /**
     * Same lazy scheme as the CPU pool but fixed at two threads, so at most two I/O tasks run at
     * once and the rest wait in the queue.
     */
    public static synchronized void runOnIoPool(Runnable r) {
        if (ioExecutor == null) {
            int ioWorkers = 2;
            ioExecutor = Executors.newFixedThreadPool(ioWorkers);
        }
        ioExecutor.execute(r);
    }

    public static void exitApp() {
        if (exitRequested) {
            shutdownCpuPool();
            shutdownIoPool();
            // 停止文件重命名服务
            Intent fileRenamingIntent = new Intent(app.getBaseContext(), FileRenameService.class);
            app.getBaseContext().stopService(fileRenamingIntent);
            // This local name hides the static field; the cast is what reaches the instance method
            // unbindScanService.
            QihooApplication app = (QihooApplication) QihooApplication.app;
            // 解绑文件搜索服务
            app.unbindScanService();
            System.exit(0);
        }
    }

    private static synchronized void shutdownCpuPool() {
        if (cpuExecutor != null) {
            // shutdownNow interrupts running tasks and drops queued ones; setting the field to
            // null lets runOnCpuPool start fresh.
            cpuExecutor.shutdownNow();
            cpuExecutor = null;
        }
    }

    private static synchronized void shutdownIoPool() {
        if (ioExecutor != null) {
            ioExecutor.shutdownNow();
            ioExecutor = null;
        }
    }

    public final boolean bindScanService() {
        if (scanConnection == null) {
            scanConnection = new ScanServiceConnection(this);
        }
        Intent i = new Intent(this, ScanService.class);
        // BIND_AUTO_CREATE starts ScanService if it isn't running; the method returns false when
        // the bind could not be made.
        return bindService(i, scanConnection, Context.BIND_AUTO_CREATE);
    }

    public final Map<String, Integer> getDownloadDirs() {
        return downloadDirs;
    }

    /**
     * Loaded once under the instance lock, so concurrent first callers share one map, and every
     * later call returns that same map.
     */
    public final synchronized HashMap<String, AppInfo> getComponentMap() {
        if (componentMap == null) {
            componentMap = FileIndexer.loadInstalledApps(this);
        }
        return componentMap;
    }

    public final Map<String, String> getStringMapG() {
        return stringMapG;
    }

    public final Map<String, String> getStringMapH() {
        return stringMapH;
    }

    /**
     * Watches the storage root and its folders for changes once the scan has listed them; a
     * second call keeps the running watcher.
     */
    public final synchronized void startFileWatcher() {
        if (fileWatcher == null) {
            ArrayList<String> watched = new ArrayList<String>();
            watched.add(AppConstants.rootDirPath);
            fileWatcher = new RecursiveFileObserver(AppConstants.rootDirPath, watched);
            fileWatcher.startWatching();
        }
    }

    //解绑前台的搜索服务
    public final void unbindScanService() {
        try {
            if (scanConnection != null) {
                // unbindService throws when the connection isn't bound, so the call sits in the
                // try. The field is cleared only after a successful unbind.
                unbindService(scanConnection);
                scanConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // app must be set before anything calls getAppContext or getInstance.
        app = this;

        // 云盘SDK：它的请求读取应用实例，并带上清单 meta-data 中的接入标识
        YunpanApplication.setInstance(this);
        // A missing meta-data block makes this line throw, and the exception is only printed. A
        // missing key sets extraTag to null.
        try {
            SdkConfig.extraTag = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("yunpan_extra_tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a restart the logged-in user's session comes back from the SDK's store
        FileUtils2.isLoggedIn(this);
        // 清理SDK：插件首次载入时取得宿主提供的功能
        CleanSdk.setFunctionManager(new FunctionManagerImpl(this));

        // The flag is written after the nine order entries, so if the process dies partway the
        // defaults are written again on the next start. The values 0 to 8 put the recycle bin
        // last.
        if (!CommonPreferences.getInstance().getBoolean("inited_guide_config", false)) {
            CommonPreferences.getInstance().putString(String.valueOf(CategoryType.IMAGE), "0");//文件分类默认排序是图片为第一
            CommonPreferences.getInstance().putString(String.valueOf(CategoryType.VIDEO), "1");
            CommonPreferences.getInstance().putString(String.valueOf(CategoryType.AUDIO), "2");
            CommonPreferences.getInstance().putString(String.valueOf(CategoryType.DOCUMENT), "3");
            CommonPreferences.getInstance().putString(String.valueOf(OperationType.APK), "4");
            CommonPreferences.getInstance().putString(String.valueOf(CategoryType.ARCHIVE), "5");
            CommonPreferences.getInstance().putString(String.valueOf(OperationType.CLEAN), "6");
            CommonPreferences.getInstance().putString(String.valueOf(OperationType.DRAGONFLY), "7");
            CommonPreferences.getInstance().putString(String.valueOf(CategoryType.RECYCLE_BIN), "8");
            CommonPreferences.getInstance().putBoolean("inited_guide_config", true);
        }
    }

    /**
     * 设置低内存的时候的操作
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // State is saved first, whether or not exitApp then goes on to shut down.
        AppUtils.saveLastExitState();
        exitApp();
    }
}
