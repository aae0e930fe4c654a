/*
 * Tests the file-clean screen: each test writes files under the app's storage root, opens
 * FileCleanActivity from the main menu, waits for its background scan, and then checks the garbage
 * groups, the big-file list, selection, deletion, cancelling and the detail screens. Robolectric
 * keeps statics and files across tests, so the @Before method drops the preference singletons and
 * the storage volume list, empties the root and registers StatFs figures for it. Scans and deletes
 * run on threads that the activities expose (scanThread, deleteThread, worker). The helpers join
 * those threads and then idle the main looper, so results posted back to the UI are in place
 * before the assertions. Files of 60 to 80 MB are made by setting a length instead of writing
 * their bytes.
 */
package com.qihoo.explorer.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CleanScreenTest {
    private MainActivity main;
    private File root;

    @Before
    public void prepareTree() throws Exception {
        // Singletons left by earlier tests are dropped before AppHost.start, so settings another
        // test changed, such as the big-file minimum, start from a new store.
        CommonPreferences.instance = null;
        com.qihoo.explorer.constants.CommonConfigPrefs.instance = null;
        BrowseCategoryFragment.storageVolumes = null;
        main = AppHost.start();
        // The app keeps the storage root it saw first (AppConstants.ROOT_PATH): files go there,
        // and what an earlier test left there is removed.
        root = new File(AppConstants.ROOT_PATH);
        // Emptying the root removes the files earlier tests left, which the scan would otherwise
        // count.
        com.qihoo.explorer.util.FileUtils.deleteDirectory(root);
        root.mkdirs();
        // The figures are registered under both the File and the string path, so either form of
        // lookup gets the same numbers.
        ShadowStatFs.registerStats(root, 2097152, 1048576, 1048576);
        ShadowStatFs.registerStats(AppConstants.ROOT_PATH, 2097152, 1048576, 1048576);
        // The volume list is dropped again after the stats are registered, so it is built anew
        // with these numbers rather than kept from the start.
        BrowseCategoryFragment.storageVolumes = null;
    }

    /**
     * Writes a zero-filled file of the given size under the root, creating its folders, and
     * returns it for later existence checks.
     */
    private File write(String rel, int bytes) throws Exception {
        File f = new File(root, rel);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    /**
     * setLength grows the file without writing its bytes, so length() reports the full size that
     * the size checks and the big-file scan read, while the test writes almost nothing.
     */
    public static File sparse(File f, long bytes) throws Exception {
        f.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(bytes);
        raf.close();
        return f;
    }

    /** Menu "clean" of the main screen, then the scan that starts 100 ms later, to its end. */
    private FileCleanActivity openAndScan() throws Exception {
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_tools_clean, 0, 0, ""));
        Intent intent = shadowOf(main).getNextStartedActivity();
        FileCleanActivity clean = Robolectric.buildActivity(FileCleanActivity.class, intent).setup().visible().get();
        // Advances the main looper by 200 ms, so the scan that is scheduled 100 ms after the
        // screen opens actually starts.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The scan runs on its own thread: scanFinished is polled for up to 60 s, then the thread
        // is joined so its last writes are done, and the looper runs the UI updates it posted.
        long end = System.currentTimeMillis() + 60000;
        while (!clean.scanFinished && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("scan finished", clean.scanFinished);
        clean.scanThread.join(5000);
        ShadowLooper.idleMainLooper();
        return clean;
    }

    /**
     * Joins the worker for up to 30 s, then idles the main looper so the completion toast and list
     * updates it posted are applied.
     */
    private static void waitFor(Thread t) throws Exception {
        t.join(30000);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses OK on the newest dialog, which is the confirm dialog opened by the preceding click.
     */
    private static void confirmLatestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_ok_btn).performClick();
    }

    private File apkCopy() throws Exception {
        // The app's own package (resources.ap_, built by aapt from its manifest) is the installed
        // package; its copy is an APK that is not newer than the installed one.
        File apk = new File(root, "Download/explorer.apk");
        apk.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy be made again in every test that needs it.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    private File recycled() throws Exception {
        // A 60 MB .log file deleted to the recycle bin: the bin's files are not garbage or big files.
        File victim = sparse(new File(root, "old/crash_big.log"), 60L * 1024 * 1024);
        // The 0 is passed as moveIntoBin's last argument; the recycle database is then flushed so
        // the bin's records are written before the scan reads the bin.
        assertTrue(com.qihoo.explorer.util.RecycleHelper.moveIntoBin(AppConstants.ROOT_PATH, victim, 0));
        com.qihoo.explorer.database.RecycleHelper.getInstance().flushModels();
        return victim;
    }

    @Test
    public void scanFillsTheSixGroupsAndTheBigFilesButNotTheRecycleBinsFiles() throws Exception {
        File apk = apkCopy();
        File log = write("logs/app.log", 100);
        File trace = write("anr/traces.txt", 50);
        File empty = new File(root, "emptydir");
        empty.mkdirs();
        File big = sparse(new File(root, "Movies/film.mkv"), 60L * 1024 * 1024);
        File small = write("Movies/clip.mkv", 1000);
        File thumb = write("DCIM/.thumbnails/1.jpg", 300);
        File cache = write("Android/data/com.qihoo.explorer/cache/c.tmp", 700);
        // Dated 11 hours back, past the 10-hour age that a cache file must reach to count as
        // garbage.
        cache.setLastModified(System.currentTimeMillis() - 11 * 3600 * 1000L);
        // The app's data and expansion files are not its cache, however old.
        write("Android/data/com.qihoo.explorer/files/keep.dat", 500).setLastModified(0);
        // Both files are dated at epoch 0, the oldest possible, so only their location keeps them
        // out of the cache group.
        write("Android/obb/com.qihoo.explorer/main.1.com.qihoo.explorer.obb", 500).setLastModified(0);
        recycled();

        FileCleanActivity clean = openAndScan();
        GarbageAdapter groups = clean.garbageFragment.adapter;

        // The bin holds the recycled 60 MB crash_big.log, so its size is at least 60 MB.
        assertTrue(groups.getRecycleBinItem().getSize() >= 60L * 1024 * 1024);
        assertEquals(1, groups.getAppCacheItem().getFiles().size());
        assertEquals(700, groups.getAppCacheItem().getSize());
        assertEquals(1, CleanDetailCacheActivity.cacheItems.size());
        assertEquals("com.qihoo.explorer", CleanDetailCacheActivity.cacheItems.get(0).path);
        assertEquals(1, groups.getInstalledApkItem().getFiles().size());
        assertEquals(apk.getAbsolutePath(), groups.getInstalledApkItem().getFiles().get(0));
        assertEquals(1, CleanDetailApkActivity.apkItems.size());
        // The log group holds app.log and traces.txt, 100 + 50 = 150 bytes; the recycled
        // crash_big.log is not in it, although it is a .log file.
        assertEquals(2, groups.getLogItem().getFiles().size());
        assertTrue(groups.getLogItem().getFiles().contains(log.getAbsolutePath()));
        assertTrue(groups.getLogItem().getFiles().contains(trace.getAbsolutePath()));
        assertEquals(150, groups.getLogItem().getSize());
        assertTrue(groups.getEmptyDirItem().getFiles().contains(empty.getAbsolutePath()));
        // Only the thumbnail under .thumbnails counts as media cache.
        assertEquals(1, groups.getMediaCacheItem().getFiles().size());
        assertEquals(thumb.getAbsolutePath(), groups.getMediaCacheItem().getFiles().get(0));

        // Big files: only the 60 MB file outside the bin.
        assertEquals(1, clean.bigFileFragment.fileItems.size());
        // The recycled 60 MB log is left out, and the 1000-byte clip is below the big-file
        // minimum.
        assertEquals(big.getAbsolutePath(), clean.bigFileFragment.fileItems.get(0).getFile().getAbsolutePath());
        assertFalse(small.getAbsolutePath().equals(clean.bigFileFragment.fileItems.get(0).getFile().getAbsolutePath()));
        // The status line counts the groups' entries.
        assertTrue(clean.garbageFragment.statusBar.getText().toString().length() > 0);
        // Six rows, one per group; the other tests use rows 0 to 4 as the recycle bin, app cache,
        // APKs, logs and empty folders.
        assertEquals(6, ((ListView) clean.garbageFragment.getView().findViewById(R.id.garbage_list)).getAdapter().getCount());
    }

    @Test
    public void cleanDeletesExactlyTheSelectedGroups() throws Exception {
        File log = write("logs/app.log", 100);
        File empty = new File(root, "emptydir");
        empty.mkdirs();
        File big = sparse(new File(root, "Movies/film.mkv"), 60L * 1024 * 1024);
        recycled();
        FileCleanActivity clean = openAndScan();
        CleanGarbageFragment garbage = clean.garbageFragment;
        // The bin must hold something before the clean, so its zero total afterwards shows that
        // the clean emptied it.
        assertTrue(com.qihoo.explorer.util.RecycleHelper.getTotalSize() > 0);

        // Tap the recycle bin (0), log (3) and empty-folder (4) rows, then "clean" and confirm.
        ListView list = laidOut((ListView) garbage.getView().findViewById(R.id.garbage_list));
        // Both ways of selecting are used: the row's check view for rows 0 and 4, and a click on
        // row 3.
        list.getChildAt(0).findViewById(R.id.item_selected).performClick();
        list.performItemClick(list.getChildAt(3), 3, 3);
        list.getChildAt(4).findViewById(R.id.item_selected).performClick();
        assertTrue(garbage.adapter.getRecycleBinItem().isSelected());
        assertTrue(garbage.adapter.getLogItem().isSelected());
        assertTrue(garbage.adapter.getEmptyDirItem().isSelected());
        garbage.cleanButton.performClick();
        confirmLatestDialog();
        // Joins the delete thread, then the looper delivers the completion toast that is checked
        // below.
        waitFor(garbage.deleteThread);

        assertFalse(log.exists());
        assertFalse(empty.exists());
        assertTrue(garbage.adapter.getEmptyDirItem().getFiles().isEmpty());
        // The big file belongs to no garbage group, so it survives the clean.
        assertTrue(big.exists());
        assertEquals(0, garbage.adapter.getLogItem().getSize());
        assertEquals(0, com.qihoo.explorer.util.RecycleHelper.getTotalSize());
        assertEquals(clean.getString(R.string.toast_clean_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheCleanStopsItAndScansAgain() throws Exception {
        File log = write("logs/app.log", 100);
        FileCleanActivity clean = openAndScan();
        CleanGarbageFragment garbage = clean.garbageFragment;
        Thread firstScan = clean.scanThread;
        ListView list = laidOut((ListView) garbage.getView().findViewById(R.id.garbage_list));
        list.performItemClick(list.getChildAt(3), 3, 3);
        garbage.cleanButton.performClick();
        confirmLatestDialog();
        // Cancel is pressed on the newest dialog, the delete's progress dialog that opened after
        // OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The delete thread may have finished first; the cancel is shown either way.
        assertTrue(ShadowToast.showedToast(clean.getString(R.string.garbage_clean_cancel)));
        assertTrue(garbage.cancelled);

        // The results were cleared and a new scan started; it finds what is left.
        assertTrue(clean.scanThread != firstScan);
        clean.scanThread.join(60000);
        ShadowLooper.idleMainLooper();
        assertTrue(clean.scanFinished);
        // The expected count follows whether the log survived, because the cancel may arrive after
        // the delete has finished.
        assertEquals(log.exists() ? 1 : 0, garbage.adapter.getLogItem().getFiles().size());
    }

    @Test
    public void bigFilesFollowTheMinimumSizeAndHiddenFileSettings() throws Exception {
        File sixty = sparse(new File(root, "Movies/film.mkv"), 60L * 1024 * 1024);
        File eighty = sparse(new File(root, "Music/mix.flac"), 80L * 1024 * 1024);
        File hidden = sparse(new File(root, "Music/.secret.flac"), 80L * 1024 * 1024);
        // Settings: big-file minimum 70 MB (the seek bar, steps of 10 from 10), hidden big files off.
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_setting, 0, 0, ""));
        com.qihoo.explorer.SettingActivity settings = Robolectric.buildActivity(com.qihoo.explorer.SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.setting_big_file_size_layout).performClick();
        Dialog seek = ShadowDialog.getLatestDialog();
        android.widget.SeekBar bar = (android.widget.SeekBar) seek.findViewById(R.id.seekbar);
        ((android.widget.SeekBar.OnSeekBarChangeListener) seek).onProgressChanged(bar, 60, true);
        seek.findViewById(R.id.dialog_ok_btn).performClick();
        // Clicking the row turns the hidden big-file setting off.
        settings.findViewById(R.id.setting_show_hidden_big_file_layout).performClick();

        FileCleanActivity clean = openAndScan();
        // 70 MB is 73400320 bytes: the 60 MB file is below it and the 80 MB .secret.flac is
        // hidden, so only mix.flac is listed, and the other two are only left out, not deleted.
        assertEquals(70L * 1024 * 1024, clean.bigFileFragment.minFileSize);
        assertEquals(1, clean.bigFileFragment.fileItems.size());
        assertEquals(eighty.getAbsolutePath(), clean.bigFileFragment.fileItems.get(0).getFile().getAbsolutePath());
        assertTrue(sixty.exists() && hidden.exists());
    }

    @Test
    public void bigFilesAreDeletedWhenSelectedAndTheirDetailsGoToTheFolder() throws Exception {
        File big = sparse(new File(root, "Movies/film.mkv"), 60L * 1024 * 1024);
        File other = sparse(new File(root, "Music/mix.flac"), 80L * 1024 * 1024);
        FileCleanActivity clean = openAndScan();
        CleanBigFileFragment bigFiles = clean.bigFileFragment;
        // Switches to the big-file tab so its list is shown.
        clean.findViewById(R.id.clean_big_file).performClick();
        ShadowLooper.idleMainLooper();

        // Sorted by size: the 80 MB file first.
        assertEquals(other.getAbsolutePath(), ((FileItem) bigFiles.adapter.getItem(0)).getFile().getAbsolutePath());
        ListView list = bigFiles.listView;
        // The ListView has no child rows until it is measured and laid out; after the sort by
        // size, row 1 is the 60 MB file.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.performItemClick(list.getChildAt(1), 1, 1);
        bigFiles.deleteButton.performClick();
        confirmLatestDialog();
        waitFor(bigFiles.deleteThread);
        assertFalse(big.exists());
        assertTrue(other.exists());
        // Only the 80 MB file is left, now at position 0.
        assertEquals(1, bigFiles.adapter.getCount());
        assertEquals(clean.getString(R.string.toast_clean_completed), ShadowToast.getTextOfLatestToast());

        // Long press: details, "go to folder" opens the folder in the main browser.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.dialog_jump_btn).performClick();
        assertEquals(NavigationMode.Dir, MainActivity.currentTab);
        // pendingPath holds the folder the main screen is to open, the parent of the 80 MB file;
        // the clean screen then finishes.
        assertEquals(other.getParent(), new File(MainActivity.pendingPath).getAbsolutePath());
        assertTrue(clean.isFinishing());
    }
    /**
     * Measures with an unspecified spec (0) and lays out 480 × 2000 pixels, tall enough for every
     * row to get a child view that getChildAt can return.
     */
    private static ListView laidOut(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void groupTogglesReachTheirOwnDetailListsAndTheDetailScreensSelectAndDelete() throws Exception {
        File apk = apkCopy();
        File cache = write("Android/data/com.qihoo.explorer/cache/c.tmp", 700);
        cache.setLastModified(System.currentTimeMillis() - 11 * 3600 * 1000L);
        // A cache file younger than 10 hours is no garbage, so the detail's delete leaves it.
        File fresh = write("Android/data/com.qihoo.explorer/cache/fresh.tmp", 10);
        FileCleanActivity clean = openAndScan();
        ListView groups = laidOut((ListView) clean.garbageFragment.getView().findViewById(R.id.garbage_list));

        // The app-cache row's check (row 1) selects the cache details, not the APK details.
        groups.getChildAt(1).findViewById(R.id.item_selected).performClick();
        assertTrue(CleanDetailCacheActivity.cacheItems.get(0).selected);
        assertFalse(CleanDetailApkActivity.apkItems.get(0).selected);
        // updateView rebuilds the rows from the group data; the selection must survive it.
        clean.garbageFragment.updateView();
        assertTrue(CleanDetailCacheActivity.cacheItems.get(0).selected);
        assertFalse(CleanDetailApkActivity.apkItems.get(0).selected);
        groups.getChildAt(1).findViewById(R.id.item_selected).performClick();
        assertFalse(CleanDetailCacheActivity.cacheItems.get(0).selected);

        // Row 1 opens the cache details: select all / none toggles, then delete the selected.
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        Intent cacheIntent = shadowOf(clean).getNextStartedActivity();
        assertEquals(CleanDetailCacheActivity.class.getName(), cacheIntent.getComponent().getClassName());
        CleanDetailCacheActivity cacheDetail = Robolectric.buildActivity(CleanDetailCacheActivity.class, cacheIntent).setup().get();
        // The right button toggles between select all and select nothing, and its label follows
        // the next action.
        android.widget.Button selectAll = (android.widget.Button) cacheDetail.findViewById(R.id.right_btn);
        assertEquals(cacheDetail.getString(R.string.select_all), selectAll.getText().toString());
        selectAll.performClick();
        assertTrue(CleanDetailCacheActivity.cacheItems.get(0).selected);
        assertEquals(cacheDetail.getString(R.string.select_nothing), selectAll.getText().toString());
        selectAll.performClick();
        assertFalse(CleanDetailCacheActivity.cacheItems.get(0).selected);
        // A third click selects everything again before the delete.
        selectAll.performClick();
        cacheDetail.findViewById(R.id.clean_btn).performClick();
        confirmLatestDialog();
        waitFor(cacheDetail.worker);
        assertFalse(cache.exists());
        // The fresh file was never part of the cache group, and the APK belongs to another group,
        // so both remain.
        assertTrue(fresh.exists());
        assertTrue(apk.exists());

        // Row 2 opens the APK details; the delete's progress dialog cancels through ApkCancelListener.
        groups.performItemClick(groups.getChildAt(2), 2, 2);
        Intent apkIntent = shadowOf(clean).getNextStartedActivity();
        assertEquals(CleanDetailApkActivity.class.getName(), apkIntent.getComponent().getClassName());
        CleanDetailApkActivity apkDetail = Robolectric.buildActivity(CleanDetailApkActivity.class, apkIntent).setup().get();
        apkDetail.findViewById(R.id.right_btn).performClick();
        apkDetail.findViewById(R.id.clean_btn).performClick();
        confirmLatestDialog();
        // Taken right after OK, before the wait, so this is the delete's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(apkDetail.worker);
        assertFalse(apk.exists());
        assertTrue(CleanDetailApkActivity.apkItems.isEmpty());
        assertEquals(apkDetail.getString(R.string.toast_clean_completed), ShadowToast.getTextOfLatestToast());
        // Cancel is pressed after the delete has already finished; ApkCancelListener still sets
        // deleting and shows the cancel toast.
        progress.findViewById(R.id.dialog_cancel_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(apkDetail.deleting);
        assertEquals(apkDetail.getString(R.string.apk_detail_clean_cancel), ShadowToast.getTextOfLatestToast());
    }
}
