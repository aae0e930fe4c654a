package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen (menu "settings") and what its rows change in the app. */
@RunWith(RobolectricTestRunner.class)
public class ServicesSettingTest {
    File root;

    @Before
    public void resetState() throws Exception {
        CommonPreferences.instance = null;
        CommonConfigPrefs.instance = null;
        BrowseBaseFragment.isSelectMode = false;
        BrowseBaseFragment.isPasteMode = false;
        AppHost.mountStorage();
        root = new File(AppConstants.rootDirPath);
        // AppConstants keeps the card of the first test; Robolectric removes that test's folder in
        // the background: let that finish before the folder is made again.
        File earlier = root.getParentFile();
        if (!earlier.equals(Environment.getExternalStorageDirectory().getParentFile())) {
            for (int i = 0; i < 100 && earlier.exists(); i++) {
                Thread.sleep(50);
            }
        }
        root.mkdirs();
    }

    private static void write(File f) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[1024]);
        out.close();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_dir).performClick();
        final BrowseDirFragment dir = main.dirFragment;
        try {
            await(() -> names(dir).equals(Arrays.asList("a.txt")));
        } catch (AssertionError e) {
            throw new AssertionError("listed " + names(dir) + " in " + BrowseDirFragment.currentPath + " root " + root);
        }

        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.setting_show_hidden_layout).performClick();
        settings.finish();
        controller.pause().resume();
        dir.getView().findViewById(R.id.default_toolbar_item_refresh).performClick();
        await(() -> names(dir).contains(".hidden") && names(dir).contains("a.txt"));
    }

    @Test
    public void confirmingCleanCacheEmptiesTheCacheAndKeepsTheRecycleBin() throws Exception {
        final File cached = new File(AppConstants.appDataDirPath, "thumbs/x.jpg");
        write(cached);
        MainActivity main = AppHost.start();
        final SettingActivity settings = openSettings(main);
        final TextView cacheSize = (TextView) settings.findViewById(R.id.setting_cache_size);
        await(() -> cacheSize.getText().length() > 0);

        File binned = new File(root, AppConstants.recycleBinDirName + "kept.txt");
        write(binned);
        settings.findViewById(R.id.setting_clean_cache_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> !cached.exists());
        assertTrue(binned.exists());
    }
}
