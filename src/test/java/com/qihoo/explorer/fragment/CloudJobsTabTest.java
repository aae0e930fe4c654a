package com.qihoo.explorer.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.cloud.CloudJobsAccountTest;
import com.qihoo.explorer.cloud.DownloadFileActivity;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.yunpan.sdk.android.http.api.DirCreator;
import com.qihoo.yunpan.sdk.android.upload.FileUploader;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

/** The cloud tab's jobs, logged in on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTabTest {
    @BeforeClass
    public static void startServer() throws Exception {
        CloudJobsAccountTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CloudJobsAccountTest.stopServer();
    }

    @Before
    public void appStart() throws Exception {
        new CloudJobsAccountTest().appStart();
        // A process start: no selection or paste mode left from another test.
        BrowseBaseFragment.selectedPaths.clear();
        BrowseBaseFragment.isPasteMode = false;
        BrowseBaseFragment.isSelectMode = false;
        BrowseBaseFragment.selectionMode = null;
        BrowseCloudFragment.currentPath = "/";
    }

    static List<String> listed(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (YunFileItem item : main.cloudFragment.getAdapter().getItems()) {
            names.add(item.getYunFile().name);
        }
        return names;
    }

    static void waitForListed(final MainActivity main, final String name) throws Exception {
        CloudJobsAccountTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed(main).contains(name);
            }
        });
        assertTrue(name + " in " + listed(main), listed(main).contains(name));
    }

    @Test
    public void theCloudTabListsTheServersFolderAndCreatesANewOne() throws Exception {
        CloudJobsAccountTest.register(AppHost.start());
        new DirCreator().createDir("/docs/");

        MainActivity main = AppHost.start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/docs/");

        // Toolbar "new" → "folder" → the name → OK.
        main.cloudFragment.onClick(main.findViewById(R.id.default_toolbar_item_new));
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) choice.findViewById(R.id.dialog_list);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.new_name)).setText("papers");
        name.findViewById(R.id.dialog_ok_btn).performClick();
        waitForListed(main, "/papers/");
    }

    /** A long press on the listed item, as the user selects it. */
    static void longPress(MainActivity main, String name) {
        ListView list = main.cloudFragment.listView2;
        int position = listed(main).indexOf(name) + 1;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, 0);
    }

    @Test
    public void renamesAndDeletesAFolderInTheCloudTab() throws Exception {
        CloudJobsAccountTest.register(AppHost.start());
        new DirCreator().createDir("/docs/");
        new DirCreator().createDir("/papers/");
        final MainActivity main = AppHost.start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/papers/");

        longPress(main, "/papers/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.new_name)).setText("notes");
        rename.findViewById(R.id.dialog_ok_btn).performClick();
        waitForListed(main, "/notes/");

        longPress(main, "/docs/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        CloudJobsAccountTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !listed(main).contains("/docs/");
            }
        });
        assertEquals(Arrays.asList("/notes/"), listed(main));
    }

    /** A tap on the listed item. */
    static void tap(MainActivity main, String name) {
        ListView list = main.cloudFragment.listView2;
        int position = listed(main).indexOf(name) + 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void movesAFolderIntoAnotherAndCopiesItBack() throws Exception {
        CloudJobsAccountTest.register(AppHost.start());
        new DirCreator().createDir("/docs/");
        new DirCreator().createDir("/notes/");
        final MainActivity main = AppHost.start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/notes/");

        longPress(main, "/notes/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_move));
        tap(main, "/docs/");
        CloudJobsAccountTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "/docs/".equals(BrowseCloudFragment.currentPath) && listed(main).isEmpty();
            }
        });
        assertEquals("/docs/", BrowseCloudFragment.currentPath);
        main.cloudFragment.onClick(main.findViewById(R.id.btn_move_yes));
        waitForListed(main, "/docs/notes/");

        longPress(main, "/docs/notes/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_copy));
        main.cloudFragment.onClick(main.findViewById(R.id.go_parent));
        waitForListed(main, "/docs/");
        main.cloudFragment.onClick(main.findViewById(R.id.btn_copy_yes));
        waitForListed(main, "/notes/");
        assertEquals(Arrays.asList("/docs/notes/"), CloudJobsAccountTest.names("/docs/"));
    }

}
