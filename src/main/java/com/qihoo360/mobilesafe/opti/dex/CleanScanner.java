/*
 * Runs one cleanup scan. runScan resets state, then runPipeline drives a cache-size scan, an app
 * scan and, unless type is 12, a residual scan, each with its own listener. The listeners write
 * progress shares that notifyStatus sums against maxProgress. They also pass results to
 * dispatchResult, which resolves each clear type under a lock before forwarding. isCancelled is
 * checked between stages.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class CleanScanner extends BaseScanner {
    /**
     * Package-visible so the listener classes can write their shares directly: cloud up to 200,
     * local and residual up to 400 each, summing to maxProgress.
     */
    int cloudProgress, localProgress, residualProgress;
    private final int maxProgress = 1000;
    private final Object lock = new Object();
    private ScanCache callback = null;
    private PathUtils residualScanner;
    private ApkCache cleanStrategy;
    private List<String> pendingPaths;
    private List<MediaVolume> entries;
    private AppScanner appScanner;
    private final ScanEnvironment packageFilter = ScanEnvironment.getInstance();

    public CleanScanner(Context context) {
        super(context);
        tag = CleanScanner.class.getSimpleName();
        ScanEnvironment.getInstance().init(this.context);
    }

    /**
     * Call this before runScan, because runPipeline hands the callback to the app and residual
     * scanners when it builds them.
     */
    public void setCallback(ScanCache scanCallback) {
        this.callback = scanCallback;
    }

    public void runScan() {
        FileLogger.initLogFile();
        FileLogger.log(tag, "t_s start");
        CloudLogCleaner.enabled = CloudLogCleaner.shouldScanCloudLog(context);
        if (CloudLogCleaner.enabled) {
            CloudLogCleaner.deleteScanState(context);
        }
        reset();
        resetState();
        runPipeline();

        int execResult = isCancelled() ? 0 : 1;
        onFinish(execResult);
        // Runs only after the pipeline and onFinish, since dispatchResult resolves every result
        // through cleanStrategy.
        releaseResources();
        new SpeedFileManager(context).refreshSpeedFiles();

        FileLogger.log(tag, "t_s end");
    }

    private void runPipeline() {
        long t_s = System.currentTimeMillis();
        CacheSizeScanner cacheScanner = new CacheSizeScanner(context);
        cacheScanner.configure(type, types, cloudListener);
        cacheScanner.setPackageNames(pendingPaths);
        cacheScanner.scan();
        packageFilter.cached = null;
        ArrayList<String> packages = packageFilter.getPackages();
        entries = ScanEntryLoader.load(context);

        if (callback != null) {
            callback.isLoaded();
        }

        // dex
        appScanner = new AppScanner(context);
        appScanner.setCallback(callback);
        appScanner.configure(type, types, localListener);
        appScanner.setInputs(this.entries, packages, pendingPaths);
        appScanner.prepare();

        // residual
        residualScanner = null;
        // A type of 12 skips the residual stage, which leaves residualScanner null; start and
        // cancel both check for that.
        if (12 != this.type) {
            residualScanner = new PathUtils(context);
            residualScanner.setCallback(callback);
            residualScanner.configure(type, types, residualListener);
            // Takes the app scanner's results and scanState, so appScanner must already be
            // prepared; the app scanner is then given this residual scanner.
            residualScanner.setInputs(this.entries, packages, appScanner.getResults(), appScanner.scanState);
            residualScanner.prepare();
            appScanner.setResidualScanner(residualScanner);
        }

        // A cancel during the app scan also skips the residual scan and the wait.
        if (!isCancelled()) {
            appScanner.start();
            if (!isCancelled()) {
                if (residualScanner != null) {
                    residualScanner.start();
                }
                // The 40 s limit counts from t_s, the start of the pipeline. If everything before
                // this loop took 30 s, the loop waits at most 10 s more for the cache-size scan.
                long timeout = 40000L;
                while (!cacheScanner.finished && ((System.currentTimeMillis() - t_s) < timeout)) {
                    SystemClock.sleep(100L);
                }
            }
        }
    }

    private final ScanResultListener cloudListener = new CloudProgressListener(this);
    private final ScanResultListener localListener = new LocalProgressListener(this);
    private final ScanResultListener residualListener = new ResidualProgressListener(this);

    void notifyStatus(String string) {
        int progress = cloudProgress + localProgress + residualProgress;
        notifyPathFound(progress, maxProgress, string);
    }


    /**
     * Single results and each sub-result of a composite get a clear type and an update before
     * reaching resultListener. cleanStrategy is set by resetState before the pipeline starts.
     */
    void dispatchResult(ScanResult2 result) {
        synchronized (lock) {
            if (result.subResults != null && result.subResults.size() > 0) {
                ArrayList<ScanResult2> multiUnits = new ArrayList<ScanResult2>(result.subResults);
                int completed = 0;
                for (ScanResult2 sub : multiUnits) {
                    sub.clearType = cleanStrategy.resolve(sub);
                    sub.update();
                    // A composite is completed only when every sub-result is; with three subs of
                    // which two completed, it stays false.
                    if (sub.completed) {
                        completed++;
                    }
                }
                // All sub events is completed.
                result.completed = (completed == multiUnits.size());
            } else {
                result.clearType = cleanStrategy.resolve(result);
                result.update();
            }
            resultListener.onResult(result);
        }
    }

    @Override
    public void cancel() {
        // Either sub-scanner is null if cancel comes before runPipeline builds it. Both are
        // stopped before the base cancel runs.
        if (appScanner != null) {
            appScanner.cancel();
        }
        if (residualScanner != null) {
            residualScanner.cancel();
        }
        super.cancel();
    }

    private void resetState() {
        cloudProgress = 0;
        localProgress = 0;
        residualProgress = 0;
        this.cleanStrategy = ApkCache.getInstance(context);
        if (this.cleanStrategy != null) {
            this.cleanStrategy.refresh();
        }

        pendingPaths = ApkInfoUtils.getPackageNames(context);
    }

    /**
     * A null filter matches every code; 32 also matches 322.
     */
    public static boolean containsCode(int[] roamTypes, int code) {
        if (roamTypes != null) {
            for (int roamType : roamTypes) {
                // Filter {32} accepts 322, but {322} does not accept 32; an empty array accepts
                // nothing.
                if (roamType == code || (32 == roamType
                    && 322 == code)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * pendingPaths is set to null here, and resetState reloads it on the next run.
     */
    private void releaseResources()
    {
        try {
            if(null!=cleanStrategy){
                cleanStrategy.close();
            }
            if(null!=pendingPaths){
                pendingPaths.clear();
                pendingPaths = null;
            }
        }catch(Exception e){

        }
    }
}
