/*
 * Decides whether a running process may be killed. checkProcess runs six ProcessRule objects in a
 * fixed order (protected, user selection, super, internal, shared user, grey list) and returns the
 * result of the first that matches, or 0. shouldKill takes its own path through package flags, the
 * IME, system packages, queryStatus and the protected list. Both rely on init() having loaded the
 * system packages, home launchers and default IME. They also rely on store being assigned from
 * outside, since the constructor never sets it.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProcessFilter {
    /**
     * Each rule holds a back-reference to this filter and reads its package-level fields, so
     * loadPackages must fill those fields before any matching.
     */
    private final ProcessRule internalRule;
    private final ProcessRule greyListRule;
    private final ProcessRule selectionRule;
    private final ProcessRule protectedRule;
    private final ProcessRule superRule;
    private final ProcessRule sharedUserRule;

    final Context context;
    final PackageManager packageManager;
    /**
     * Never assigned in this class; getProcessSelection, queryStatus and most rules dereference
     * it, so it must be set before they run.
     */
    public BwListManager store;

    /**
     * Read by isProtected; a null array means nothing is protected.
     */
    public String[] protectedPackages;
    List<String> systemPackages;

    private final List<ProcessRule> rules;
    private final EmptyClearCallback launchCache;
    private static final String TAG = ProcessFilter.class.getSimpleName();
    private final String ownPackage ="com.qihoo360.mobilesafe.opti.powerctl";
    /**
     * Stays empty when no default home resolves, and hasHomePackage then reports false.
     */
    private String homePackage = "";
    private ArrayList<String> homePackages;
    String imePackage = "";
    String homeSharedUserId = "";
    private boolean homeIsPrivileged = false;
    private ArrayList<String> exemptList = null;

    ProcessFilter(Context context) {
        rules = new ArrayList<ProcessRule>();
        launchCache = new EmptyClearCallback();
        internalRule = new InternalRule(this);
        greyListRule = new GreyListRule(this);
        selectionRule = new UserSelectionRule(this);
        protectedRule = new ProtectedRule(this);
        superRule = new SuperRule(this);
        sharedUserRule = new SharedUserRule(this);
        this.context = context;
        packageManager = this.context.getPackageManager();
    }

    /**
     * 初始化所有规则
     */
    void init() {
        // The size check keeps a repeated init() from appending duplicates; the insertion order is
        // the match priority used by checkProcess.
        if (rules != null && rules.size() == 0) {
            rules.add(protectedRule);
            rules.add(selectionRule);
            rules.add(superRule);
            rules.add(internalRule);
            rules.add(sharedUserRule);
            rules.add(greyListRule);
        }
        if (launchCache != null) {
            launchCache.noOp();
        }
        // Runs on every init(), and it can be called alone to refresh the package data.
        loadPackages();
    }

    void loadPackages() {
        systemPackages = AppUtils.listSystemPackages(packageManager);
        homePackages = getHomeLaunchers();
        refreshHomeInfo();
    }

    private void refreshHomeInfo() {
        resolveHome();
        imePackage = AppUtils.getDefaultIme(context);
        List<String> mSimulators = AppUtils.listSystemPackages(packageManager);
        // The capacity of 2 is only an initial size; addAll grows the list to hold the system
        // packages too.
        exemptList = new ArrayList(2);
        exemptList.add(homePackage);
        exemptList.add(imePackage);
        exemptList.addAll(mSimulators);
    }

    /**
     * Falls back to empty values when the resolved activity has no package or belongs to "android"
     * or one excluded package. It also falls back when anything throws, including when
     * resolveActivity returns null.
     */
    private void resolveHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            final ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info.activityInfo == null || TextUtils.isEmpty(info.activityInfo.packageName)
                    || "android".equals(info.activityInfo.packageName)
                    || "com.lbe.security".equals(info.activityInfo.packageName)) {
                homePackage = "";
                homeSharedUserId = "";
                homeIsPrivileged = false;
            } else {
                homePackage = info.activityInfo.packageName;
                homeSharedUserId = AppUtils.getSharedUserId(homePackage, packageManager);
                homeIsPrivileged = (AppUtils.getAppType(homePackage, packageManager) == 6);
            }
        } catch (Exception e) {
            homePackage = "";
            homeSharedUserId = "";
            homeIsPrivileged = false;
        }
    }

    /***
     * 检测进程选择状态
     */
    int getProcessSelection(String packageName) {
        return store.getConfigValue("process", packageName);
    }

    /**
     * 判断进程是否需要被清理（所有规则都不匹配）
     */
    int checkProcess(String processName, int intent, ActivityManager.RunningAppProcessInfo info) {
        // reset() must run before matches() because rules keep their result between calls and some
        // only assign when it is 0. index counts the rules tried: a match on the fourth rule logs
        // 4, and no match logs 6.
        int result = 0;
        boolean matched = false;
        int index = 0;
        for (Iterator<ProcessRule> iterator = rules.iterator(); iterator.hasNext();) {
            ProcessRule processRule = iterator.next();
            processRule.reset();
            index++;
            if (processRule.matches(launchCache, processName, intent, info)) {
                result = processRule.getResult();
                matched = true;
                break;
            }
        }
        logResult(processName, result, index, matched);
        return result;
    }

    private void logResult(String processName, int status, int size, boolean matched) {
        // Logging happens only when this marker file exists on external storage; each line holds
        // process name, status and rule index.
        String str = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/360/cleandroid/log" + File.separator + "1.0.0.1010" + "lg#$%";
        File file = new File(str);
        if (file != null && file.exists()) {
            if (!TextUtils.isEmpty(processName))
                Log.i("PF", processName + "," + status + "," + size);
        }
    }

    /**
     * A stored "process" value of 1 is returned directly; any other value is replaced by
     * computeStatus.
     */
    int queryStatus(String pkgName, int launch) {
        int value = store.getConfigValue("process", pkgName);
        if (value != 1) {
            value = computeStatus(pkgName, launch);
        }
        return value;
    }

    /**
     * Home checks come first, mirroring InternalRule. This app and the hard-coded prefix get 2,
     * and any other package gets its "package" table value. If that is 0, a shared user id equal
     * to the home's gives 1, and any other id gives its "sharedUserId" table value. Lookup
     * failures leave 0.
     */
    private int computeStatus(String pkgName, int launch) {
        int value = 1;
        if (4 == launch) {
            if (isHomePackage(pkgName)) {
                return value;
            }
        } else if (hasHomePackage()) {
            if (isHome(pkgName)) {
                return value;
            }
        } else if (isHomePackage(pkgName)) {
            return 3;
        }

        if (!(context.getPackageName().equals(pkgName)) && !("com.qihoo360.mobilesafe".equals(pkgName)) && !pkgName.startsWith("com.qihoo360.mobilesafe")) {
            value = store.getConfigValue("package", pkgName);
        } else {
            value = 2;
        }
        if (value == 0) {
            String sharedUserId;
            try {
                PackageInfo packageInfo = ClearGlobals.getPackageInfo(packageManager, pkgName, 0);
                if (packageInfo != null) {
                    sharedUserId = packageInfo.sharedUserId;
                    if (!TextUtils.isEmpty(sharedUserId)) {
                        if (sharedUserId.equals(homeSharedUserId)) {
                            value = 1;
                        } else {
                            value = store.getConfigValue("sharedUserId", sharedUserId);
                        }
                    }
                }
            } catch (Exception e) {
                // DO nothing
            }
        }
        return value;
    }

    boolean shouldKill(String processName, int launch) {
        // Launch 7 selects one set of package flags and every other value selects the other; a
        // flag of 0 for this process keeps it alive.
        boolean groupFlag = launch != 7;
        Map<String, Integer> groupFlagMap = store.scanPackageFlags(groupFlag);

        // 对于共享UserId与桌面相同的程序，不杀
        PackageInfo packageInfo;
        String sharedUserId;
        try {
            packageInfo = ClearGlobals.getPackageInfo(packageManager, processName, 0);
            // If getPackageInfo throws or yields null, the exception is caught, the shared-user
            // check is skipped and the remaining checks still run.
            if (!TextUtils.isEmpty(packageInfo.sharedUserId)) {
                sharedUserId = packageInfo.sharedUserId;
                if (sharedUserId.equals(homeSharedUserId)) {
                    return false;
                }
            }
        } catch (Exception e) {
        }

        if (groupFlagMap != null && groupFlagMap.get(processName) != null
                && (groupFlagMap.get(processName)).intValue() == 0) {
            return false;
        }

        if (imePackage.equals(processName)) {
            return false;
        }
        if (systemPackages.contains(processName)) {
            return false;
        }

        // Any nonzero status keeps the process alive, so true needs status 0 and absence from the
        // protected list.
        int status = queryStatus(processName, launch);
        if (status != 0) {
            return false;
        }
        boolean isProtect = isProtected(processName);
        if (isProtect) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否在保护列表中
     */
    boolean isProtected(String pkgName) {
        return containsPackage(pkgName, protectedPackages);
    }

    /**
     * Exact, case-sensitive comparison; a null array returns false.
     */
    private final boolean containsPackage(String value, String[] values) {
        boolean result = false;
        if (values != null) {
            for (String candidate : values) {
                if (value.equals(candidate))
                    return true;
            }
            return result;
        }
        return result;
    }

    /**
     * Returns false until loadPackages has filled the launcher list.
     */
    final boolean isHomePackage(String pkgName) {
        return homePackages != null && homePackages.contains(pkgName);
    }

    final boolean hasHomePackage() {
        return homePackage != null && homePackage.length() != 0;

    }

    final boolean isHome(String pkgName) {
        return homePackage.equals(pkgName);
    }

    /**
     * The default launcher is inserted at index 0 and the others are appended. One excluded
     * package is skipped. A failed query gives an empty list, and entries whose activity or
     * application info is missing are skipped through the catch.
     */
    private final ArrayList<String> getHomeLaunchers() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> query;
        try {
            query = ClearGlobals.queryIntentActivities(packageManager, intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            query = new ArrayList<ResolveInfo>(1);
        }
        ArrayList<String> packageList = new ArrayList<String>();
        if (query != null && query.size() > 0) {
            for (ResolveInfo info : query) {
                try {
                    String resolveInfo = info.activityInfo.applicationInfo.packageName;
                    if ("com.lbe.security".equals(resolveInfo)) {
                        continue;
                    }
                    if (info.isDefault) {
                        packageList.add(0, resolveInfo);
                    } else {
                        packageList.add(resolveInfo);
                    }
                } catch (Exception e) {
                }
            }
            return packageList;
        }
        return packageList;
    }

    /**
     * Reads from BwListManager.getInstance(context) rather than the store field; the rules treat a
     * null result as no selection.
     */
    final Integer getUserSelection(String useId) {
        BwListManager validInstance = BwListManager.getInstance(context);
        return validInstance.getFlag(useId);
    }

    /**
     * Parses the first line of /proc/<pid>/oom_adj. It returns null when the file is missing,
     * empty (readLine gives null) or not an integer. The stream is closed in finally either way.
     */
    public static Integer readOomAdj(int pid) {
        Integer result = null;
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(new FileInputStream(new File(
                    "/proc/" + Integer.valueOf(pid) + "/oom_adj")));
            String str = stream.readLine().trim();
            result = Integer.valueOf(str);
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
