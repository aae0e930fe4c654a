/*
 * Drives the extra-tools screen and the transfer-app launcher end to end against a local stub
 * server whose temp root holds an apps folder with two APKs and their property files. Each test
 * starts MainActivity through AppHost, picks a menu item and follows the intent it starts.
 * Background results are awaited by loops that idle the Robolectric main looper and sleep 50 ms,
 * giving up after 200 rounds, about ten seconds. The server and its files are shared by every test
 * through static fields, so a file a test adds is deleted again. A connected wifi network is
 * reported before each test.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Extra tools (menu "more") and the transfer-app launcher (menu "trans") against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ServicesExToolsTest {
    /**
     * Started once before the class and stopped after it, shared by every test.
     */
    private static StubServer server;
    /**
     * Root the stub serves from; a test that adds files under it removes them so the other tests
     * see the same content whatever the run order.
     */
    private static File root;
    /**
     * Exact bytes of notes.apk, kept to compare with the file the install intent points at.
     */
    private static byte[] notes;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("stub").toFile();
        File apps = new File(root, "apps");
        apps.mkdirs();
        // 200 KiB of random bytes from a fixed seed: the same content every run, yet unlikely to
        // match a wrong file by chance.
        notes = new byte[200 * 1024];
        new Random(3).nextBytes(notes);
        Files.write(new File(apps, "notes.apk").toPath(), notes);
        // Each APK has a properties file beside it giving the name, package and description that
        // the list rows show; the test expects Notes first, then Player.
        Files.write(new File(apps, "notes.properties").toPath(),
                "appname=Notes\npackagename=com.example.notes\ndescription=takes notes\n".getBytes(StandardCharsets.UTF_8));
        // The second app only needs to exist and be counted, so zero bytes are enough.
        Files.write(new File(apps, "player.apk").toPath(), new byte[150 * 1024]);
        Files.write(new File(apps, "player.properties").toPath(),
                "appname=Player\npackagename=com.example.player\ndescription=plays\n".getBytes(StandardCharsets.UTF_8));
        server = AppHost.startStub(root);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void onWifi() {
        // The connectivity service reports an active, connected wifi network, so the screens see a
        // network to download over.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Selects the "more" tools item and wraps the activity it started in a controller without
     * running any lifecycle, so a caller can change fields between create and start.
     */
    private static ActivityController<ExToolsActivity> openFromMenu() {
        MainActivity main = AppHost.start();
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_tools_more, 0, 0, ""));
        return Robolectric.buildActivity(ExToolsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Polls until the view turns visible, then asserts it, so a timeout fails with the last
     * visibility seen rather than silently.
     */
    private static void await(ExToolsActivity a, int viewId) throws InterruptedException {
        for (int i = 0; i < 200 && a.findViewById(viewId).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, a.findViewById(viewId).getVisibility());
    }

    @Test
    public void listsTheStubsAppsAndInstallsTheDownloadedOne() throws Exception {
        ExToolsActivity tools = openFromMenu().setup().get();
        // The list view shows once the app list has loaded, with one adapter row per APK on the
        // stub, two here.
        await(tools, R.id.listView);
        ListView list = (ListView) tools.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // populateItems lays the rows out so getChildAt returns real row views.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("takes notes", ((TextView) row.findViewById(R.id.info)).getText().toString());
        assertEquals("Player", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // The row's button downloads that APK; the loop below polls because the install intent
        // only appears after the download completes.
        row.findViewById(R.id.button).performClick();
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            ShadowLooper.idleMainLooper();
            install = shadowOf(tools).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file behind the intent must hold exactly the served bytes, proving the first row's
        // APK was fully downloaded.
        assertArrayEquals(notes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aFailedListFetchShowsTheRetryViewAndRetryLoadsTheList() throws Exception {
        // Only created, not started, so appListUrl can be pointed elsewhere before the later
        // lifecycle steps run.
        ActivityController<ExToolsActivity> c = openFromMenu().create();
        String url = c.get().appListUrl;
        // Port 1 on loopback, where the fetch is expected to fail, so the network error layout
        // appears.
        c.get().appListUrl = "http://127.0.0.1:1/apps_list.html";
        ExToolsActivity tools = c.start().resume().visible().get();
        await(tools, R.id.netLayout);

        // Restoring the stub URL before the retry click lets the retry load both apps.
        c.get().appListUrl = url;
        tools.findViewById(R.id.btnRetry).performClick();
        await(tools, R.id.listView);
        assertEquals(2, ((ListView) tools.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void transferAppIsDownloadedCheckedAndInstalledWhenMissing() throws Exception {
        byte[] apk = new byte[4096];
        new Random(5).nextBytes(apk);
        // The transfer app is published by placing feichuan/feichuan.apk under the stub root; 4096
        // seeded random bytes make its content checkable.
        new File(root, "feichuan").mkdirs();
        Files.write(new File(root, "feichuan/feichuan.apk").toPath(), apk);
        MainActivity main = AppHost.start();
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_tools_trans, 0, 0, ""));
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            ShadowLooper.idleMainLooper();
            install = shadowOf(main).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Deleted so the test that needs the package absent passes whatever the order.
        new File(root, "feichuan/feichuan.apk").delete();
    }

    @Test
    public void transferAppWithoutAPublishedPackageOffersRetry() throws Exception {
        // No feichuan.apk is on the stub here, so the download fails and the test waits for the
        // retry toast.
        MainActivity main = AppHost.start();
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_tools_trans, 0, 0, ""));
        String expected = main.getString(R.string.download_fail_can_retry);
        for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
