/*
 * Drives the app's update flow end to end under Robolectric against a local stub server. Each test
 * writes a release descriptor and package into the stub's update folder, then starts a check from
 * the side menu or at app start. It then polls the main looper for the dialog, started service,
 * activity or notification that should follow. All tests share the server and its temp root. The
 * per-test reset and unpublish steps clear the update manager singleton, the helper's flags and
 * the descriptor, so each test sees only what it publishes.
 */
package com.qihoo.explorer.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qihoo.appupdate.DownloadService;
import com.qihoo.appupdate.UpdateManager;
import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** The update check and download from the side menu, against the stub's published release. */
@RunWith(RobolectricTestRunner.class)
public class ServicesUpdateTest {
    /** A real package of this app with versionCode 2 (aapt-built manifest only). */
    private static final byte[] APK_V2 = Base64.getDecoder().decode("UEsDBBQAAgAIAAAAIQD0BrlBnAEAAOQDAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWTzTIDQRSFT2eEQRDKwv8DWCQoCyzZW1BlYRdJSIr8mISytLK2tvAMnsHaI1h6Dnzd6ZExoYrpnPSdc8+9fW93T6BQb4FktKSbjDSj/lNJ2AtgExyDe/AInkBopBxYAQfgDjyAZ/ACXsEbeAfjulZVkTqqq6Wm9vivwAx69lVSw3mmVYZpqI3nAuaQiHMdfVNL839Qxas1v3Jn0ZZ0gn3B2wh2E0WEru56X1VNXUZbOyoyOqxSQ91A2VEhpS/4GorwbVYv4qmiKw7klVutDV9GV9KZq2YOxtbT1SnKiEy7unL9VH7p5D8x/R0NXf1N+FNXX1f21Hu1F3QJX8NuYVd14/K3XCcRukAb8GtYw1pnLnhIGTzb7iRt9zaqTk5bWXxG4Q/5pFsTcvOkxYwxSyDKGtMBRvaXp0ObW/rgybp1eYd/SvD2GceeZYz4/R32s/WFUj7jOa6hJlw1CibifAndsuf4JDTpdZN9v3Key3lulHmqx7lYy42lYm29W8xDiXrzvl6TqHfI3fdenJ0D3386Luazqf5Nio/36xNQSwECFwMUAAIACAAAACEA9Aa5QZwBAADkAwAAEwAAAAAAAAAAACAAtoEAAAAAQW5kcm9pZE1hbmlmZXN0LnhtbFBLBQYAAAAAAQABAEEAAADNAQAAAAA=");

