/*
 * Checks that an uncaught exception on a background thread is written to a crash log whose name is
 * saved in preferences, and that the next start of MainActivity offers that log through the
 * feedback screen. Feedback is also sent from the menu and read back from the stub server, which
 * stores the form fields as text and the attached log as a zip under feedback in its root.
 * Preference singletons are cleared before each test. Waiting idles the main looper and sleeps 50
 * ms, for up to 200 rounds.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.CommonConfigPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Crash capture and the feedback that carries its log to the stub's feedback host. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFeedbackTest {
    /**
     * One server for the class, started before and stopped after all tests.
     */
    private static StubServer server;
    /**
     * Stub root; the feedback checks read the stored submissions from it.
     */
    private static File root;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("stub").toFile();
        server = AppHost.startStub(root);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshPrefs() {
        // Nulling the cached singletons makes the next getInstance build them anew, so values held
        // in memory by an earlier test are not reused.
        CommonPreferences.instance = null;
        CommonConfigPrefs.instance = null;
    }

    /** The app's crash handler runs for an uncaught exception; the host keeps the JVM alive. */
    private static void crashInTheBackground() throws Exception {
        SecurityManager before = System.getSecurityManager();
        // This security manager refuses any System.exit the crash handler makes, so the handler
        // can finish without ending the test JVM; every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("process end held by the test host");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Thrown straight away and left uncaught, so the default uncaught handler runs
                    // on this thread.
                    throw new IllegalStateException("boom in the background");
                }
            });
            t.start();
            // join waits up to 20 seconds, as the handler runs on the dying thread before it ends.
            t.join(20000);
        } finally {
            // Restored in finally so later tests run without the exit guard even if the wait
            // fails.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void aCrashIsLoggedAndItsLogOfferedForFeedbackAtTheNextStart() throws Exception {
        // Mounted before the crash so the handler has storage to write its log to.
        AppHost.mountStorage();
        crashInTheBackground();
        // Only the log's file name is stored, so it is joined to CRASH_PATH to read it.
        String name = CommonConfigPrefs.getInstance().getString("CRASH_LOG_PATH");
        assertNotNull(name);
        String log = new String(Files.readAllBytes(new File(AppConstants.CRASH_PATH + name).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("boom in the background"));

        // With checkActivities on, starting an activity the manifest does not declare fails, so
        // the feedback intent found below is known to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity main = AppHost.start();
        Intent offer = shadowOf(main).getNextStartedActivity();
        // Start-up may launch other activities first; the queue is drained until the feedback one,
        // leaving null if it never came.
        while (offer != null && !SettingActivity$FeedbackActivity.class.getName().equals(offer.getComponent().getClassName())) {
            offer = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("feedback not offered", offer);
        // The offer carries the same log name the crash handler saved.
        assertEquals(name, offer.getStringExtra("CRASH_LOG_PATH"));
    }

    /**
     * Opens feedback from the options menu and runs the started activity through its full setup.
     */
    private static SettingActivity$FeedbackActivity openFeedbackFromMenu() {
        MainActivity main = AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_setting_fb, 0, 0, ""));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity$FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackReachesTheStubWithTextContactAndCrashLog() throws Exception {
        AppHost.mountStorage();
        // A log file plus its name saved under CRASH_LOG_PATH give the state a previous crash
        // leaves, so feedback attaches that log.
        File crash = new File(AppConstants.CRASH_PATH, "20260101-000000-0001.log");
        crash.getParentFile().mkdirs();
        Files.write(crash.toPath(), "trace line".getBytes(StandardCharsets.UTF_8));
        CommonPreferences.getInstance().putString("CRASH_LOG_PATH", crash.getName());

        SettingActivity$FeedbackActivity fb = openFeedbackFromMenu();
        ((EditText) fb.findViewById(R.id.feedback_contact_edit)).setText("me@mail.example");
        ((EditText) fb.findViewById(R.id.feedback_content_edit)).setText("列表很慢");
        // Sending finishes the activity on success; the loop waits for that before the toast and
        // the stub's stored copy are checked.
        fb.findViewById(R.id.right_btn).performClick();
        for (int i = 0; i < 200 && !fb.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(fb.isFinishing());
        assertEquals(fb.getString(R.string.feedback_tip_success), ShadowToast.getTextOfLatestToast());
        // The stub kept the form fields as text in feedback/1.txt and the attachment as
        // feedback/1.zip.
        String kept = new String(Files.readAllBytes(new File(root, "feedback/1.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(kept.contains("content=列表很慢"));
        assertTrue(kept.contains("contact=me@mail.example"));
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(root, "feedback/1.zip").toPath()))) {
            // The zip's first entry is the crash log under its own file name with its exact
            // contents.
            assertEquals(crash.getName(), zip.getNextEntry().getName());
            assertEquals("trace line", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void blankContentIsRefusedWithoutSending() throws Exception {
        File kept = new File(root, "feedback");
        // Counts stored submissions beforehand, so the final check shows nothing new was saved
        // whatever earlier tests stored.
        int before = kept.exists() ? kept.list().length : 0;
        SettingActivity$FeedbackActivity fb = openFeedbackFromMenu();
        ((EditText) fb.findViewById(R.id.feedback_content_edit)).setText("   ");
        fb.findViewById(R.id.right_btn).performClick();
        // One idle lets the refusal toast post; the activity must stay open.
        ShadowLooper.idleMainLooper();
        assertEquals(fb.getString(R.string.feedback_tip_no_content), ShadowToast.getTextOfLatestToast());
        assertFalse(fb.isFinishing());
        assertEquals(before, kept.exists() ? kept.list().length : 0);
    }
}
