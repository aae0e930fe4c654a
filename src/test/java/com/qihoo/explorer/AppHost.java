package com.qihoo.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.net.BindException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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
}
