package com.qihoo.explorer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.BrowseImageActivity;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.SettingActivity;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.FsType;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The Dir tab's jobs, reached from the app's start on files in the emulated storage. */
@RunWith(RobolectricTestRunner.class)
public class DirJobsTest {
    /** The card as the app sees it (AppConstants keeps the path of its first load). */
    File root;

    @Before
    public void resetState() throws Exception {
        CommonPreferences.instance = null;
        CommonConfigPrefs.instance = null;
        // Robolectric quits the background loopers of earlier tests, and the manager keeps its
        // listeners by name: each test starts with a manager of its own.
        java.lang.reflect.Field manager = TaskManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        BrowseBaseFragment.selectedPaths.clear();
        BrowseBaseFragment.isSelectMode = false;
        BrowseBaseFragment.isPasteMode = false;
        AppHost.mountStorage();
        root = new File(AppConstants.rootDirPath);
        // AppConstants keeps the card of an earlier test, whose temporary folder Robolectric
        // deletes in the background: let that finish before the folder is made again.
        File earlier = root.getParentFile();
        if (!earlier.equals(Environment.getExternalStorageDirectory().getParentFile())) {
            for (int i = 0; i < 100 && earlier.exists(); i++) {
                Thread.sleep(50);
            }
        }
        deleteTree(root);
        root.mkdirs();
        ShadowStatFs.registerStats(root, 2097152, 1048576, 1048576);
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static List<String> names(BrowseDirFragment dir) {
        List<String> names = new ArrayList<String>();
        for (FileInfo info : dir.removeBottomPadding().getFiles()) {
            names.add(info.getName());
        }
        return names;
    }

    static BrowseDirFragment openDirTab(MainActivity main, final List<String> expected) throws Exception {
        main.findViewById(R.id.tab_dir).performClick();
        final BrowseDirFragment dir = main.dirFragment;
        try {
            await(() -> names(dir).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError("tab " + MainActivity.currentTab + " path " + BrowseDirFragment.currentPath
                    + " root " + AppConstants.rootDirPath + " names " + names(dir) + " toast " + ShadowToast.getTextOfLatestToast());
        }
        return dir;
    }

    static void awaitList(final BrowseDirFragment dir, final List<String> expected) throws Exception {
        try {
            await(() -> names(dir).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, names(dir));
        }
    }

    static int position(BrowseDirFragment dir, String name) {
        return names(dir).indexOf(name);
    }

    static void tap(BrowseDirFragment dir, String name) {
        int pos = position(dir, name);
        View row = dir.listView.getAdapter().getView(pos, null, dir.listView);
        dir.listView.performItemClick(row, pos, pos);
        ShadowLooper.idleMainLooper();
    }

    static void longPress(BrowseDirFragment dir, String name) {
        int pos = position(dir, name);
        View row = dir.listView.getAdapter().getView(pos, null, dir.listView);
        dir.listView.getOnItemLongClickListener().onItemLongClick(dir.listView, row, pos, pos);
        ShadowLooper.idleMainLooper();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void chooseInList(Dialog dialog, int index) {
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        View row = list.getAdapter().getView(index, null, list);
        list.performItemClick(row, index, index);
        ShadowLooper.idleMainLooper();
    }

    static void typeAndOk(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.new_name)).setText(name);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browseOpensAFolderGoesUpAndShowsHiddenFilesPerTheSetting() throws Exception {
        write(new File(root, "Music/song.mp3"), 3);
        write(new File(root, "a.txt"), 1);
        write(new File(root, ".hidden"), 1);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("Music", "a.txt"));

        tap(dir, "Music");
        awaitList(dir, Arrays.asList("song.mp3"));
        assertEquals(new File(root, "Music").getPath() + "/", BrowseDirFragment.currentPath);

        click(dir.getView(), R.id.go_parent);
        awaitList(dir, Arrays.asList("Music", "a.txt"));

        CommonPreferences.getInstance().putBoolean("need_to_show_hidden_files", true);
        click(dir.getView(), R.id.default_toolbar_item_refresh);
        awaitList(dir, Arrays.asList(".360explorer", "Music", ".hidden", "a.txt"));
    }

    @Test
    public void sortBySizeGridViewAndTheSettingsEntry() throws Exception {
        write(new File(root, "big.txt"), 300);
        write(new File(root, "small.txt"), 1);
        write(new File(root, "mid.txt"), 20);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("big.txt", "mid.txt", "small.txt"));

        click(dir.getView(), R.id.default_toolbar_item_sort);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sort_dialog_size_asc);
        awaitList(dir, Arrays.asList("small.txt", "mid.txt", "big.txt"));
        click(dir.getView(), R.id.default_toolbar_item_sort);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sort_dialog_name_desc);
        awaitList(dir, Arrays.asList("small.txt", "mid.txt", "big.txt"));

        click(dir.getView(), R.id.default_toolbar_item_view_grid);
        assertFalse(FileShowStyle.checkCurShowIsList());
        await(() -> dir.gridView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dir.listView.getVisibility());
        click(dir.getView(), R.id.default_toolbar_item_view_list);
        assertTrue(FileShowStyle.checkCurShowIsList());

        click(dir.getView(), R.id.default_toolbar_item_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newFolderAndNewFileRefuseAnEmptyOrExistingName() throws Exception {
        write(new File(root, "a.txt"), 1);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("a.txt"));

        click(dir.getView(), R.id.default_toolbar_item_new);
        chooseInList(ShadowDialog.getLatestDialog(), 0);
        Dialog input = ShadowDialog.getLatestDialog();
        typeAndOk(input, "");
        assertTrue(input.isShowing());
        typeAndOk(input, "docs");
        assertTrue(new File(root, "docs").isDirectory());
        awaitList(dir, Arrays.asList("docs", "a.txt"));

        click(dir.getView(), R.id.default_toolbar_item_new);
        chooseInList(ShadowDialog.getLatestDialog(), 1);
        input = ShadowDialog.getLatestDialog();
        typeAndOk(input, "a.txt");
        assertTrue(input.isShowing());
        assertEquals(main.getString(R.string.same_name_exist, main.getString(R.string.file)),
                ((TextView) input.findViewById(R.id.error_text)).getText().toString());
        typeAndOk(input, "note.txt");
        assertTrue(new File(root, "note.txt").isFile());
        awaitList(dir, Arrays.asList("docs", "a.txt", "note.txt"));
    }

    @Test
    public void copyTwoFilesIntoAFolderWithThePasteBar() throws Exception {
        write(new File(root, "a.txt"), 10);
        write(new File(root, "b.txt"), 20);
        new File(root, "dest").mkdirs();
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("dest", "a.txt", "b.txt"));

        longPress(dir, "a.txt");
        tap(dir, "b.txt");
        assertEquals(2, BrowseBaseFragment.selectedPaths.size());
        click(dir.getView(), R.id.toolbar_item_copy);
        assertEquals(View.VISIBLE, dir.copyBar.getVisibility());
        tap(dir, "dest");
        awaitList(dir, new ArrayList<String>());
        click(dir.getView(), R.id.btn_copy_yes);
        awaitList(dir, Arrays.asList("a.txt", "b.txt"));
        assertEquals(20, new File(root, "dest/b.txt").length());
        assertTrue(new File(root, "a.txt").exists());
    }

    @Test
    public void moveAFileAskingOnANameConflict() throws Exception {
        write(new File(root, "a.txt"), 10);
        write(new File(root, "dest/a.txt"), 3);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("dest", "a.txt"));

        longPress(dir, "a.txt");
        click(dir.getView(), R.id.toolbar_item_move);
        tap(dir, "dest");
        awaitList(dir, Arrays.asList("a.txt"));
        click(dir.getView(), R.id.btn_move_yes);
        await(() -> ShadowDialog.getLatestDialog() instanceof com.qihoo.explorer.view.NameConflictDialog);
        Dialog conflict = ShadowDialog.getLatestDialog();
        assertEquals("a.txt", ((TextView) conflict.findViewById(R.id.old_name)).getText().toString());
        click(conflict.getWindow().getDecorView(), R.id.dialog_save_all_btn);
        await(() -> names(dir).size() == 2);
        assertEquals(Arrays.asList("a.txt", "a(1).txt"), names(dir));
        assertEquals(10, new File(root, "dest/a(1).txt").length());
        assertEquals(3, new File(root, "dest/a.txt").length());
        assertFalse(new File(root, "a.txt").exists());
    }

    static List<File> filesUnder(File dir) {
        List<File> found = new ArrayList<File>();
        File[] children = dir.listFiles();
        for (File c : children == null ? new File[0] : children) {
            if (c.isDirectory()) {
                found.addAll(filesUnder(c));
            } else {
                found.add(c);
            }
        }
        return found;
    }

    @Test
    public void deleteToTheRecycleBinThenForGood() throws Exception {
        write(new File(root, "a.txt"), 10);
        write(new File(root, "b.txt"), 11);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("a.txt", "b.txt"));
        // The host's volume list (the code reads it from `mount`, which a JVM host lacks): the card.
        BrowseCategoryFragment.storageVolumes = new ArrayList<StorageVolume>(Arrays.asList(
                new StorageVolume(AppConstants.rootDirPath, FsType.values()[0], 0)));
        longPress(dir, "a.txt");
        click(dir.getView(), R.id.toolbar_item_del);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.getWindow().getDecorView(), R.id.dialog_ok_btn);
        awaitList(dir, Arrays.asList("b.txt"));
        assertEquals(main.getString(R.string.del_suc), ShadowToast.getTextOfLatestToast());
        // The file went into the bin on the card.
        int inBin = 0;
        for (File f : filesUnder(root)) {
            inBin += f.length() == 10 ? 1 : 0;
        }
        assertEquals(1, inBin);

        // The setting is changed in SettingActivity; the tab rereads it when it comes back.
        CommonPreferences.getInstance().putBoolean("is_use_recycle_bin", false);
        dir.onPause();
        dir.onResume();
        awaitList(dir, Arrays.asList("b.txt"));
        longPress(dir, "b.txt");
        click(dir.getView(), R.id.toolbar_item_del);
        confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除选中的文件吗？", ((TextView) confirm.findViewById(R.id.dialog_tip)).getText().toString());
        click(confirm.getWindow().getDecorView(), R.id.dialog_ok_btn);
        awaitList(dir, new ArrayList<String>());
        for (File f : filesUnder(root)) {
            assertFalse(f.getPath(), f.length() == 11);
        }
    }

    @Test
    public void renameRefusesAnEmptyNameThenRenames() throws Exception {
        write(new File(root, "a.txt"), 10);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("a.txt"));
        longPress(dir, "a.txt");
        dir.popupWindow.getContentView().findViewById(R.id.item_rename).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        typeAndOk(input, "");
        assertTrue(input.isShowing());
        typeAndOk(input, "b.txt");
        awaitList(dir, Arrays.asList("b.txt"));
        assertTrue(new File(root, "b.txt").exists());
        assertEquals(main.getString(R.string.rename_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShareAndOpenByType() throws Exception {
        write(new File(root, "a.txt"), 10);
        write(new File(root, "p.jpg"), 10);
        write(new File(root, "noext"), 10);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("a.txt", "noext", "p.jpg"));
        longPress(dir, "a.txt");
        dir.popupWindow.getContentView().findViewById(R.id.item_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("a.txt", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
        detail.dismiss();

        dir.popupWindow.getContentView().findViewById(R.id.item_send).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(android.net.Uri.fromFile(new File(root, "a.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(dir, "p.jpg");
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), image.getComponent().getClassName());
        tap(dir, "a.txt");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        tap(dir, "noext");
        assertEquals(main.getString(R.string.dialog_open_file_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    static void writeText(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static String readText(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void zipAFolderWithAChineseNameThenUnzipItBack() throws Exception {
        writeText(new File(root, "pics/a.txt"), "alpha");
        writeText(new File(root, "pics/\u4e2d\u6587.txt"), "\u4e2d\u6587");
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("pics"));

        longPress(dir, "pics");
        click(dir.getView(), R.id.toolbar_item_more);
        dir.popupWindow.getContentView().findViewById(R.id.item_zip).performClick();
        ShadowLooper.idleMainLooper();
        Dialog where = ShadowDialog.getLatestDialog();
        click(where.getWindow().getDecorView(), R.id.dialog_ok_btn);
        awaitList(dir, Arrays.asList("pics", "pics.zip"));

        deleteTree(new File(root, "pics"));
        click(dir.getView(), R.id.default_toolbar_item_refresh);
        awaitList(dir, Arrays.asList("pics.zip"));
        longPress(dir, "pics.zip");
        click(dir.getView(), R.id.toolbar_item_more);
        assertEquals(main.getString(R.string.unzip),
                ((TextView) dir.popupWindow.getContentView().findViewById(R.id.txt_zip)).getText().toString());
        dir.popupWindow.getContentView().findViewById(R.id.item_zip).performClick();
        ShadowLooper.idleMainLooper();
        where = ShadowDialog.getLatestDialog();
        click(where.getWindow().getDecorView(), R.id.dialog_ok_btn);
        awaitList(dir, Arrays.asList("pics", "pics.zip"));
        assertEquals("alpha", readText(new File(root, "pics/a.txt")));
        assertEquals("\u4e2d\u6587", readText(new File(root, "pics/\u4e2d\u6587.txt")));
    }

    @Test
    public void tappingAZipListsItsEntriesAsFoldersAndOpensAnEntry() throws Exception {
        writeText(new File(root, "pics/a.txt"), "alpha");
        writeText(new File(root, "pics/b.txt"), "beta");
        org.apache.tools.zip.ZipOutputStream zip = new org.apache.tools.zip.ZipOutputStream(new File(root, "p.zip"));
        zip.setEncoding("GBK");
        for (String name : new String[] {"pics/a.txt", "pics/b.txt"}) {
            zip.putNextEntry(new org.apache.tools.zip.ZipEntry(name));
            zip.write(readText(new File(root, name)).getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        deleteTree(new File(root, "pics"));
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("p.zip"));

        tap(dir, "p.zip");
        awaitList(dir, Arrays.asList("pics"));
        tap(dir, "pics");
        awaitList(dir, Arrays.asList("a.txt", "b.txt"));
        tap(dir, "b.txt");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("beta", readText(new File(view.getData().getPath())));
    }
}
