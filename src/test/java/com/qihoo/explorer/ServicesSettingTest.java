/*
 * Exercises the settings screen and the side menu rows that share its jobs: showing hidden files,
 * cleaning the cache, emptying the recycle bin, exit, shortcuts, about, the experience plan and
 * protocol pages, the bin size limit and the cloud account row. Static state is reset before each
 * test, since it would otherwise carry over: preference singletons, the browse fragment's select
 * and paste flags, the task manager and the card root. Screens are opened by clicks and followed
 * through their started intents with the started helper, which also checks the target class.
 * Results of background work are awaited by polling a condition while idling the main looper, up
 * to 400 rounds of 25 ms, about ten seconds.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.cloud.DownloadListActivity;
import com.qihoo.explorer.cloud.LoginActivity;
import com.qihoo.explorer.cloud.RegActivity;
import com.qihoo.explorer.cloud.UploadListActivity;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.AboutDialog;
import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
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

/** The settings screen (menu "settings") and what its rows change in the app. */
@RunWith(RobolectricTestRunner.class)
public class ServicesSettingTest {
    /**
     * One stub server for the class, shared by all tests.
     */
    private static StubServer server;
    /**
     * Card root, replaced before each test by AppHost.freshCard so files from one test never show
     * in another.
     */
    File root;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startStub(Files.createTempDirectory("stub").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetState() throws Exception {
        CommonPreferences.instance = null;
        CommonConfigPrefs.instance = null;
        BrowseBaseFragment.isSelectMode = false;
        BrowseBaseFragment.isPasteMode = false;
        AppHost.freshTaskManager();
        root = AppHost.freshCard();
    }

    /**
     * Writes 1024 zero bytes after creating parent folders, so one such file shows as 1.0KB
     * wherever a size is displayed.
     */
    private static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[1024]);
        out.close();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        await(condition, null);
    }

    /**
     * Checks the condition after each idle of the main looper, sleeping 25 ms between tries; after
     * 400 tries the error names what the given view shows, if one was passed.
     */
    private static void await(Callable<Boolean> condition, TextView shown) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out" + (shown == null ? "" : ", showing " + shown.getText()));
    }

    /**
     * Names of the FileInfo items in the dir tab's list, skipping other adapter items; empty while
     * the list or its adapter is null, so a wait can poll before the list exists.
     */
    private static List<String> names(BrowseDirFragment dir) {
        List<String> names = new ArrayList<String>();
        ListAdapter a = dir.listView == null ? null : dir.listView.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof FileInfo) {
                names.add(((FileInfo) a.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * Selects the settings item and runs the started SettingActivity through setup.
     */
    private static SettingActivity openSettings(MainActivity main) {
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_setting, 0, 0, ""));
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void hiddenFilesToggleChangesWhatTheDirTabLists() throws Exception {
        write(new File(root, "a.txt"));
        write(new File(root, ".hidden"));
        AppHost.mountStorage();
        Intent next = AppHost.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The activity is built from the intent AppHost.launch returned, and visible attaches its
        // window so clicks reach views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_dir).performClick();
        final BrowseDirFragment dir = main.dirFragment;
        try {
            // Hidden files are off by default, so only a.txt is listed; on timeout the rethrown
            // error reports the listing, the current path and the root.
            await(() -> names(dir).equals(Arrays.asList("a.txt")));
        } catch (AssertionError e) {
            throw new AssertionError("listed " + names(dir) + " in " + BrowseDirFragment.currentPath + " root " + root);
        }

        SettingActivity settings = openSettings(main);
        // The row flips the hidden-files setting; MainActivity then goes through pause and resume
        // as on return from settings, and the refresh relists the folder.
        settings.findViewById(R.id.setting_show_hidden_layout).performClick();
        settings.finish();
        controller.pause().resume();
        dir.getView().findViewById(R.id.default_toolbar_item_refresh).performClick();
        await(() -> names(dir).contains(".hidden") && names(dir).contains("a.txt"));
    }

    @Test
    public void confirmingCleanCacheEmptiesTheCacheAndKeepsTheRecycleBin() throws Exception {
        // A file under the app data thumbs folder counts as cache.
        final File cached = new File(AppConstants.appDataDirPath, "thumbs/x.jpg");
        write(cached);
        MainActivity main = AppHost.start();
        final SettingActivity settings = openSettings(main);
        final TextView cacheSize = (TextView) settings.findViewById(R.id.setting_cache_size);
        // Waits until the cache size is filled in before cleaning.
        await(() -> cacheSize.getText().length() > 0);

        // A file in the recycle bin folder, which the clean must leave in place.
        File binned = new File(root, AppConstants.recycleBinDirName + "kept.txt");
        write(binned);
        settings.findViewById(R.id.setting_clean_cache_layout).performClick();
        // The clean asks for confirmation first; OK starts it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> !cached.exists());
        assertTrue(binned.exists());
    }
    /**
     * Takes the next started intent, asserts it targets the given class and returns it so the test
     * can build that activity.
     */
    private static Intent started(android.app.Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void sideMenuHiddenFilesToggleIsWhatSettingsAndTheDirTabRead() throws Exception {
        write(new File(root, ".hidden"));
        MainActivity main = AppHost.start();
        main.findViewById(R.id.tab_dir).performClick();
        final BrowseDirFragment dir = main.dirFragment;
        // The side menu row's toggle is checked below through need_to_show_hidden_files, the same
        // preference the settings row uses.
        main.findViewById(R.id.sliding_menu_show_hidden_layout).performClick();
        dir.getView().findViewById(R.id.default_toolbar_item_refresh).performClick();
        await(() -> names(dir).contains(".hidden"));
        assertTrue(CommonPreferences.getInstance().getBoolean("need_to_show_hidden_files", false));
    }

    @Test
    public void sideMenuCleanCacheShowsTheCacheSizeAndCleansItWithProgress() throws Exception {
        final File cached = new File(AppConstants.appDataDirPath, "thumbs/x.jpg");
        write(cached);
        File binned = new File(root, AppConstants.recycleBinDirName + "kept.txt");
        write(binned);
        MainActivity main = AppHost.start();
        final TextView size = (TextView) main.findViewById(R.id.sliding_menu_cache_size_text);
        // The menu must show FileUtils' own cache size formatted with one digit after the point;
        // the text is kept because the success toast names the amount cleaned.
        await(() -> FileUtils.formatSizeWithDigits(FileUtils.getCacheSize(), 1).equals(size.getText().toString()), size);
        String expected = size.getText().toString();

        main.findViewById(R.id.sliding_menu_clean_cache_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // After OK the latest dialog is the progress one, which closes when cleaning ends.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        assertFalse(cached.exists());
        assertTrue(binned.exists());
        assertEquals(main.getString(R.string.setting_tip_clean_cache_success, expected), ShadowToast.getTextOfLatestToast());
        // The size text is cleared once the cache is empty.
        assertEquals("", size.getText().toString());
    }

    @Test
    public void sideMenuEmptyRecycleBinShowsTheBinSizeAndEmptiesItWithProgress() throws Exception {
        AppHost.mountStorage();
        Intent next = AppHost.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = controller.get();
        // With nothing in the bin the row only toasts that the bin is already empty.
        main.findViewById(R.id.sliding_menu_empty_recycle_bin_layout).performClick();
        assertEquals(main.getString(R.string.recycle_already_empty), ShadowToast.getTextOfLatestToast());

        File binned = new File(root, AppConstants.recycleBinDirName + "old.txt");
        write(binned);
        // Pause and resume make the menu show the bin size again after the file is added; one
        // 1024-byte file shows as 1.0KB.
        controller.pause().resume();
        final TextView size = (TextView) main.findViewById(R.id.sliding_menu_recycle_size_text);
        await(() -> "1.0KB".equals(size.getText().toString()), size);
        main.findViewById(R.id.sliding_menu_empty_recycle_bin_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        assertFalse(binned.exists());
        assertEquals(main.getString(R.string.recycle_empty_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", size.getText().toString());
    }

    @Test
    public void settingsEmptyRecycleBinRowShowsTheBinSizeAndEmptiesAtOnce() throws Exception {
        File doc = new File(root, "old.txt");
        write(doc);
        MainActivity main = AppHost.start();
        // Deleted into the bin as the delete job does (RecycleHelper.recycleFile).
        assertTrue(com.qihoo.explorer.util.RecycleHelper.moveIntoBin(
                com.qihoo.explorer.util.SdCardUtils.findVolumeRoot(doc.getAbsolutePath()), doc, 0));
        // flushModels runs before the screen opens, so the bin's records are current when its size
        // is read.
        com.qihoo.explorer.database.RecycleHelper.getInstance().flushModels();
        SettingActivity settings = openSettings(main);
        final TextView size = (TextView) settings.findViewById(R.id.setting_empty_recycle_bin_size);
        await(() -> "1.0KB".equals(size.getText().toString()), size);
        // Unlike the side menu, this row empties without a confirmation, so the latest dialog is
        // already the progress one.
        settings.findViewById(R.id.setting_empty_recycle_bin_layout).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        // A total bin size of 0 means every entry is gone.
        assertEquals(0, com.qihoo.explorer.util.RecycleHelper.getTotalSize());
        assertEquals(settings.getString(R.string.recycle_empty_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", size.getText().toString());
    }

    @Test
    public void sideMenuExitClosesAndEndsTheProcessAfterwards() throws Exception {
        // Auto scan off (Settings): the host would connect the scan service without a binder.
        CommonConfigPrefs.getInstance().putBoolean("is_auto_scan_option", false);
        MainActivity main = AppHost.start();
        main.findViewById(R.id.sliding_menu_exit_layout).performClick();
        // Exit finishes MainActivity at once; the process end comes later from a posted step,
        // which the guard below catches.
        assertTrue(main.isFinishing());
        // Holds the exit code seen; it stays -1 if no exit was attempted.
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("process end held by the test host");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // Runs looper tasks due within four seconds, which reaches the exit call; its refusal
            // surfaces here as a RuntimeException.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        } catch (RuntimeException held) {
            // the app's System.exit, refused above
        } finally {
            // The exit's background step (cancel tasks, save categories) ends within this test.
            for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof BackgroundInitThread); i++) {
                Thread.sleep(25);
            }
            System.setSecurityManager(before);
            // Reset so later tests do not start with an exit marked as requested.
            QihooApplication.exitRequested = false;
        }
        // 0 shows the app asked for a normal exit.
        assertEquals(0, status[0]);
    }

    @Test
    public void sideMenuShortcutsAddTheLauncherAndMediaShortcuts() throws Exception {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.sliding_menu_shortcut_layout).performClick();
        Intent intent = started(main, HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // HomeActivity finishes straight away without starting anything.
        assertTrue(home.isFinishing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // The start already added the launcher shortcut once; the menu adds it with the four media ones.
        final List<String> names = new ArrayList<String>();
        await(() -> {
            names.clear();
            // A copy: HomeActivity's start-up thread sends broadcasts meanwhile.
            for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                // Only launcher shortcut broadcasts are counted; their names are taken from
                // EXTRA_SHORTCUT_NAME.
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                    names.add(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                }
            }
            // The last of the media shortcuts marks that the menu's batch has been sent.
            return names.contains("文档");
        });
        // The final five are the app's name then the four media shortcuts in this order; the copy
        // sent at start-up lies before them.
        assertEquals(Arrays.asList(main.getString(R.string.app_name), "音乐", "视频", "图片", "文档"),
                names.subList(names.size() - 5, names.size()));
    }

    @Test
    public void sideMenuFeedbackAndMoreSettingsOpenTheirScreens() throws Exception {
        MainActivity main = AppHost.start();
        // Each row starts its own screen; started fails unless the next intent targets that class.
        main.findViewById(R.id.sliding_menu_feedback_layout).performClick();
        started(main, SettingActivity$FeedbackActivity.class);
        main.findViewById(R.id.sliding_menu_more_setting_layout).performClick();
        started(main, SettingActivity.class);
    }

    @Test
    public void aboutShowsTheAppVersionSiteAndYear() throws Exception {
        SettingActivity settings = openSettings(AppHost.start());
        settings.findViewById(R.id.setting_about_layout).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // The dialog must be an AboutDialog and showing, with the app name as its title.
        assertTrue(about instanceof AboutDialog && about.isShowing());
        assertEquals(settings.getString(R.string.app_name), ((TextView) about.findViewById(R.id.dialog_title)).getText().toString());
        String version = ((TextView) about.findViewById(R.id.version_text)).getText().toString();
        // The dialog's version line wraps the same version text the settings screen shows.
        assertEquals(settings.getString(R.string.about_version, ((TextView) settings.findViewById(R.id.setting_version)).getText()), version);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) about.findViewById(R.id.copyright_text)).getText().toString().contains(year));
        about.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(about.isShowing());
    }

    private static String asset(android.app.Activity screen, String url) throws Exception {
        try (InputStream in = screen.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void experiencePlanShowsItsPageAndKeepsTheChoice() throws Exception {
        SettingActivity settings = openSettings(AppHost.start());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.setting_experience_layout).performClick();
        Intent intent = started(settings, SettingActivity$ExperiencePlanActivity.class);
        SettingActivity$ExperiencePlanActivity plan = Robolectric.buildActivity(SettingActivity$ExperiencePlanActivity.class, intent).setup().get();
        // The page loaded in the web view must be the asset holding the plan's title.
        String url = shadowOf((WebView) plan.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(asset(plan, url).contains(plan.getString(R.string.user_experience_title)));
        CheckBox attend = (CheckBox) plan.findViewById(R.id.attend_view);
        // Joined by default; a click turns is_join_user_experience off, and a fresh instance of
        // the screen shows the box unchecked, proving the choice is saved.
        assertTrue(attend.isChecked());
        attend.performClick();
        assertFalse(CommonPreferences.getInstance().getBoolean("is_join_user_experience", true));
        plan = Robolectric.buildActivity(SettingActivity$ExperiencePlanActivity.class, intent).setup().get();
        assertFalse(((CheckBox) plan.findViewById(R.id.attend_view)).isChecked());
    }

    @Test
    public void protocolShowsItsPageAndBackCloses() throws Exception {
        SettingActivity settings = openSettings(AppHost.start());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.setting_protocol_layout).performClick();
        Intent intent = started(settings, SettingActivity$ProtocolActivity.class);
        SettingActivity$ProtocolActivity protocol = Robolectric.buildActivity(SettingActivity$ProtocolActivity.class, intent).setup().get();
        String url = shadowOf((WebView) protocol.findViewById(R.id.protocol)).getLastLoadedUrl();
        assertTrue(asset(protocol, url).contains(protocol.getString(R.string.protocol_title)));
        // The left button closes the page.
        protocol.findViewById(R.id.left_btn).performClick();
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void recycleBinMaxSizePickerSetsTheLimitInStepsOfOneHundred() throws Exception {
        SettingActivity settings = openSettings(AppHost.start());
        TextView shown = (TextView) settings.findViewById(R.id.setting_recycle_bin_max_size);
        // The limit starts at 500, shown with the big-file size format.
        assertEquals(settings.getString(R.string.setting_big_file_min_size, 500), shown.getText().toString());
        settings.findViewById(R.id.setting_recycle_bin_max_size_layout).performClick();
        Dialog seek = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) seek.findViewById(R.id.seekbar);
        // A bar maximum of 1900 spans the whole range of the limit; moving it to 1130 must show
        // and save 1200, a multiple of 100.
        assertEquals(1900, bar.getMax());
        ((SeekBar.OnSeekBarChangeListener) seek).onProgressChanged(bar, 1130, true);
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.setting_recycle_bin_max_size_intro, 1200),
                ((TextView) seek.findViewById(R.id.dialog_tip)).getText().toString());
        seek.findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(1200, com.qihoo.explorer.util.RecycleHelper.getMaxSizeMb());
        assertEquals(settings.getString(R.string.setting_big_file_min_size, 1200), shown.getText().toString());
    }

    @Test
    public void cloudUserRowLogsInOpensTheTransferListsAndLogsOut() throws Exception {
        MainActivity main = AppHost.start();
        // Built directly rather than from the menu; the controller is kept so pause and resume can
        // refresh the account rows after login.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class,
                new Intent(main, SettingActivity.class)).setup();
        SettingActivity settings = screen.get();
        View logout = settings.findViewById(R.id.setting_yunpan_logout_layout);
        // The logout row is hidden while no user is logged in.
        assertEquals(View.GONE, logout.getVisibility());
        settings.findViewById(R.id.setting_yunpan_user_layout).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(settings, LoginActivity.class)).setup().get();
        // The login screen's right button opens registration, where a new account is made and then
        // logged in.
        login.findViewById(R.id.right_btn).performClick();
        final RegActivity reg = Robolectric.buildActivity(RegActivity.class, started(login, RegActivity.class)).setup().get();
        ((QAccountEditText) reg.findViewById(R.id.qaet_account)).getText2().append("row@mail.test");
        ((QPasswordEditText) reg.findViewById(R.id.qpet_password)).getInputText().append("secret1");
        reg.findViewById(R.id.reglogin).performClick();
        // Registration finishes its screen once the account is made and logged in.
        await(() -> reg.isFinishing());
        assertTrue(UserHelper.isLoggedIn());

        // Pause and resume redraw the rows for the logged-in user.
        screen.pause().resume();
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals("row@mail.test", ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        settings.findViewById(R.id.setting_yunpan_upload_detail_layout).performClick();
        started(settings, UploadListActivity.class);
        settings.findViewById(R.id.setting_yunpan_download_detail_layout).performClick();
        started(settings, DownloadListActivity.class);
        logout.performClick();
        // Logout asks for confirmation; after OK the logout row hides and the log-in prompt shows
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(UserHelper.isLoggedIn());
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.login_now_tip).getVisibility());
    }
}