    /**
     * Started once for the whole class and shared by every test in it.
     */
    private static StubServer server;
    private static File root;

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub serves from this directory, and publish writes under its update subfolder.
        root = Files.createTempDirectory("stub").toFile();
        server = AppHost.startStub(root);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        // Clearing the singleton by reflection makes the next check build a new manager instead of
        // reusing the one an earlier test left behind.
        ReflectionHelpers.setStaticField(UpdateManager.class, "sInstance", null);
        // Together with the next call, this returns the helper to idle so that a check an earlier
        // test left marked as running cannot hold up this test's check.
        UpdateHelper.sUpdating = false;
        UpdateHelper.onDownloadFinished();
    }

    @After
    public void unpublish() {
        // Only the descriptor is removed and the package files stay; a test reaches a package only
        // through the descriptor it publishes.
        new File(root, "update/release.properties").delete();
    }

    /**
     * Always writes the same package bytes under a versioned name, plus a descriptor pointing at
     * it. For example, verCode 2 with md5 null gives "verCode=2", "verName=2.0",
     * "description=fixes", "apk=explorer-2.apk", and no md5 line; the md5 key is written only when
     * a value is given.
     */
    private static void publish(int verCode, String md5) throws Exception {
        File dir = new File(root, "update");
        dir.mkdirs();
        Files.write(new File(dir, "explorer-" + verCode + ".apk").toPath(), APK_V2);
        String props = "verCode=" + verCode + "\nverName=" + verCode + ".0\ndescription=fixes\napk=explorer-" + verCode
                + ".apk\n" + (md5 == null ? "" : "md5=" + md5 + "\n");
        Files.write(new File(dir, "release.properties").toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds. Each round first runs the
     * pending main-looper tasks so posted results can show a dialog. Only the latest dialog is
     * examined, so an older dialog of the right type still on screen does not count.
     */
    private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Opens the side menu's update check. */
    private static void checkFromMenu() {
        // Starts the host screen and clicks the menu's update entry; the check begins from that
        // click.
        AppHost.start().findViewById(R.id.sliding_menu_update_layout).performClick();
    }

    /** "Update now": the manager hands the download to the service it bound; the host runs that start. */
    private static void confirmAndRunDownload(Dialog updateDialog) {
        updateDialog.findViewById(R.id.dialog_ok_btn).performClick();
        // Running the looper lets the click's work post its service start before the
        // started-service queue is read.
        ShadowLooper.idleMainLooper();
        // Started-service intents are consumed in order, and any that do not carry the download
        // action are skipped.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (start != null && !DownloadService.ACTION_DOWNLOAD.equals(start.getAction())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("no download started", start);
        // Robolectric does not run a started service by itself, so the test takes the service
        // instance the manager holds and calls onStartCommand directly with the found intent.
        DownloadService service = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(UpdateManager.class, "sInstance"),
                "downloadService");
        service.onStartCommand(start, 0, 1);
    }

    /**
     * Polls the same way as awaitDialog for an ACTION_VIEW activity start, which is how the
     * install is asked for. Each round consumes one started-activity intent, so other starts are
     * discarded. After about ten seconds it returns null and lets the caller's assertion fail.
     */
    private static Intent awaitInstall() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (it != null && Intent.ACTION_VIEW.equals(it.getAction())) {
                return it;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void newerVersionOnTheStubIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        publish(2, null);
        checkFromMenu();
        Dialog offer = awaitDialog(com.qihoo.explorer.view.ConfirmDialog.class);
        // The offer's text must carry the description from the descriptor.
        assertTrue(((TextView) offer.findViewById(R.id.dialog_tip)).getText().toString().contains("fixes"));

        confirmAndRunDownload(offer);
        Intent install = awaitInstall();
        assertNotNull(install);
        // The install request must name the package MIME type and point at a file whose bytes
        // equal the served package, which shows the download was written whole.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(APK_V2, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionOnTheStubSaysNoUpdate() throws Exception {
        // Version 1 must produce the no-updates message instead of an offer.
        publish(1, null);
        checkFromMenu();
        Dialog d = awaitDialog(com.qihoo.explorer.view.MessageDialog.class);
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.update_msg_no_updates),
                ((TextView) d.findViewById(R.id.dialog_tip)).getText().toString());
    }

    @Test
    public void wrongMd5FailsTheDownloadWithoutInstalling() throws Exception {
        // The md5 line is present but is expected not to match the served bytes, so the download
        // must end in the error notification rather than an install.
        publish(2, "0123456789abcdef0123456789abcdef");
        checkFromMenu();
        confirmAndRunDownload(awaitDialog(com.qihoo.explorer.view.ConfirmDialog.class));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to about ten seconds for the error notification. The loop does not idle the
        // main looper, so it only waits for work done on other threads.
        for (int i = 0; i < 200 && shadowOf(nm).getNotification(UpdatePreferences.ID_ERROR) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(shadowOf(nm).getNotification(UpdatePreferences.ID_ERROR));
        // A single looper pass is enough to show that no install was asked for; the ten-second
        // awaitInstall would only slow this failing path.
        assertNull(awaitInstallQuickly());
    }

    /**
     * Non-waiting check: runs the looper once and accepts the next started activity only if it is
     * a view request.
     */
    private static Intent awaitInstallQuickly() {
        ShadowLooper.idleMainLooper();
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return it != null && Intent.ACTION_VIEW.equals(it.getAction()) ? it : null;
    }

    @Test
    public void unreadableAnswerOffersRetry() throws Exception {
        // Version 0 is expected to count as an unreadable answer, which must end in a retry offer
        // rather than an update offer.
        publish(0, null);
        checkFromMenu();
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            // The retry state appears as a platform ProgressDialog, not one of the app's dialog
            // types, and its positive button must read the retry string.
            if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_retry),
                        ((android.app.ProgressDialog) d).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no retry dialog");
    }

    @Test
    public void startChecksOnceADayAndOffersTheNewerVersion() throws Exception {
        publish(2, null);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing this preference file removes any record of an earlier check, so the start-up
        // check runs this time.
        app.getSharedPreferences("upgrade_config", 0).edit().clear().commit();
        AppHost.start();
        // Advances the looper clock by one second so a delayed check posted at start can run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Dialog offer = awaitDialog(com.qihoo.explorer.view.ConfirmDialog.class);
        // Cancelling dismisses the first offer, so any second offer would have to show up as a new
        // showing dialog.
        offer.findViewById(R.id.dialog_cancel_btn).performClick();

        // Clears the busy flag the first check left set, so that only the once-a-day rule can stop
        // the second check.
        UpdateHelper.sUpdating = false;
        AppHost.start();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The real-time sleep gives background work time to finish before the last looper pass.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // Passes unless a new ConfirmDialog, different from the dismissed offer, is showing.
        assertFalse(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof com.qihoo.explorer.view.ConfirmDialog);
    }
}
