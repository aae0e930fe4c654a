/*
 * Robolectric tests that drive the file explorer's Dir tab the way a user would. Each test writes
 * files into a fresh card directory, starts MainActivity through AppHost, opens the Dir tab and
 * waits until its list matches. It then taps rows, long-presses, clicks toolbar and dialog
 * buttons, and checks the card's files, toasts, dialogs and started intents. Jobs finish off the
 * main thread, so every check polls through await, which keeps idling the main looper. Named pipes
 * made with mkfifo stall a copy, zip or unzip partway, so cancelling and backgrounding can be
 * exercised mid-job.
 */
package com.qihoo.explorer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.BrowseImageActivity;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.SearchActivity;
import com.qihoo.explorer.SettingActivity;
import com.qihoo.explorer.clean.CleanScreenTest;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.FsType;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo.explorer.view.ZipCompleteDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The Dir tab's jobs, reached from the app's start on files in the emulated storage. */
@RunWith(RobolectricTestRunner.class)
public class DirJobsTest {
    /** The card as the app sees it (AppConstants keeps the path of its first load). */
    File root;

    /**
     * Runs before every test because the state it clears is held in static fields, which outlive a
     * single test in the same JVM.
     */
    @Before
    public void resetState() throws Exception {
        // Dropping the cached preference instances keeps a switch written by one test from
        // reaching the next, such as the hidden-files, recycle-bin or bin-size values set below.
        CommonPreferences.instance = null;
        CommonConfigPrefs.instance = null;
        // Robolectric quits the background loopers of earlier tests.
        AppHost.freshTaskManager();
        // Selection and paste flags are static on BrowseBaseFragment; a test that ended
        // mid-selection would otherwise start the next one in select mode.
        BrowseBaseFragment.selectedPaths.clear();
        BrowseBaseFragment.isSelectMode = false;
        BrowseBaseFragment.isPasteMode = false;
        // The card is fresh for each test, and every test writes its files under it before
        // AppHost.start, so the start-up scan sees them.
        root = AppHost.freshCard();
    }

    /**
     * Creates missing parent folders and fills the file with size zero bytes, so a file can be
     * told apart only by its length. The delete tests find files anywhere on the card by sizes
     * such as 10, 11 or 1024 * 1024 + 1. The file is returned so a caller can keep a handle to it.
     */
    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, so it waits about ten seconds plus looper time
     * before failing with "timed out". The main looper is idled before each check so results that
     * background jobs post to the UI thread are applied first. An exception thrown by the
     * condition is not caught and ends the wait at once.
     */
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

    /**
     * Names come from the fragment's file list in its own order, so comparing them with an
     * expected list also checks sorting. The expected lists below put folders first and then files
     * by name, e.g. dest, a.jpg, b.mp3.
     */
    static List<String> names(BrowseDirFragment dir) {
        List<String> names = new ArrayList<String>();
        for (FileInfo info : dir.removeBottomPadding().getFiles()) {
            names.add(info.getName());
        }
        return names;
    }

