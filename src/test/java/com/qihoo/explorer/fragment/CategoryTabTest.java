/*
 * Drives the main screen's category grid end to end under Robolectric. Each test writes real files
 * into the card directory at AppConstants.ROOT_PATH, starts the app through AppHost, lets the
 * bound scan end, and then reads slot counts, file lists and the path bar straight from the views.
 * freshState resets the static state that outlives a test and empties and sizes the card before
 * each one, so every test sees only the files it placed. The helpers slot, tapSlot and shownFiles
 * find grid slots by their title text and read the visible list. Every UI step drains the main
 * looper before asserting, because results reach the views through posted tasks.
 */
package com.qihoo.explorer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.AlbumActivity;
import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.clean.FileCleanActivity;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.database.ScanLastDatabase;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.task.TaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {
    /**
     * The Robolectric application: freshState runs its onCreate again after the singletons are
     * cleared, and the browse-action test uses it as the package context of its intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The order matters: the singletons are nulled and the fragment's static maps and flags are
     * reset before app.onCreate, so onCreate builds them anew. The fragment's TaskManager
     * listener, keyed by its log tag, is unregistered so that no listener left from an earlier
     * activity stays on the TaskManager singleton.
     */
    @Before
    public void freshState() {
        // Robolectric keeps static singletons between tests.
        CommonPreferences.instance = null;
        CommonConfigPrefs.instance = null;
        BrowseCategoryFragment.storageVolumes = null;
        BrowseCategoryFragment.categoryInfoMap.clear();
        BrowseCategoryFragment.selectedPathsByCategory.clear();
        BrowseCategoryFragment.scanFinished = false;
        // The category fragment starts at its root rather than at a folder an earlier test left
        // open.
        BrowseCategoryFragment.currentPath = "/";
        TaskManager.getInstance().unregisterListener(BrowseCategoryFragment.logTag);
        app.onCreate();
        // The scan tables outlive a test too: no file counts as already seen.
        ScanLastDatabase.defaultDbName().clearAll();
        AppHost.mountStorage();
        // The app fixes its card path once per process (AppConstants.ROOT_PATH), while Robolectric
        // gives each test a new external directory: the card of these tests is the app's path.
        mountCard(1048576);
    }

    /**
     * Empties the card directory and registers StatFs figures for it: 2097152 total blocks, with
     * freeBlocks given as both the free and the available count. The default 1048576 free blocks
     * of 4096 bytes make 4 GB free of 8 GB, the text capacityWithRoomLeftOffersNoCleaning expects.
     */
    private static void mountCard(int freeBlocks) {
        File card = new File(AppConstants.ROOT_PATH);
        card.mkdirs();
        // The path is fixed for the whole process, so files placed by an earlier test are still
        // here and must go.
        for (File f : card.listFiles()) {
            delete(f);
        }
        // 8 GB of 4 KB blocks.
        ShadowStatFs.registerStats(card, 2097152, freeBlocks, freeBlocks);
    }

    /**
     * Depth first: children go before their folder, because File.delete does not remove a
     * directory that still has entries. A plain file has a null listFiles, so only the file itself
     * is deleted.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /**
     * Writes size zero bytes at the path under the card root, creating parent folders as needed,
     * and returns the file. A size of 0 gives an empty file.
     */
    private static File place(String path, int size) throws IOException {
        File f = new File(AppConstants.ROOT_PATH, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    /** Starts the app on the test's card; the ScanService it binds runs the scan, which is let end. */
    private MainActivity startAndScan() throws Exception {
        MainActivity main = AppHost.startMounted();
        AppHost.awaitScan();
        // The scan's results are applied through tasks posted to the main looper. Running them
        // here, delayed ones included, puts the counts on the views before any assertion reads
        // them.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return main;
    }

    /** The slot titled {@code title} with its count, e.g. "文档 (1)". */
    public static String slot(MainActivity main, String title) {
        GridView grid = (GridView) main.findViewById(R.id.guide_grid);
        ListAdapter a = grid.getAdapter();
        // Each slot view is built fresh by getView with no recycled view and matched on its title
        // text. A title not on the grid gives null, so an assertEquals against the expected text
        // fails instead of throwing.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, grid);
            if (title.equals(((TextView) v.findViewById(R.id.text)).getText().toString())) {
                return title + " " + ((TextView) v.findViewById(R.id.count)).getText();
            }
        }
        return null;
    }

    static void tapSlot(MainActivity main, String title) {
        GridView grid = (GridView) main.findViewById(R.id.guide_grid);
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, grid);
            if (title.equals(((TextView) v.findViewById(R.id.text)).getText().toString())) {
                // The click passes the slot's position as both position and id. The looper is then
                // drained so the screen the slot opens is showing before the caller continues.
                grid.performItemClick(v, i, i);
                ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
                return;
            }
        }
        throw new AssertionError("no slot " + title);
    }

    static List<String> shownFiles(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.file_list);
        // Asserts the file list is visible, so a call made while a grid or another screen shows
        // fails here rather than reading a stale list. Names come in adapter order.
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void back(MainActivity main) {
        // Calls the activity's key handler directly with a Back down event only, then drains the
        // looper so the previous screen is restored.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @Test
    public void theScanCountsThePlacedFilesPerSlotAndEachListShowsThem() throws Exception {
        place("DCIM/Camera/a.jpg", 30000);
        place("DCIM/Camera/b.jpg", 30000);
        place("Music/song.mp3", 60000);
        place("Documents/note.txt", 100);
        place("apps/game.apk", 100);
        place("Movies/clip.mp4", 60000);

        MainActivity main = startAndScan();

        // The two camera images count once each, giving 2; each of the other placed files fills
        // one slot.
        assertEquals("图片 (2)", slot(main, "图片"));
        assertEquals("音乐 (1)", slot(main, "音乐"));
        assertEquals("文档 (1)", slot(main, "文档"));
        // The APK goes with the packages (MimeTypes files apk under ARCHIVE).
        assertEquals("压缩包 (1)", slot(main, "压缩包"));
        // The media store's video is not counted again by the walk.
        assertEquals("视频 (1)", slot(main, "视频"));
        // Files new since the last scan put the "new" badge on their slot.
        GridView grid = (GridView) main.findViewById(R.id.guide_grid);
        // freshState cleared the scan tables, so every placed file is new. The check is made by
        // grid position (3 shows the badge, 5 does not), so it depends on the grid's slot order.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, null, grid).findViewById(R.id.new_tip2).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(5, null, grid).findViewById(R.id.new_tip2).getVisibility());
        // The scanning animation ends with the scan.
        assertTrue(main.findViewById(R.id.progress_scanning).getVisibility() != View.VISIBLE);

        // The video slot opens a grid of videos instead of the file list, so its count is read
        // from that grid's adapter and not through shownFiles.
        tapSlot(main, "视频");
        GridView videos = (GridView) main.findViewById(R.id.video_grid);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(1, videos.getAdapter().getCount());
        back(main);
        tapSlot(main, "音乐");
        assertEquals(java.util.Arrays.asList("song.mp3"), shownFiles(main));
        back(main);
        tapSlot(main, "文档");
        assertEquals(java.util.Arrays.asList("note.txt"), shownFiles(main));
        back(main);
        tapSlot(main, "压缩包");
        assertEquals(java.util.Arrays.asList("game.apk"), shownFiles(main));
        back(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide_grid).getVisibility());
        // Images open the album screen.
        tapSlot(main, "图片");
        // Robolectric records started activities instead of starting them; the next recorded
        // intent names the album screen.
        assertEquals(AlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWalkKeepsDownloadsAndSkipsHiddenEmptyLogAndTooDeepFiles() throws Exception {
        place("Documents/note.txt", 100);
        place("a/b/c/deep.txt", 100);        // depth 3: walked
        place("a/b/c/d/deeper.txt", 100);    // depth 4: beyond the limit of 3
        place(".secret/hidden.txt", 100);    // hidden folder
        place("Documents/.hidden.txt", 100); // hidden file
        place("Documents/empty.txt", 0);     // empty files are dropped by the category filter
        place("Documents/crash.txt", 100);   // log-like name outside a download folder
        place("Download/pic.png", 100);      // an image outside the media store, in a download folder
        place("Download/error.txt", 100);    // log-like name inside a download folder

        MainActivity main = startAndScan();

        // Worked through: 文档 (2) holds note.txt and deep.txt, while deeper.txt, the two hidden
        // files, empty.txt and crash.txt are dropped. 下载 (2) holds pic.png and error.txt. pic.png
        // is not counted as an image, so 图片 shows 0.
        assertEquals("文档 (2)", slot(main, "文档"));
        assertEquals("下载 (2)", slot(main, "下载"));
        assertEquals("图片 (0)", slot(main, "图片"));
        tapSlot(main, "文档");
        List<String> docs = shownFiles(main);
        assertTrue(docs.toString(), docs.contains("note.txt") && docs.contains("deep.txt"));
        back(main);
        tapSlot(main, "下载");
        List<String> downloads = shownFiles(main);
        assertTrue(downloads.toString(), downloads.contains("pic.png") && downloads.contains("error.txt"));
    }

    @Test
    public void capacityFollowsTheVolumeStatsAndCleanNowOpensTheCleaner() {
        // 0.5 GB of 8 GB free: over the 80% mark.
        mountCard(131072);
        MainActivity main = AppHost.startMounted();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();

        View capacity = main.findViewById(R.id.capacity_area);
        assertEquals(View.VISIBLE, capacity.getVisibility());
        // Both sizes are shown with two decimals and their unit, the free space first.
        assertEquals("可用 512.00MB / 共 8.00GB",
                ((TextView) capacity.findViewById(R.id.capacity_text)).getText().toString());
        // One volume only: the second panel stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.capacity_area2).getVisibility());
        View clean = main.findViewById(R.id.clean_now);
        assertEquals(View.VISIBLE, clean.getVisibility());
        // The click is recorded as a start of the cleaner screen instead of running it.
        clean.performClick();
        assertEquals(FileCleanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void capacityWithRoomLeftOffersNoCleaning() {
        // With the default 4 GB free of 8 GB, half the card is used, and the cleaning button stays
        // hidden.
        MainActivity main = AppHost.startMounted();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals("可用 4.00GB / 共 8.00GB",
                ((TextView) main.findViewById(R.id.capacity_area).findViewById(R.id.capacity_text)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.clean_now).getVisibility());
    }

    @Test
    public void longPressLetsATapEmptyASlotAndPickItsCategory() {
        MainActivity main = AppHost.startMounted();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        GridView grid = (GridView) main.findViewById(R.id.guide_grid);
        // The long press is sent through the grid's listener at position 5. The view is fetched
        // again afterwards because selection mode changes how the adapter builds each slot.
        View first = grid.getAdapter().getView(5, null, grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 5, 5);
        View removable = grid.getAdapter().getView(5, null, grid);
        assertEquals(View.VISIBLE, removable.findViewById(R.id.remove_icon).getVisibility());
        String title = ((TextView) removable.findViewById(R.id.text)).getText().toString();

        // In selection mode a tap empties the slot.
        grid.performItemClick(removable, 5, 5);
        View empty = grid.getAdapter().getView(5, null, grid);
        assertEquals(View.GONE, empty.findViewById(R.id.name_layout).getVisibility());

        // A tap on the empty slot offers the categories not on the grid; picking one fills it.
        grid.performItemClick(empty, 5, 5);
        GridView choices = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.function_grid);
        // Only one category is off the grid: the one just removed. Picking choice 0 therefore puts
        // back the same title, as the assertion below checks.
        assertEquals(1, choices.getAdapter().getCount());
        View choice = choices.getAdapter().getView(0, null, choices);
        choices.performItemClick(choice, 0, 0);
        View filled = grid.getAdapter().getView(5, null, grid);
        assertEquals(title, ((TextView) filled.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, filled.findViewById(R.id.remove_icon).getVisibility());
    }

    @Test
    public void aDocumentSelectedInItsListIsDeletedFromTheCardAndTheList() throws Exception {
        File keep = place("Documents/keep.txt", 100);
        File gone = place("Documents/gone.txt", 100);
        MainActivity main = startAndScan();
        tapSlot(main, "文档");
        ListView list = (ListView) main.findViewById(R.id.file_list);
        int index = shownFiles(main).indexOf("gone.txt");
        // Selects gone.txt by long-pressing its row, found by its index in the shown list;
        // keep.txt stays unselected.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(index, null, list), index, index);
        main.findViewById(R.id.toolbar_item_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // The deletion runs off the main thread. The loop polls up to 100 times at 50 ms (5 s in
        // all) for the file to disappear, then waits 200 ms more before draining the looper so the
        // list update is applied.
        for (int i = 0; i < 100 && gone.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(keep.exists());
        assertTrue(!gone.exists());
        assertEquals(java.util.Arrays.asList("keep.txt"), shownFiles(main));
    }

    @Test
    public void aSongAndADocumentMovedFromTheirListsStayInThemAndTheirSlots() throws Exception {
        // A move on one card renames the file; the move task still moves its index entries.
        place("Music/song.mp3", 60000);
        place("Documents/note.txt", 100);
        File old = new File(AppConstants.ROOT_PATH, "Old");
        old.mkdirs();
        MainActivity main = startAndScan();
        // Each job opens its slot, long-presses its only file, chooses Move, picks the folder Old
        // in the path dialog and confirms.
        for (String[] job : new String[][] {{"音乐", "song.mp3"}, {"文档", "note.txt"}}) {
            tapSlot(main, job[0]);
            ListView list = (ListView) main.findViewById(R.id.file_list);
            list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
            main.findViewById(R.id.toolbar_item_move).performClick();
            ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_path_listview);
            // Clicks every row named Old; only one exists on this card.
            for (int i = 0; i < folders.getAdapter().getCount(); i++) {
                if (((FileInfo) folders.getAdapter().getItem(i)).getName().equals("Old")) {
                    folders.performItemClick(folders.getAdapter().getView(i, null, folders), i, i);
                }
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
            // Waits both for the file to arrive in Old and for the TaskManager to have no running
            // task, so the index entries have been moved before the list and slot are read.
            AppHost.await(() -> new File(old, job[1]).exists() && TaskManager.getInstance().getRunningTasks().isEmpty());
            // The list still shows the moved file, and after Back its slot count is still 1.
            assertEquals(java.util.Arrays.asList(job[1]), shownFiles(main));
            back(main);
            assertEquals(job[0] + " (1)", slot(main, job[0]));
        }
    }

    @Test
    public void refreshInAListRescansAndShowsANewFile() throws Exception {
        place("Documents/old.txt", 100);
        MainActivity main = startAndScan();
        tapSlot(main, "文档");
        assertEquals(java.util.Arrays.asList("old.txt"), shownFiles(main));

        place("Documents/new.txt", 100);
        main.findViewById(R.id.default_toolbar_item_refresh).performClick();
        // A refresh after a finished scan starts a new one and shows the "started" toast; the new
        // file appears once that scan ends.
        assertEquals(main.getString(R.string.menu_category_refresh_started), ShadowToast.getTextOfLatestToast());
        AppHost.awaitScan();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        List<String> shown = shownFiles(main);
        assertEquals(shown.toString(), 2, shown.size());
        assertTrue(shown.contains("new.txt"));
        // A refresh while a scan runs only asks to wait.
        BrowseCategoryFragment.scanFinished = false;
        main.findViewById(R.id.default_toolbar_item_refresh).performClick();
        assertEquals(main.getString(R.string.menu_category_refresh_wait_completed), ShadowToast.getTextOfLatestToast());
    }

    /** The path bar's crumbs joined with "/". */
    private static String pathBar(MainActivity main) {
        // Each child of the crumb box is a TextView, and a '/' follows each crumb, so crumbs A, B
        // and C give "A/B/C/".
        android.view.ViewGroup box = (android.view.ViewGroup) main.categoryFragment.pathLayout.findViewById(R.id.qpath_box_layout);
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < box.getChildCount(); i++) {
            path.append(((TextView) box.getChildAt(i)).getText()).append('/');
        }
        return path.toString();
    }

    @Test
    public void backInsideAZipReturnsToTheArchiveList() throws Exception {
        // A zip with one entry, docs/readme.txt, so its top level lists a single folder named
        // docs.
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(new File(AppConstants.ROOT_PATH, "pack.zip")));
        zip.putNextEntry(new java.util.zip.ZipEntry("docs/readme.txt"));
        zip.write("read me".getBytes("UTF-8"));
        zip.close();
        MainActivity main = startAndScan();
        tapSlot(main, "压缩包");
        final ListView list = (ListView) main.findViewById(R.id.file_list);
        // Tapping the archive opens it in the same list; the wait below covers the time it takes
        // to read the entries.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.await(() -> list.getAdapter().getCount() == 1 && "docs".equals(((FileInfo) list.getAdapter().getItem(0)).getName()));
        // The path bar shows the archive after the category crumb.
        assertEquals("我的手机/压缩包/pack.zip/", pathBar(main));
        // Back leaves the archive and returns to the archive category's list, not to the grid.
        back(main);
        assertEquals(java.util.Arrays.asList("pack.zip"), shownFiles(main));
    }

    @Test
    public void aMediaShortcutAndABrowseActionOpenTheirCategoryWithPathBarAndFiles() throws Exception {
        place("Music/song.mp3", 60000);
        place("Documents/note.txt", 100);
        // This first start and scan fill the index that the shortcut and browse screens below read
        // their files from.
        startAndScan();
        // The shortcut extra names a category path, which opens that category directly with its
        // crumbs and files.
        MainActivity music = Robolectric.buildActivity(MainActivity.class,
                AppHost.launch(new Intent(Intent.ACTION_MAIN).putExtra("key_shortcut", "/音乐/"))).setup().visible().get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals("我的手机/音乐/", pathBar(music));
        assertEquals(java.util.Arrays.asList("song.mp3"), shownFiles(music));
        // The browse action is aimed explicitly at MainActivity, which opens the document
        // category.
        Intent browse = new Intent("com.qihoo.explorer.BROWSE.DOCUMENT").setClassName(app, MainActivity.class.getName());
        MainActivity docs = Robolectric.buildActivity(MainActivity.class, browse).setup().visible().get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals("我的手机/文档/", pathBar(docs));
        assertEquals(java.util.Arrays.asList("note.txt"), shownFiles(docs));
    }
}
