package com.qihoo.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.task.TaskManager;

import stubs.StubServer;

/** Test helper: the host's part of starting the app as a phone's launcher does. */
public final class AppHost {
    private AppHost() {
    }

    /** Mounts the emulated external storage and gives it a size (8 GB, half free). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 1048576, 1048576);
    }

    /** Starts HomeActivity with the given intent and returns the intent it hands on. */
    public static Intent launch(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The launcher icon's start: HomeActivity, then the MainActivity it starts. */
    public static MainActivity start() {
        mountStorage();
        Intent next = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }

    /**
     * Starts the stub server on port 80 with its data in root; while another test run of this
     * machine holds the port, it waits (a minute at most).
     */
    public static StubServer startStub(File root) throws Exception {
        for (int i = 0;; i++) {
            try {
                StubServer server = new StubServer(root, 80);
                server.start();
                return server;
            } catch (BindException e) {
                if (i > 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * The card as the app sees it: AppConstants.ROOT_PATH is fixed at its first use in a JVM,
     * while the host gives each test a fresh emulated storage; mounts it with a size.
     */
    public static File card() {
        mountStorage();
        File root = new File(AppConstants.ROOT_PATH);
        root.mkdirs();
        ShadowStatFs.registerStats(root, 2097152, 1048576, 1048576);
        return root;
    }

    /** Taps the category grid's slot of the given type and returns the intent it starts. */
    public static Intent tapSlot(MainActivity main, CategoryType type) {
        GridView grid = main.categoryFragment.categoryGridView;
        for (int i = 0; i < CategoryGuideAdapter.getFunctions().size(); i++) {
            if (CategoryGuideAdapter.getFunctions().get(i) != null
                    && CategoryGuideAdapter.getFunctions().get(i).getFunctionName() == type) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no slot " + type);
    }

    /** Runs the main looper while the app's background threads work, until done holds (20 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * The card emptied of what earlier tests left: AppConstants keeps the card of the JVM's first
     * test, whose temporary folder Robolectric deletes in the background; that is let finish first.
     */
    public static File freshCard() throws InterruptedException {
        mountStorage();
        File root = new File(AppConstants.ROOT_PATH);
        File earlier = root.getParentFile();
        if (!earlier.equals(Environment.getExternalStorageDirectory().getParentFile())) {
            for (int i = 0; i < 100 && earlier.exists(); i++) {
                Thread.sleep(50);
            }
        }
        deleteTree(root);
        return card();
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** A task manager of its own for each test: the manager keeps its listeners by name. */
    public static void freshTaskManager() throws Exception {
        java.lang.reflect.Field manager = TaskManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }
}
