/*
 * Runs the process cleaner through IProcessCleaner, with processes faked on the Robolectric
 * ActivityManager shadow and a home activity on the PackageManager shadow. Each test first nulls
 * BwListManager's static instance by reflection, so the user list is loaded afresh, then
 * constructs ProcessClearManager and calls init before scan or clear. Callbacks append to an event
 * list that is read right after each call returns, so scan and clear must report before returning.
 * The tests cover keeping a user-listed package, ending a real child process by pid, and not
 * keeping a HOME handler as a launcher.
 */
package com.qihoo360.mobilesafe.opti.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackClear;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackScan;
import com.qihoo360.mobilesafe.opti.i.processclear.IProcessCleaner;
import com.qihoo360.mobilesafe.opti.i.whitelist.UserBWRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process cleaner behind the authorization check: created directly, as CleanConfig hands it
 * to the host. The processes get pids of real processes (this JVM, init), so their memory can be
 * read from /proc.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanProcessTest {

    /**
     * Builds a process entry whose package list holds only its own name, at cached importance. The
     * pid is cast because RunningAppProcessInfo takes an int while ProcessHandle returns a long.
     */
    private static RunningAppProcessInfo process(String name, long pid) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, (int) pid, new String[] { name });
        info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        return info;
    }

    /** A new engine process: BwListManager is a process-wide single instance. */
    private static void newEngineProcess() throws Exception {
        // Nulls the private static field named instance, so the next use of BwListManager builds a
        // new one and rereads the saved lists. All tests share one JVM and would otherwise share
        // the first one's list.
        Field instance = BwListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Scans with the argument 2 and keys found packages by name, so a package reported twice keeps
     * only its last info. Only start and finish are logged, in call order.
     */
    private static Map<String, AppPackageInfo> scan(IProcessCleaner cleaner, final List<String> events) {
        final Map<String, AppPackageInfo> found = new HashMap<String, AppPackageInfo>();
        cleaner.scan(2, new ICallbackScan() {
            public void onStart() { events.add("start"); }
            public void onProgress(int progress, int count, String currPackage) { }
            public void onFoundItem(AppPackageInfo pkg) { found.put(pkg.packageName, pkg); }
            public void onFinished(int resultCode) { events.add("finished " + resultCode); }
        });
        return found;
    }

    @Test
    public void scanListsARunningAppAndClearByPackageEndsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        newEngineProcess();
        // The user keeps com.example.keep (flag 0) on the process list.
        UserBWRecord keep = new UserBWRecord();
        keep.packageName = "com.example.keep";
        keep.flag = 0;
        UserBWListAdapter userList = new UserBWListAdapter(context);
        userList.addRecord(keep);
        // Saved before the cleaner is created, so the list it loads already holds the entry.
        userList.save();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Notes carries this JVM's pid, yet ending it does not stop the test: the shadow
        // ActivityManager only records the package it is asked to end.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.notes", ProcessHandle.current().pid()),
                process("com.example.keep", 1)));

        IProcessCleaner cleaner = new ProcessClearManager(context);
        cleaner.init(context, false);
        final List<String> events = new ArrayList<String>();
        Map<String, AppPackageInfo> found = scan(cleaner, events);
        // Both callbacks ran before scan returned: start, then finished with code 0.
        assertEquals(Arrays.asList("start", "finished 0"), events);
        AppPackageInfo notes = found.get("com.example.notes");
        // A usedMemory above zero shows memory was read for the live pid; notes is preselected
        // with clear type 1, while the user-listed keep is not.
        assertTrue(notes.usedMemory > 0);
        assertTrue(notes.shouldSelect());
        assertEquals(1, notes.getClearType());
        assertFalse(found.get("com.example.keep").shouldSelect());

        // The host clears the selected packages by name.
        events.clear();
        // Only preselected names are passed, so keep is left out and the clear makes one step,
        // 1/1.
        List<String> selected = new ArrayList<String>();
        for (AppPackageInfo pkg : found.values()) {
            if (pkg.shouldSelect()) {
                selected.add(pkg.packageName);
            }
        }
        cleaner.clearByPkg(selected, 2, new ICallbackClear() {
            public void onStart() { events.add("start"); }
            public void onProgress(int progress, int count, String currPackage, int clearType) {
                events.add(progress + "/" + count + " " + currPackage);
            }
            public void onFinished(int resultCode) { events.add("finished " + resultCode); }
        });
        assertEquals(Arrays.asList("start", "1/1 com.example.notes", "finished 0"), events);
        // Notes is the package the shadow recorded as asked to end in the background.
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
        cleaner.destroy();
    }

    @Test
    public void clearByPidEndsTheProcessAndReports() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        newEngineProcess();
        // A real child process gives clearByPid something to end; sleep alone would last 60
        // seconds.
        Process sleeper = new ProcessBuilder("sleep", "60").start();
        IProcessCleaner cleaner = new ProcessClearManager(context);
        cleaner.init(context, false);
        final List<String> events = new ArrayList<String>();
        // The pid goes in as a string, and the progress event names it in place of a package.
        String pid = String.valueOf(sleeper.pid());
        cleaner.clearByPid(Arrays.asList(pid), 2, new ICallbackClear() {
            public void onStart() { events.add("start"); }
            public void onProgress(int progress, int count, String currPackage, int clearType) {
                events.add(progress + "/" + count + " " + currPackage);
            }
            public void onFinished(int resultCode) { events.add("finished " + resultCode); }
        });
        // waitFor returns true only if the child exited within 10 seconds, which shows the clear
        // ended it.
        assertTrue(sleeper.waitFor(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("start", "1/1 " + pid, "finished 0"), events);
    }

    /**
     * LBE's home-key guard answers the HOME intent, but it is no launcher (the filter skips it when
     * it resolves the default home): its process is not kept as a launcher's.
     */
    @Test
    public void homeGuardIsNotKeptAsALauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        newEngineProcess();
        // A home activity for the guard package, registered for MAIN plus HOME, so it answers a
        // home query.
        ResolveInfo guard = new ResolveInfo();
        guard.activityInfo = new ActivityInfo();
        guard.activityInfo.packageName = "com.lbe.security";
        guard.activityInfo.name = "com.lbe.security.HomeGuard";
        guard.activityInfo.applicationInfo = new ApplicationInfo();
        guard.activityInfo.applicationInfo.packageName = "com.lbe.security";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), guard);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(process("com.lbe.security", ProcessHandle.current().pid())));

        IProcessCleaner cleaner = new ProcessClearManager(context);
        cleaner.init(context, false);
        AppPackageInfo lbe = scan(cleaner, new ArrayList<String>()).get("com.lbe.security");
        // Flag 0 and preselected: the cleaner did not treat the guard as the launcher, whose
        // process would be kept.
        assertEquals(0, lbe.flag);
        assertTrue(lbe.shouldSelect());
    }
}
