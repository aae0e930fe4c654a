package com.qihoo.explorer.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.AccountActivity;
import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.api.DirCreator;
import com.qihoo.yunpan.sdk.android.http.api.NodeListFetcher;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The cloud account jobs through their screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsAccountTest {
    static StubServer server;
    static File serverRoot;
    static final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
    private static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        serverRoot = Files.createTempDirectory("stub").toFile();
        server = AppHost.startStub(serverRoot);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void appStart() throws Exception {
        CommonPreferences.instance = null;
        AppHost.freshTaskManager();
        screens.clear();
        crashes.clear();

        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The app's crash handler ends the process; the test host records the crash and fails. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
    static final Thread.UncaughtExceptionHandler REPORT = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable e) {
            e.printStackTrace();
            crashes.add(e);
        }
    };

    public static void waitFor(Callable<Boolean> done) throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(REPORT);
        for (int i = 0; i < 600 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /**
     * The launcher's start as the user meets it: the start-up scan has ended with its message, and
     * the screens' refresh a second after its news (RefreshReceiver), which ends a selection or a
     * paste, has run.
     */
    public static MainActivity start() throws Exception {
        MainActivity main = AppHost.start();
        // This start's message, not an earlier start's.
        ShadowToast.reset();
        AppHost.awaitScan();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** The folder's listing on the server. */
    public static List<String> names(String folder) {
        List<String> names = new ArrayList<String>();
        for (YunFile file : new NodeListFetcher().getNodeList(folder).data.node_list) {
            names.add(file.name);
        }
        return names;
    }

    static String header(MainActivity main) {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.title_text)).getText()
                .toString();
    }

    /** Starts the screen the given one asked for, pausing the asking one as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<?> asking = screens.get(from);
        if (asking != null && from.isFinishing()) {
            closed(from);
        } else if (asking != null) {
            asking.pause();
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** A screen that finished goes through its pause and destroy, as on a device. */
    static void closed(Activity screen) {
        screens.remove(screen).pause().stop().destroy();
    }

    /** A tap on the header's text, which the header's own view takes. */
    static void tapHeader(MainActivity main) {
        View bar = main.getSupportActionBar().getCustomView();
        View text = bar.findViewById(R.id.title_text);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, text.getLeft() + 1, text.getTop() + 1, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    static LoginActivity openLogin(MainActivity main) {
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, ""));
        return next(main, LoginActivity.class);
    }

    static void type(Activity screen, String account, String password) {
        ((QAccountEditText) screen.findViewById(R.id.qaet_account)).getText2().append(account);
        ((QPasswordEditText) screen.findViewById(R.id.qpet_password)).getInputText().append(password);
    }

    /** Registers a new account through the login screen's "register" button; it ends logged in. */
    public static String register(MainActivity main) throws Exception {
        String user = "app" + (++accounts) + "@mail.test";
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.right_btn).performClick();
        final RegActivity reg = next(login, RegActivity.class);
        type(reg, user, "secret1");
        reg.findViewById(R.id.reglogin).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reg.isFinishing();
            }
        });
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), reg.isFinishing());
        closed(reg);
        return user;
    }

    /** Taps "log in" and waits for the answer: the screen closes or a toast tells why not. */
    static String attempt(final LoginActivity login) throws Exception {
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerThenLogInShowsTheUserInTheHeaderAndOnTheAccountPage() throws Exception {
        MainActivity main = start();
        String user = register(main);
        UserHelper.logout();

        // A wrong password shows the server's error and keeps the screen.
        main = start();
        assertEquals(main.getString(R.string.login_now), header(main));
        tapHeader(main);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, user, "wrong12");
        assertEquals(login.getString(R.string.pwd_error), attempt(login));
        ((QPasswordEditText) login.findViewById(R.id.qpet_password)).getInputText().replace(0, 7, "secret1");
        attempt(login);
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), login.isFinishing());
        closed(login);

        // The next start shows the user in the header, and the account page shows the name.
        main = start();
        assertEquals(user, header(main));
        tapHeader(main);
        AccountActivity account = next(main, AccountActivity.class);
        assertEquals(user, ((TextView) account.findViewById(R.id.user_name)).getText().toString());
        // Used/total as the server tells them (a new account: nothing used of 10 GB).
        final TextView capacity = (TextView) account.findViewById(R.id.user_capacity_text);
        final String quota = FileUtils.formatSizeWithDigits(0, 2) + "/" + FileUtils.formatSizeWithDigits(10L << 30, 2);
        waitFor(() -> quota.equals(capacity.getText().toString()));
        assertEquals(quota, capacity.getText().toString());
    }

    @Test
    public void afterThreeWrongPasswordsTheLoginAsksForTheCaptchaAndChecksIt() throws Exception {
        String user = register(start());
        UserHelper.logout();
        LoginActivity login = openLogin(start());
        type(login, user, "wrong12");
        for (int i = 0; i < 3; i++) {
            assertEquals(login.getString(R.string.pwd_error), attempt(login));
        }
        // The fourth try: the server wants a captcha (5010); the screen fetches and shows one.
        assertEquals(login.getString(R.string.fail_insert_captcha, login.getString(R.string.login)), attempt(login));
        String first = captcha(login, null);
        // A wrong captcha (5011) brings a new one; the right one logs in.
        ((QPasswordEditText) login.findViewById(R.id.qpet_password)).getInputText().replace(0, 7, "secret1");
        login.captchaEdit.setText("1111");
        assertEquals(login.getString(R.string.captcha_err), attempt(login));
        login.captchaEdit.setText(server.captchaText(captcha(login, first)));
        attempt(login);
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), login.isFinishing());
    }

    /** Waits until the screen shows a captcha other than the given one; returns its token. */
    static String captcha(final LoginActivity login, final String old) throws Exception {
        waitFor(() -> login.captchaToken != null && !login.captchaToken.equals(old));
        assertEquals(View.VISIBLE, login.captchaLayout.getVisibility());
        assertNotNull(server.captchaText(login.captchaToken));
        return login.captchaToken;
    }

    @Test
    public void registerRefusesAnEmptyFieldAndANonAsciiPassword() throws Exception {
        LoginActivity login = openLogin(start());
        login.findViewById(R.id.right_btn).performClick();
        RegActivity reg = next(login, RegActivity.class);
        reg.findViewById(R.id.reglogin).performClick();
        assertEquals(reg.getString(R.string.empty_accout_tip), ShadowToast.getTextOfLatestToast());
        // The password field takes no non-ASCII text: nothing is typed, the empty password is refused.
        type(reg, "new@mail.test", "密码secret");
        assertEquals("", ((QPasswordEditText) reg.findViewById(R.id.qpet_password)).getInputText().toString());
        reg.findViewById(R.id.reglogin).performClick();
        assertEquals(reg.getString(R.string.empty_password_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }

    /** Opens the cloud tab and waits until its list shows the name; whether it does. */
    static boolean cloudTabLists(MainActivity main, final String name) throws Exception {
        main.findViewById(R.id.tab_cloud).performClick();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.cloud_file_list)).getRefreshableView();
        Callable<Boolean> listed = () -> {
            ListAdapter items = list.getAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                Object item = items.getItem(i);
                if (item instanceof YunFileItem && name.equals(((YunFileItem) item).getYunFile().name)) {
                    return true;
                }
            }
            return false;
        };
        waitFor(listed);
        return listed.call();
    }

    @Test
    public void anExpiredTokenLogsInAgainSilently() throws Exception {
        register(start());
        new DirCreator().createDir("/docs/");
        String token = SdkConfig.getLoginToken();
        server.expireSessions(false);
        assertTrue(cloudTabLists(start(), "/docs/"));
        assertFalse(token.equals(SdkConfig.getLoginToken()));
        assertTrue(UserHelper.isLoggedIn());
    }

    @Test
    public void aDeadSessionLogsOutAndTheCloudTabAsksToLogIn() throws Exception {
        register(start());
        server.expireSessions(true);
        final MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        waitFor(() -> !UserHelper.isLoggedIn());
        assertFalse(UserHelper.isLoggedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cloud_login_layout).getVisibility());
    }

    @Test
    public void afterARestartTheUserIsRestored() throws Exception {
        String user = register(start());
        new DirCreator().createDir("/docs/");
        // A new process: the SDK holds nothing in memory, the app's preferences stay.
        SdkConfig.userInfo = new YunpanUserInfo();
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = start();
        assertEquals(user, header(main));
        assertTrue(cloudTabLists(main, "/docs/"));
    }

    @Test
    public void logOutFromTheAccountPageClearsTheHeader() throws Exception {
        MainActivity main = start();
        register(main);
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_setting_account, 0, 0, ""));
        AccountActivity account = next(main, AccountActivity.class);
        account.findViewById(R.id.setting_yunpan_logout_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(UserHelper.isLoggedIn());

        main = start();
        assertEquals(main.getString(R.string.login_now), header(main));
    }
}
