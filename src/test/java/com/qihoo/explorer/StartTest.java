/*
 * Tests the app's start path under Robolectric: the application's init writing first-run
 * preferences, the launch through AppHost to a MainActivity with three tabs, tab switching,
 * launcher shortcuts, the browse action, back at the root and the overflow menu's targets. Each
 * test builds its own activity and reads the outcome from static fields (MainActivity.currentTab,
 * BrowseCategoryFragment.currentPath) or from the shadows' queues of started activities and
 * toasts. Those statics outlive a test, so the test that checks preference contents drops the
 * preference singleton before it runs the init.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.CategoryTabTest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheMainScreenWithThreeTabsAfterTheAppInit() throws Exception {
        // App init (the process start): the first run writes the home grid's default slot order.
        // Robolectric keeps static singletons between tests: start from this test's own store.
        CommonPreferences.instance = null;
        // onCreate is called by hand so the init runs against the freshly dropped preference
        // store, and the first-run defaults are written now rather than whenever the application
        // was first created.
        RuntimeEnvironment.getApplication().onCreate();
        // The "" defaults on the slot reads make a missing key fail the equality instead of
        // matching by chance.
        assertTrue(CommonPreferences.getInstance().getBoolean("inited_guide_config", false));
        assertEquals("0", CommonPreferences.getInstance().getString("IMAGE", ""));
        assertEquals("8", CommonPreferences.getInstance().getString("RECYCLE_BIN", ""));

        // A document and a photo on the card (the app indexes images over 20 KB).
        java.nio.file.Files.write(new java.io.File(AppHost.freshCard(), "note.txt").toPath(), new byte[100]);
        // AppHost.card() is used after freshCard() so the photo lands on the same card as the
        // note; 30000 bytes is above 20 KB (20480 bytes), so the photo is indexed.
        java.nio.file.Files.write(new java.io.File(AppHost.card(), "a.jpg").toPath(), new byte[30000]);
        MainActivity main = AppHost.start();

        assertEquals("分类", ((TextView) main.findViewById(R.id.tab_category)).getText().toString());
        assertEquals("目录", ((TextView) main.findViewById(R.id.tab_dir)).getText().toString());
        assertEquals("云盘", ((TextView) main.findViewById(R.id.tab_cloud)).getText().toString());
        // The selected tab is read from the static MainActivity.currentTab, not from the views.
        assertEquals(NavigationMode.Category, MainActivity.currentTab);
        // Logged out, the account header offers the login.
        assertEquals("立即登录", ((TextView) main.getSupportActionBar().getCustomView()
                .findViewById(R.id.title_text)).getText().toString());
        // The scan of the service the app binds counts them on the category grid.
        AppHost.awaitScan();
        // CategoryTabTest.slot returns the text of the named grid slot; each count is 1, one for
        // the photo and one for the note written above.
        assertEquals("图片 (1)", CategoryTabTest.slot(main, "图片"));
        assertEquals("文档 (1)", CategoryTabTest.slot(main, "文档"));
    }

    @Test
    public void tappingATabSwitchesToIt() {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.tab_dir).performClick();
        // Idling the main looper runs the work the click posted, so currentTab holds the new tab
        // when it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(NavigationMode.Dir, MainActivity.currentTab);
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NavigationMode.Cloud, MainActivity.currentTab);
    }

    @Test
    public void picturesShortcutAlsoOpensTheAlbumAndThePackageShortcutOnlyAddsShortcuts() {
        AppHost.mountStorage();
        Intent pictures = new Intent(Intent.ACTION_MAIN).putExtra("key_shortcut", "/图片/");
        Set<String> started = new HashSet<String>();
        // Drains every started activity: the first comes from AppHost.launch, the rest from the
        // application's shadow queue, until getNextStartedActivity returns null.
        for (Intent i = AppHost.launch(pictures); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            started.add(i.getComponent().getClassName());
        }
        // A set is compared, so the order in which the two activities were started doesn't matter,
        // while an extra or missing activity fails the check.
        assertEquals(new HashSet<String>(Arrays.asList(MainActivity.class.getName(), AlbumActivity.class.getName())),
                started);

        Intent packageShortcut = new Intent(Intent.ACTION_MAIN).putExtra("key_shortcut", "shortcutPackage");
        // The package shortcut starts no activity, so AppHost.launch returns null.
        assertNull(AppHost.launch(packageShortcut));
    }

    @Test
    public void browseActionOpensTheCategoryTab() {
        AppHost.mountStorage();
        Intent browse = new Intent("com.qihoo.explorer.BROWSE.MUSIC");
        // The intent carries both the custom action and an explicit component, so MainActivity is
        // built with this action in its intent.
        browse.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, browse).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals(NavigationMode.Category, MainActivity.currentTab);
        // A non-empty currentPath shows that a category was opened for the action, beyond the tab
        // being selected.
        assertFalse(BrowseCategoryFragment.currentPath.isEmpty());
    }

    @Test
    public void backAtTheRootAsksToPressAgain() {
        MainActivity main = AppHost.start();
        // A single down event is passed straight to onKeyDown; at the root it shows the confirm
        // toast instead of leaving.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.back_confirm), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a selection of itemId through an ActionMenuItem, the menu item type the activity's
     * handler takes, then returns the class name of the next started activity; if nothing was
     * started, getNextStartedActivity returns null and the call fails.
     */
    private static String opened(MainActivity main, int itemId) {
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, itemId, 0, 0, ""));
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void overflowMenuOpensItsScreens() {
        MainActivity main = AppHost.start();
        // Each opened call takes one intent off the queue, so every check sees only the activity
        // started by its own item.
        assertEquals(com.qihoo.explorer.clean.FileCleanActivity.class.getName(), opened(main, R.id.action_tools_clean));
        assertEquals(com.qihoo.explorer.afs.AFSActivity.class.getName(), opened(main, R.id.action_tools_http));
        assertEquals(ExToolsActivity.class.getName(), opened(main, R.id.action_tools_more));
        assertEquals(AccountActivity.class.getName(), opened(main, R.id.action_setting_account));
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.action_setting));
        assertEquals(SettingActivity$FeedbackActivity.class.getName(), opened(main, R.id.action_setting_fb));
        // android.R.id.home is the action bar's home item; logged out, it leads to the login
        // screen.
        assertEquals(com.qihoo.explorer.cloud.LoginActivity.class.getName(), opened(main, android.R.id.home));
    }
}