    /**
     * Waits for the start-up scan, switches to the Dir tab and polls until the shown names equal
     * expected. On timeout it fails again with the current tab, path, root, names and latest
     * toast, which show why the list never arrived.
     */
    static BrowseDirFragment openDirTab(MainActivity main, final List<String> expected) throws Exception {
        AppHost.awaitScan();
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

    /**
     * On timeout the bare "timed out" is replaced by an assertEquals failure that shows the
     * expected and actual names side by side.
     */
    static void awaitList(final BrowseDirFragment dir, final List<String> expected) throws Exception {
        try {
            await(() -> names(dir).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, names(dir));
        }
    }

    /**
     * Gives -1 when the name is not listed, which makes tap and longPress fail on the adapter
     * lookup.
     */
    static int position(BrowseDirFragment dir, String name) {
        return names(dir).indexOf(name);
    }

    /**
     * Builds the row from the adapter and passes the same value as position and id, as a real row
     * click would. It then idles the looper so work the click posted has run before the caller
     * checks anything.
     */
    static void tap(BrowseDirFragment dir, String name) {
        int pos = position(dir, name);
        View row = dir.listView.getAdapter().getView(pos, null, dir.listView);
        dir.listView.performItemClick(row, pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calls the long-click listener directly with a freshly built row, then idles so the
     * select-mode UI and popup are in place.
     */
    static void longPress(BrowseDirFragment dir, String name) {
        // A second after the start-up scan or a job, the app refreshes and leaves select mode
        // (RefreshReceiver); the user selects after it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int pos = position(dir, name);
        View row = dir.listView.getAdapter().getView(pos, null, dir.listView);
        dir.listView.getOnItemLongClickListener().onItemLongClick(dir.listView, row, pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The root may be the fragment's view or a dialog's decor view; the looper is idled so the
     * click's posted effects, such as a newly shown dialog, exist on return.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Picks a row of a dialog's list by index. In the "new" menu used below, index 0 makes a
     * folder and index 1 makes a file.
     */
    static void chooseInList(Dialog dialog, int index) {
        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        View row = list.getAdapter().getView(index, null, list);
        list.performItemClick(row, index, index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Types into the name field and presses OK without dismissing anything itself, so callers can
     * use isShowing to tell a refused name from an accepted one.
     */
    static void typeAndOk(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.new_name)).setText(name);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Music and a.txt are listed, but .hidden is not until the hidden-files setting is on.
     */
    @Test
    public void browseOpensAFolderGoesUpAndShowsHiddenFilesPerTheSetting() throws Exception {
        write(new File(root, "Music/song.mp3"), 3);
        write(new File(root, "a.txt"), 1);
        write(new File(root, ".hidden"), 1);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("Music", "a.txt"));

        tap(dir, "Music");
        awaitList(dir, Arrays.asList("song.mp3"));
        // A folder's currentPath carries a trailing slash.
        assertEquals(new File(root, "Music").getPath() + "/", BrowseDirFragment.currentPath);

        click(dir.getView(), R.id.go_parent);
        awaitList(dir, Arrays.asList("Music", "a.txt"));

        // The preference is written straight into the store, and the refresh button makes the tab
        // read it again. The .360explorer folder, which the test never wrote, shows up as well
        // once hidden entries are shown.
        CommonPreferences.getInstance().putBoolean("need_to_show_hidden_files", true);
        click(dir.getView(), R.id.default_toolbar_item_refresh);
        awaitList(dir, Arrays.asList(".360explorer", "Music", ".hidden", "a.txt"));
        // The tab opened on the card with no false "can't open" toast.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.tip_dir_cant_list)));
    }

    /**
     * Checks the sort dialog, the grid and list toggle, and the toolbar's settings entry.
     */
    @Test
    public void sortBySizeGridViewAndTheSettingsEntry() throws Exception {
        write(new File(root, "big.txt"), 300);
        write(new File(root, "small.txt"), 1);
        write(new File(root, "mid.txt"), 20);
        // A 3 GB file (sparse) differs from the others by more than an int holds.
        CleanScreenTest.sparse(new File(root, "huge.bin"), 3L << 30);
        MainActivity main = AppHost.start();
        // The first listing is by name ascending.
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("big.txt", "huge.bin", "mid.txt", "small.txt"));

        click(dir.getView(), R.id.default_toolbar_item_sort);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sort_dialog_size_asc);
        // Size ascending puts the 1, 20 and 300 byte files first and the 3 GB file last, which
        // needs the size comparison to hold differences beyond int range.
        awaitList(dir, Arrays.asList("small.txt", "mid.txt", "big.txt", "huge.bin"));
        click(dir.getView(), R.id.default_toolbar_item_sort);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sort_dialog_name_desc);
        // Name descending is plain reverse name order, whatever the sizes.
        awaitList(dir, Arrays.asList("small.txt", "mid.txt", "huge.bin", "big.txt"));

        click(dir.getView(), R.id.default_toolbar_item_view_grid);
        assertFalse(FileShowStyle.checkCurShowIsList());
        // The grid's visibility is polled because the switch may be applied in a posted step; the
        // list view must then be GONE.
        await(() -> dir.gridView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dir.listView.getVisibility());
        click(dir.getView(), R.id.default_toolbar_item_view_list);
        assertTrue(FileShowStyle.checkCurShowIsList());

        // The settings entry is checked by the class of the next intent the activity started,
        // without launching SettingActivity.
        click(dir.getView(), R.id.default_toolbar_item_setting);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Covers both entries of the "new" menu: an empty name and a taken name each keep the input
     * dialog open.
     */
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
        // The new folder is listed before the existing file, since folders sort first.
        awaitList(dir, Arrays.asList("docs", "a.txt"));

        click(dir.getView(), R.id.default_toolbar_item_new);
        chooseInList(ShadowDialog.getLatestDialog(), 1);
        input = ShadowDialog.getLatestDialog();
        typeAndOk(input, "a.txt");
        assertTrue(input.isShowing());
        // The refusal text is the same-name message formatted with the word for "file".
        assertEquals(main.getString(R.string.same_name_exist, main.getString(R.string.file)),
                ((TextView) input.findViewById(R.id.error_text)).getText().toString());
        typeAndOk(input, "note.txt");
        assertTrue(new File(root, "note.txt").isFile());
        awaitList(dir, Arrays.asList("docs", "a.txt", "note.txt"));
    }

    /**
     * Selects two files, copies them through the paste bar into a folder, then checks the copies
     * in the category tab.
     */
    @Test
    public void copyTwoFilesIntoAFolderWithThePasteBar() throws Exception {
        // A photo and a song: the copies go into the phone's media index and the app's categories.
        write(new File(root, "a.jpg"), 30000);
        // A long press starts select mode on a.jpg, and a plain tap then adds b.mp3 to the
        // selection.
        write(new File(root, "b.mp3"), 60000);
        new File(root, "dest").mkdirs();
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("dest", "a.jpg", "b.mp3"));

        longPress(dir, "a.jpg");
        tap(dir, "b.mp3");
        assertEquals(2, BrowseBaseFragment.selectedPaths.size());
        click(dir.getView(), R.id.toolbar_item_copy);
        // The copy bar stays visible while the user moves to the target folder; the paste goes
        // into whichever folder is open when yes is pressed.
        assertEquals(View.VISIBLE, dir.copyBar.getVisibility());
        tap(dir, "dest");
        // dest is empty, so its list is empty until the paste lands.
        awaitList(dir, new ArrayList<String>());
        click(dir.getView(), R.id.btn_copy_yes);
        awaitList(dir, Arrays.asList("a.jpg", "b.mp3"));
        assertEquals(60000, new File(root, "dest/b.mp3").length());
        // A copy leaves the source in place.
        assertTrue(new File(root, "a.jpg").exists());
        main.findViewById(R.id.tab_category).performClick();
        // Runs delayed UI tasks as well, which a plain idle would leave queued.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // The picture slot counts two, the source photo and its copy.
        assertEquals("图片 (2)", CategoryTabTest.slot(main, "图片"));
        CategoryTabTest.tapSlot(main, "音乐");
        // The music slot lists the song twice, once for the source and once for the copy in dest.
        assertEquals(Arrays.asList("b.mp3", "b.mp3"), CategoryTabTest.shownFiles(main));
    }

    /** Moves a.txt (10 bytes) into dest, which holds an a.txt of 3 bytes, up to the conflict dialog. */
    BrowseDirFragment moveAIntoADestHoldingItsName() throws Exception {
        write(new File(root, "a.txt"), 10);
        write(new File(root, "dest/a.txt"), 3);
        // Only a.txt is selected; tapping dest opens it, so the paste bar works inside dest.
        BrowseDirFragment dir = openDirTab(AppHost.start(), Arrays.asList("dest", "a.txt"));
        longPress(dir, "a.txt");
        click(dir.getView(), R.id.toolbar_item_move);
        tap(dir, "dest");
        awaitList(dir, Arrays.asList("a.txt"));
        click(dir.getView(), R.id.btn_move_yes);
        // Returns once the latest dialog is the name-conflict dialog, with the Dir tab still
        // showing dest.
        await(() -> ShadowDialog.getLatestDialog() instanceof com.qihoo.explorer.view.NameConflictDialog);
        return dir;
    }

    @Test
    public void moveAFileAskingOnANameConflict() throws Exception {
        BrowseDirFragment dir = moveAIntoADestHoldingItsName();
        Dialog conflict = ShadowDialog.getLatestDialog();
        // The conflict dialog names the clashing file.
        assertEquals("a.txt", ((TextView) conflict.findViewById(R.id.old_name)).getText().toString());
        // "Save all" keeps both files: the moved one gets a free name, a(1).txt, and the one
        // already in dest is left alone.
        click(conflict.getWindow().getDecorView(), R.id.dialog_save_all_btn);
        await(() -> names(dir).size() == 2);
        assertEquals(Arrays.asList("a.txt", "a(1).txt"), names(dir));
        // The renamed copy has the moved file's 10 bytes, and the 3-byte file keeps its content.
        assertEquals(10, new File(root, "dest/a(1).txt").length());
        assertEquals(3, new File(root, "dest/a.txt").length());
        assertFalse(new File(root, "a.txt").exists());
    }

    @Test
    public void moveReplacingAFileOfTheSameNameLeavesNoSource() throws Exception {
        // Over a taken name the move copies; the helper kept for the index (operation/*) then
        // deletes the source once the copy matches it in name and size.
        BrowseDirFragment dir = moveAIntoADestHoldingItsName();
        final Dialog first = ShadowDialog.getLatestDialog();
        click(first.getWindow().getDecorView(), R.id.dialog_replace_btn);
        // Polls until the source is gone and the move dialog has closed, so the job has finished.
        await(() -> !new File(root, "a.txt").exists() && !dir.moveDialog.isShowing());
        assertEquals(10, new File(root, "dest/a.txt").length());
        // No temporary copy is left beside it.
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(new File(root, "dest").list()));

        // A folder over one of its name: its emptied source folders go too.
        write(new File(root, "pics/sub/p.txt"), 5);
        write(new File(root, "dest/pics/sub/p.txt"), 2);
        // Goes back up from dest, where the helper left the tab, to the card root.
        click(dir.getView(), R.id.go_parent);
        awaitList(dir, Arrays.asList("dest", "pics"));
        longPress(dir, "pics");
        click(dir.getView(), R.id.toolbar_item_move);
        tap(dir, "dest");
        awaitList(dir, Arrays.asList("pics", "a.txt"));
        click(dir.getView(), R.id.btn_move_yes);
        // The first conflict dialog stays the latest one until the new one appears, so the wait
        // also requires a different dialog.
        await(() -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog() instanceof com.qihoo.explorer.view.NameConflictDialog);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_replace_btn);
        await(() -> !new File(root, "pics").exists());
        // The replaced file now has the moved 5 bytes instead of 2.
        assertEquals(5, new File(root, "dest/pics/sub/p.txt").length());
    }

    /**
     * Collects every regular file below dir, at any depth. A null from listFiles, for a non-folder
     * or an unreadable one, counts as empty instead of failing. The delete tests use it to find
     * files by size anywhere on the card, recycle bin included.
     */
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
        // Leaving the list is not enough on its own; the counting below checks where the file
        // went.
        awaitList(dir, Arrays.asList("b.txt"));
        assertEquals(main.getString(R.string.del_suc), ShadowToast.getTextOfLatestToast());
        // The file went into the bin on the card.
        int inBin = 0;
        // Counts 10-byte files on the card: a.txt is no longer listed, yet one such file remains,
        // so it was moved into the bin and not erased.
        for (File f : filesUnder(root)) {
            inBin += f.length() == 10 ? 1 : 0;
        }
        assertEquals(1, inBin);

        // The setting is changed in SettingActivity; the tab rereads it when it comes back.
        CommonPreferences.getInstance().putBoolean("is_use_recycle_bin", false);
        // Pausing and resuming the fragment stands for the return from SettingActivity, when the
        // tab reads the switch again.
        dir.onPause();
        dir.onResume();
        awaitList(dir, Arrays.asList("b.txt"));
        longPress(dir, "b.txt");
        click(dir.getView(), R.id.toolbar_item_del);
        confirm = ShadowDialog.getLatestDialog();
        // With the bin off, the confirmation asks the plain delete question.
        assertEquals("确定要删除选中的文件吗？", ((TextView) confirm.findViewById(R.id.dialog_tip)).getText().toString());
        click(confirm.getWindow().getDecorView(), R.id.dialog_ok_btn);
        awaitList(dir, new ArrayList<String>());
        // No 11-byte file is left anywhere on the card, bin included, so b.txt was deleted for
        // good.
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
        // The rename entry is clicked in the fragment's popup, which is open after the long press.
        dir.popupWindow.getContentView().findViewById(R.id.item_rename).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // An empty name keeps the dialog open and renames nothing.
        typeAndOk(input, "");
        assertTrue(input.isShowing());
        typeAndOk(input, "b.txt");
        awaitList(dir, Arrays.asList("b.txt"));
        assertTrue(new File(root, "b.txt").exists());
        // Success is checked by the latest toast as well as by the file on disk.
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
        // The details dialog shows the selected file's name.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("a.txt", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
        detail.dismiss();

        // Share sends ACTION_SEND with the file's Uri as EXTRA_STREAM.
        dir.popupWindow.getContentView().findViewById(R.id.item_send).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(android.net.Uri.fromFile(new File(root, "a.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Taps open by type: an image goes to BrowseImageActivity, a .txt to a text/plain
        // ACTION_VIEW, and a file with no extension to the dialog that asks how to open it.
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

    /**
     * Writes text as UTF-8 and creates parent folders, so file contents can be compared as strings
     * after zipping.
     */
    static void writeText(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Reads a whole file back as UTF-8, the counterpart of writeText.
     */
    static String readText(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void zipAFolderWithAChineseNameThenUnzipItBack() throws Exception {
        writeText(new File(root, "pics/a.txt"), "alpha");
        // The second file has a Chinese name and content, so the archive round trip must keep
        // non-ASCII entry names.
        writeText(new File(root, "pics/\u4e2d\u6587.txt"), "\u4e2d\u6587");
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("pics"));

        longPress(dir, "pics");
        click(dir.getView(), R.id.toolbar_item_more);
        dir.popupWindow.getContentView().findViewById(R.id.item_zip).performClick();
        ShadowLooper.idleMainLooper();
        Dialog where = ShadowDialog.getLatestDialog();
        // With the target dialog left at its default, the archive is written beside the folder as
        // pics.zip.
        click(where.getWindow().getDecorView(), R.id.dialog_ok_btn);
        awaitList(dir, Arrays.asList("pics", "pics.zip"));

        // The source folder is deleted first, so the unzip below must rebuild it from the archive
        // alone.
        AppHost.deleteTree(new File(root, "pics"));
        click(dir.getView(), R.id.default_toolbar_item_refresh);
        awaitList(dir, Arrays.asList("pics.zip"));
        longPress(dir, "pics.zip");
        click(dir.getView(), R.id.toolbar_item_more);
        // For an archive, the popup's zip entry is labelled unzip.
        assertEquals(main.getString(R.string.unzip),
                ((TextView) dir.popupWindow.getContentView().findViewById(R.id.txt_zip)).getText().toString());
        dir.popupWindow.getContentView().findViewById(R.id.item_zip).performClick();
        ShadowLooper.idleMainLooper();
        where = ShadowDialog.getLatestDialog();
        click(where.getWindow().getDecorView(), R.id.dialog_ok_btn);
        awaitList(dir, Arrays.asList("pics", "pics.zip"));
        // Both files are back with their original content, including the non-ASCII name.
        assertEquals("alpha", readText(new File(root, "pics/a.txt")));
        assertEquals("\u4e2d\u6587", readText(new File(root, "pics/\u4e2d\u6587.txt")));
    }

    @Test
    public void tappingAZipListsItsEntriesAsFoldersAndOpensAnEntry() throws Exception {
        writeText(new File(root, "pics/a.txt"), "alpha");
        writeText(new File(root, "pics/b.txt"), "beta");
        // The archive is built with the Apache Ant zip writer and GBK entry names, with each entry
        // holding its source file's text.
        org.apache.tools.zip.ZipOutputStream zip = new org.apache.tools.zip.ZipOutputStream(new File(root, "p.zip"));
        zip.setEncoding("GBK");
        for (String name : new String[] {"pics/a.txt", "pics/b.txt"}) {
            zip.putNextEntry(new org.apache.tools.zip.ZipEntry(name));
            zip.write(readText(new File(root, name)).getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        // The source folder is removed, so anything shown later can only come from the archive.
        AppHost.deleteTree(new File(root, "pics"));
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("p.zip"));

        tap(dir, "p.zip");
        // Tapping the archive lists its top-level entry folder, and tapping that folder lists its
        // entries.
        awaitList(dir, Arrays.asList("pics"));
        tap(dir, "pics");
        awaitList(dir, Arrays.asList("a.txt", "b.txt"));
        tap(dir, "b.txt");
        // Opening an entry starts the viewer asynchronously, so the test polls for the intent
        // without consuming it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer's Uri points to a file holding the entry's content.
        assertEquals("beta", readText(new File(view.getData().getPath())));
    }

    /** A named pipe: a copy or zip reading it, or an unzip writing it, waits there for the test. */
    static File pipe(File f) throws Exception {
        // Makes a FIFO with the host's mkfifo command and requires exit code 0, so these tests
        // need a POSIX host. Under POSIX, opening a FIFO blocks until the other end is opened, and
        // reads block until data arrives. That lets the test hold a job on one item and release it
        // at will.
        f.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
        return f;
    }

    /** An archive with GBK entry names, as the app writes them; each entry holds its own name. */
    static void zipOf(File f, String... names) throws Exception {
        // Each entry's data is its own name in UTF-8, so any file the unzip writes can be matched
        // to its entry.
        org.apache.tools.zip.ZipOutputStream zip = new org.apache.tools.zip.ZipOutputStream(f);
        zip.setEncoding("GBK");
        for (String name : names) {
            zip.putNextEntry(new org.apache.tools.zip.ZipEntry(name));
            zip.write(name.getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
    }

    /** Selects the item and taps zip (unzip for an archive) in the "more" popup: the target dialog. */
    static Dialog zipOrUnzip(BrowseDirFragment dir, String name) {
        // The long press idles a second first, so the selection survives the app's refresh.
        longPress(dir, name);
        return zipSelected(dir);
    }

    /** Taps zip (unzip for an archive) in the "more" popup for what is selected: the target dialog. */
    static Dialog zipSelected(BrowseDirFragment dir) {
        // The "more" popup must be opened first, because the zip entry lives in its content view.
        click(dir.getView(), R.id.toolbar_item_more);
        dir.popupWindow.getContentView().findViewById(R.id.item_zip).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** In the zip/unzip target dialog: "choose a folder", tap the folder in the chooser, OK, OK. */
    static void toFolder(Dialog where, String folder) {
        // Picks the folder by name in the chooser. If no row matches, nothing is clicked and OK
        // takes the chooser's default.
        click(where.getWindow().getDecorView(), R.id.select_path);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) chooser.findViewById(R.id.select_path_listview);
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (((FileInfo) folders.getAdapter().getItem(i)).getName().equals(folder)) {
                folders.performItemClick(folders.getAdapter().getView(i, null, folders), i, i);
                break;
            }
        }
        click(chooser.getWindow().getDecorView(), R.id.dialog_ok_btn);
        click(where.getWindow().getDecorView(), R.id.dialog_ok_btn);
    }

    /**
     * Reads a TextView's text from a dialog by id.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cancellingACopyStopsItAndDeletesTheFileItWasWriting() throws Exception {
        // a.pipe comes first in the selection and stalls the copy until the test writes to it,
        // while b.txt is the item after it.
        File slow = pipe(new File(root, "a.pipe"));
        write(new File(root, "b.txt"), 20);
        new File(root, "dest").mkdirs();
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("dest", "a.pipe", "b.txt"));
        longPress(dir, "a.pipe");
        tap(dir, "b.txt");
        click(dir.getView(), R.id.toolbar_item_copy);
        tap(dir, "dest");
        awaitList(dir, new ArrayList<String>());
        click(dir.getView(), R.id.btn_copy_yes);
        // Pressing yes shows the progress dialog, so the latest dialog is it.
        Dialog progress = ShadowDialog.getLatestDialog();
        final File part = new File(root, "dest/a.pipe");
        // The target file exists once the copy has opened its output, and its read from the pipe
        // is now blocked.
        await(() -> part.exists());
        // Opening the pipe for writing completes the copy's open, and the 10 bytes let the copy
        // proceed partway.
        FileOutputStream feed = new FileOutputStream(slow);
        feed.write(new byte[10]);
        feed.flush();

        click(progress.getWindow().getDecorView(), R.id.dialog_cancel_btn);
        try {
            feed.write(new byte[10]);
        } catch (IOException stopped) {
            // The copy took the first bytes after the cancel and has let go of the pipe already.
        }
        feed.close();
        // The partly written target is deleted after the cancel.
        await(() -> !part.exists());
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.copy_canceled), ShadowToast.getTextOfLatestToast());
        // The task list empties and select mode ends after a cancelled copy.
        await(() -> TaskManager.getInstance().getRunningTasks().isEmpty());
        assertFalse(BrowseBaseFragment.isSelectMode);
        // The copy stopped: the file after the cancelled one is not copied.
        assertFalse(new File(root, "dest/b.txt").exists());
    }

    @Test
    public void goToFolderInTheDetailsOfAFoundFileListsItsFolderInTheDirTab() throws Exception {
        write(new File(root, "docs/deep/report.txt"), 5);
        write(new File(root, "docs/deep/notes.txt"), 5);
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class,
                AppHost.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))).setup().visible();
        MainActivity main = started.get();
        main.findViewById(R.id.sliding_menu_search_layout).performClick();
        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.keyword)).setText("report");
        search.findViewById(R.id.btn_search).performClick();
        final ListView found = (ListView) search.findViewById(R.id.file_list);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.getOnItemLongClickListener().onItemLongClick(found, found.getAdapter().getView(0, null, found), 0, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_jump_btn);
        assertTrue(search.isFinishing());

        // Back on the main screen, the Dir tab shows the found file's folder.
        started.pause().resume();
        awaitList(main.dirFragment, Arrays.asList("notes.txt", "report.txt"));
        assertEquals(NavigationMode.Dir, MainActivity.currentTab);
        assertEquals(new File(root, "docs/deep").getPath() + "/", BrowseDirFragment.currentPath);
    }

    @Test
    public void filesTooBigForTheBinAreNamedAndDeletedForGoodOnlyAfterOk() throws Exception {
        // The bin size limit is stored as the string "1"; the file below is one byte over 1 MB.
        CommonPreferences.getInstance().putString("recycle_bin_max_size", "1");
        final File big = write(new File(root, "big.bin"), 1024 * 1024 + 1);
        write(new File(root, "small.txt"), 10);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("big.bin", "small.txt"));
        BrowseCategoryFragment.storageVolumes = new ArrayList<StorageVolume>(Arrays.asList(
                new StorageVolume(AppConstants.rootDirPath, FsType.values()[0], 0)));
        longPress(dir, "big.bin");
        tap(dir, "small.txt");
        click(dir.getView(), R.id.toolbar_item_del);
        // Both files are deleted at once: small.txt fits the bin, big.bin does not.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_ok_btn);

        // The small file goes to the bin; the big one (over the bin's 1 MB) waits for its warning.
        final String title = main.getString(R.string.del_big_file);
        // Polls for the warning by its title, because the small file is handled first and the
        // warning comes after.
        await(() -> title.equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_title)));
        Dialog warning = ShadowDialog.getLatestDialog();
        // The warning lists each oversized name followed by ";\n".
        assertEquals(main.getString(R.string.is_del_over_recycle_limit, "big.bin;\n"), text(warning, R.id.dialog_tip));
        assertFalse(new File(root, "small.txt").exists());
        // The big file survives until the warning is accepted.
        assertTrue(big.exists());
        click(warning.getWindow().getDecorView(), R.id.dialog_ok_btn);
        await(() -> !big.exists());
        // No file of the big size remains anywhere on the card, so it was not moved to the bin.
        for (File f : filesUnder(root)) {
            assertFalse(f.getPath(), f.length() == 1024 * 1024 + 1);
        }
    }

    @Test
    public void cancellingAZipLeavesNoArchive() throws Exception {
        // The pipe is inside the folder being zipped, so the zip stalls on reading it.
        File slow = pipe(new File(root, "pics/a.pipe"));
        write(new File(root, "pics/b.txt"), 10);
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("pics"));
        click(zipOrUnzip(dir, "pics").getWindow().getDecorView(), R.id.dialog_ok_btn);
        final File zip = new File(root, "pics.zip");
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The progress path ends with a.pipe once the zip is on that entry, and the archive
        // already exists on disk at that point.
        await(() -> text(progress, R.id.display_path).endsWith("a.pipe"));
        assertTrue(zip.exists());
        click(progress.getWindow().getDecorView(), R.id.dialog_cancel_btn);

        // The zip reads the pipe until it sees the cancel; writing fails once it has let go.
        final FileOutputStream feed = new FileOutputStream(slow);
        // Writes one byte per poll. Each byte lets the blocked zip read on until it sees the
        // cancel and closes the pipe, after which a write fails with IOException.
        await(() -> {
            try {
                feed.write(1);
                feed.flush();
                return false;
            } catch (IOException stopped) {
                return true;
            }
        });
        // The half-written archive is removed after the cancel.
        assertFalse(zip.exists());
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.zip_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAnUnzipStopsBeforeTheNextEntry() throws Exception {
        zipOf(new File(root, "p.zip"), "a.txt", "b.txt");
        // The unzip writes a.txt into a pipe already standing there, and waits for the test to read.
        File slow = pipe(new File(root, "a.txt"));
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("a.txt", "p.zip"));
        click(zipOrUnzip(dir, "p.zip").getWindow().getDecorView(), R.id.dialog_ok_btn);
        final Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> text(progress, R.id.display_path).endsWith("a.txt"));
        click(progress.getWindow().getDecorView(), R.id.dialog_cancel_btn);

        FileInputStream drain = new FileInputStream(slow);
        // An immediate end of stream means the unzip closed the pipe after the cancel without
        // writing the entry's bytes.
        assertEquals(-1, drain.read());
        drain.close();
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.unzip_canceled), ShadowToast.getTextOfLatestToast());
        // The second entry is never extracted.
        assertFalse(new File(root, "b.txt").exists());
    }

    @Test
    public void aZipOrUnzipWithoutRoomSaysSoAndEndsItsTask() throws Exception {
        write(new File(root, "pics/a.txt"), 10);
        zipOf(new File(root, "p.zip"), "a.txt");
        final MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("pics", "p.zip"));
        // Registers stats for the card with 2097152 blocks and zero free and available blocks, so
        // any space check sees no room.
        ShadowStatFs.registerStats(root, 2097152, 0, 0);
        for (String name : new String[] {"pics", "p.zip"}) {
            // The toast count is taken before each job, so the wait is for a new toast and not for
            // the one from the previous round.
            final int toasts = ShadowToast.shownToastCount();
            click(zipOrUnzip(dir, name).getWindow().getDecorView(), R.id.dialog_ok_btn);
            await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(main.getString(R.string.zip_tip_not_enough_space), ShadowToast.getTextOfLatestToast());
            // The task ends: nothing is left to list as running, or to hold the app's exit.
            await(() -> TaskManager.getInstance().getRunningTasks().isEmpty());
        }
    }

    @Test
    public void aZipOrUnzipIntoAnotherFolderOffersAJumpToItsResult() throws Exception {
        writeText(new File(root, "pics/a.txt"), "alpha");
        new File(root, "out/x").mkdirs();
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("out", "pics"));
        // The archive goes into out, not beside the source, which is what makes the completion
        // dialog offer a jump.
        toFolder(zipOrUnzip(dir, "pics"), "out");
        await(() -> ShadowDialog.getLatestDialog() instanceof ZipCompleteDialog);
        final Dialog zipped = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.zip_completed), text(zipped, R.id.dialog_title));
        // The jump path points at the archive in out.
        assertTrue(text(zipped, R.id.jump_path).endsWith("out/pics.zip"));
        click(zipped.getWindow().getDecorView(), R.id.dialog_jump_btn);
        // The jump opens out, which lists its subfolder x and the new archive.
        awaitList(dir, Arrays.asList("x", "pics.zip"));

        toFolder(zipOrUnzip(dir, "pics.zip"), "x");
        // The zip's completion dialog stays the latest until the unzip's appears, so the wait also
        // requires a different dialog.
        await(() -> ShadowDialog.getLatestDialog() != zipped && ShadowDialog.getLatestDialog() instanceof ZipCompleteDialog);
        Dialog unzipped = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.unzip_completed), text(unzipped, R.id.dialog_title));
        click(unzipped.getWindow().getDecorView(), R.id.dialog_jump_btn);
        awaitList(dir, Arrays.asList("pics"));
        // Jumping after the unzip opens the chosen folder x, which now holds pics.
        assertEquals(new File(root, "out/x").getPath() + "/", BrowseDirFragment.currentPath);
        assertEquals("alpha", readText(new File(root, "out/x/pics/a.txt")));
    }

    @Test
    public void aZipOrUnzipThatFailsIsNotToldAsFinished() throws Exception {
        writeText(new File(root, "pics/a.txt"), "alpha");
        // A link whose file is gone: it stands in the folder, but nothing can be read from it.
        java.nio.file.Files.createSymbolicLink(new File(root, "pics/gone.txt").toPath(), new File(root, "gone").toPath());
        writeText(new File(root, "bad.zip"), "no archive");
        new File(root, "out").mkdirs();
        File slow = pipe(new File(root, "a.pipe"));
        writeText(new File(root, "b.txt"), "beta");
        MainActivity main = AppHost.start();
        BrowseDirFragment dir = openDirTab(main, Arrays.asList("out", "pics", "a.pipe", "b.txt", "bad.zip"));
        for (String name : new String[] {"pics", "bad.zip"}) {
            toFolder(zipOrUnzip(dir, name), "out");
            // For each job, waits until no task is running and idles once more, then requires that
            // no completion dialog was shown.
            await(() -> TaskManager.getInstance().getRunningTasks().isEmpty());
            ShadowLooper.idleMainLooper();
            assertFalse(name, ShadowDialog.getLatestDialog() instanceof ZipCompleteDialog);
        }
        // The failed zip leaves no archive in out.
        assertFalse(new File(root, "out/pics.zip").exists());

        // Sent to the background, a zip that loses a file before reaching it says nothing either.
        longPress(dir, "a.pipe");
        tap(dir, "b.txt");
        click(zipSelected(dir).getWindow().getDecorView(), R.id.dialog_ok_btn);
        final Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> text(progress, R.id.display_path).endsWith("a.pipe"));
        // The background button sends the zip away from its progress dialog while it is still
        // blocked on the pipe.
        click(progress.getWindow().getDecorView(), R.id.dialog_background_run_btn);
        // b.txt is deleted while the zip is still on a.pipe, so it is missing by the time the zip
        // reaches it.
        new File(root, "b.txt").delete();
        int toasts = ShadowToast.shownToastCount();
        FileOutputStream feed = new FileOutputStream(slow);
        // One byte and a close let the read of a.pipe finish, so the zip moves on to the deleted
        // file.
        feed.write(1);
        feed.close();
        await(() -> TaskManager.getInstance().getRunningTasks().isEmpty());
        ShadowLooper.idleMainLooper();
        // The toast count is unchanged, so the failed background zip reported nothing.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
