/*
 * Runs end-to-end Robolectric checks across several parts of the app. Broadcast receivers keep the
 * document category, its selected-path list and the scan database in step with copy, rename and
 * delete. FileOpenWayActivity offers candidate apps and remembers a default, EditActivity reads
 * and saves a text file in a chosen charset, and NodeListProvider answers inserts, queries and
 * deletes. Other tests cover the app-files slot, RecommendOpenWay, ClipboardService's floating
 * view and the file watcher. The write and indexed helpers are shared, and resetStatics clears the
 * settings singletons and the home grid slot list before every test.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.appfile.AppInfo;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.db.NodeListProvider;
import com.qihoo.explorer.db.UriContract;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.model.FuncModel;
import com.qihoo.explorer.notepad.EditActivity;
import com.qihoo.explorer.receiver.FileCopyReceiver;
import com.qihoo.explorer.receiver.FileDeleteReceiver;
import com.qihoo.explorer.receiver.FileReceiver;
import com.qihoo.explorer.receiver.FileRenameReceiver;
import com.qihoo.explorer.service.ClipboardService;
import com.qihoo.explorer.service.FileRenameService;
import com.qihoo.explorer.service.LocalBinder;
import com.qihoo.explorer.util.FileCategory2;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OpenWayJobsTest {
    /**
     * The actions the tests broadcast. Each receiver is registered with a filter on exactly one of
     * them.
     */
    static final String ACTION_COPY = "com.qihoo.explorer.fragment.BROADCAST_FILE_COPY";
    static final String ACTION_DELETE = "com.qihoo.explorer.fragment.BROADCAST_FILE_DELETE";
    static final String ACTION_RENAME = "com.qihoo.explorer.fragment.BROADCAST_FILE_RENAME";

    /**
     * Creates the parent folders, then writes the text encoded in the given charset and closes the
     * stream. Empty text gives a zero-length file. The file is returned so a call can sit inside
     * an assignment.
     */
    static File write(File f, String text, String charset) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(charset));
        out.close();
        return f;
    }

    /**
     * Does a linear search over every DOCUMENT row of the default scan database. It compares each
     * item's absolute path with the argument by exact string equality, so a path in another form
     * is not found.
     */
    static boolean indexed(String path) {
        for (FileItem item : ScanNewDatabase.defaultDbName().queryByCategory(FileCategory2.DOCUMENT)) {
            if (item.getFile().getAbsolutePath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** The app's settings singletons and home grid slots outlive a test in this JVM. */
    @Before
    public void resetStatics() {
        CommonPreferences.instance = null;
        CommonConfigPrefs.instance = null;
        CategoryGuideAdapter.getFunctions().clear();
    }

    @Test
    public void receiversKeepTheIndexInStepWithCopyRenameAndDelete() throws Exception {
        AppHost.start();
        File root = AppHost.card();
        Application app = RuntimeEnvironment.getApplication();
        // All three receivers are registered on the application context, the same one
        // sendBroadcast is called on below. Their onReceive runs when the main looper is idled.
        app.registerReceiver(new FileCopyReceiver(), new IntentFilter(ACTION_COPY));
        app.registerReceiver(new FileDeleteReceiver(), new IntentFilter(ACTION_DELETE));
        app.registerReceiver(new FileRenameReceiver(), new IntentFilter(ACTION_RENAME));
        // The DOCUMENT category must already exist in the map after start; otherwise every later
        // check on docs would throw.
        final FileCategory docs = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.DOCUMENT);
        assertNotNull(docs);

        // A downloaded document; an empty one (category filter) and a hidden one stay out.
        final File report = write(new File(root, "Download/report.txt"), "quarterly figures", "UTF-8");
        File empty = write(new File(root, "Download/empty.txt"), "", "UTF-8");
        File hidden = write(new File(root, "Download/.notes/todo.txt"), "buy milk", "UTF-8");
        // Copy and delete broadcasts carry a string array list, while rename carries single
        // strings. Here all three new paths go in one list, and only the report is expected to be
        // taken in.
        app.sendBroadcast(new Intent(ACTION_COPY).putStringArrayListExtra(FileReceiver.newFileNameListKey,
                new ArrayList<String>(Arrays.asList(report.getPath(), empty.getPath(), hidden.getPath()))));
        ShadowLooper.idleMainLooper();
        assertTrue(docs.findFileItemsByPath(report.getPath()));
        assertFalse(docs.findFileItemsByPath(empty.getPath()) || docs.findFileItemsByPath(hidden.getPath()));
        // The path list kept per category gains the new document too, not just the category's
        // items.
        assertTrue(BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.DOCUMENT).contains(report.getPath()));
        assertTrue(indexed(report.getPath()));

        // Renamed on the card: the index follows off the main thread, and the rename service is told.
        final File renamed = new File(root, "Download/report-2014.txt");
        assertTrue(report.renameTo(renamed));
        // The old path goes under fileNameListKey and the new one under newFileNameListKey.
        app.sendBroadcast(new Intent(ACTION_RENAME).putExtra(FileReceiver.fileNameListKey, report.getPath())
                .putExtra(FileReceiver.newFileNameListKey, renamed.getPath()));
        // Both conditions must hold at once, so the wait ends only after the new row is in and the
        // old one is gone.
        AppHost.await(() -> indexed(renamed.getPath()) && !indexed(report.getPath()));
        assertTrue(docs.findFileItemsByPath(renamed.getPath()));
        assertFalse(docs.findFileItemsByPath(report.getPath()));
        Intent service;
        // Skips any other services started since launch. If FileRenameService was never started,
        // getNextStartedService returns null and the loop throws.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!FileRenameService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(renamed.getPath(), service.getStringExtra(FileReceiver.newFileNameListKey));

        // Deleted by the clean screen: it leaves the category, its path list and the index.
        assertTrue(renamed.delete());
        // The file is deleted from the card before the broadcast, so the receiver is told about a
        // file that no longer exists.
        app.sendBroadcast(new Intent(ACTION_DELETE).putStringArrayListExtra(FileReceiver.fileNameListKey,
                new ArrayList<String>(Arrays.asList(renamed.getPath()))));
        ShadowLooper.idleMainLooper();
        assertFalse(docs.findFileItemsByPath(renamed.getPath()));
        assertFalse(BrowseCategoryFragment.selectedPathsByCategory.get(FileCategory2.DOCUMENT).contains(renamed.getPath()));
        assertFalse(indexed(renamed.getPath()));
    }

    /**
     * Builds a ResolveInfo that carries only what the chooser needs: package, activity name and
     * label. For "com.example.notes" the activity is "com.example.notes.ViewActivity".
     */
    static ResolveInfo viewer(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ViewActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void chooserListsTheAppsAndRemembersTheDefault() throws Exception {
        AppHost.mountStorage();
        Application app = RuntimeEnvironment.getApplication();
        // Not a text file: the app's own editor would take text/plain.
        File book = write(new File(AppHost.card(), "books/story.pdf"), "once upon a time", "UTF-8");
        // The cache is static and outlives earlier tests. Clearing it means no default is known
        // before the chooser runs.
        FileOpenWayActivity.defaultAppCache.clear();
        ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>(Arrays.asList(
                viewer("com.example.reader", "Reader"), viewer("com.example.notes", "Notes")));

        // No system default and nothing saved: the chooser is shown with the candidates.
        FileOpenWayActivity.openFile(app, book.getPath(), apps);
        // With two candidates and no default, openFile starts the chooser activity instead of an
        // app.
        Intent chooserIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(FileOpenWayActivity.class.getName(), chooserIntent.getComponent().getClassName());
        FileOpenWayActivity chooser = Robolectric.buildActivity(FileOpenWayActivity.class, chooserIntent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the row view at index 1 selects the second candidate, Notes.
        list.getAdapter().getView(1, null, list).performClick();
        CheckBox setDefault = (CheckBox) chooser.findViewById(R.id.chk_set_default);
        assertTrue(setDefault.isEnabled());
        setDefault.setChecked(true);
        // Opening with the box checked launches Notes with ACTION_VIEW, the file URI and the PDF
        // MIME type, then finishes the chooser.
        chooser.findViewById(R.id.open_file).performClick();

        Intent opened = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.example.notes", opened.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(book), opened.getData());
        assertEquals("application/pdf", opened.getType());
        assertTrue(chooser.isFinishing());

        // Next time (also after a restart) the saved app opens the file at once.
        FileOpenWayActivity.openFile(app, book.getPath(), apps);
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // With the in-memory cache cleared, the default found next must come from where it was
        // saved, not from the cache.
        FileOpenWayActivity.defaultAppCache.clear();
        FileOpenWayActivity.openFile(app, book.getPath(), apps);
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // In the chooser the default starts selected and cannot be made default again.
        chooser = Robolectric.buildActivity(FileOpenWayActivity.class, chooserIntent).setup().get();
        assertEquals(1, chooser.adapter.getSelectedIndex());
        assertFalse(((CheckBox) chooser.findViewById(R.id.chk_set_default)).isEnabled());
    }

    @Test
    public void chooserWithNothingToOfferClosesWithAMessage() {
        AppHost.mountStorage();
        Application app = RuntimeEnvironment.getApplication();
        // A path extra is given but no candidate list, so the chooser finishes at once and shows
        // the open-failed toast.
        Intent intent = new Intent(app, FileOpenWayActivity.class).putExtra("path", "/sdcard/data.xyz");
        FileOpenWayActivity chooser = Robolectric.buildActivity(FileOpenWayActivity.class, intent).setup().get();
        assertTrue(chooser.isFinishing());
        assertEquals(app.getString(R.string.download_file_complete_open_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a MENU key-down to the editor and returns the popup window the shadow application saw
     * last. The menu's items are looked up in that popup's content view.
     */
    private static PopupWindow openMenu(EditActivity editor) {
        editor.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void editorOpensATextFileSwitchesCharsetAndSaves() throws Exception {
        AppHost.mountStorage();
        CommonPreferences.getInstance().putString("notepad_charset_setting", "");
        // The file is written as UTF-8 with no byte order mark.
        final File note = write(new File(AppHost.card(), "notes/笔记.txt"), "中文内容", "UTF-8");

        // Opened from another app through the VIEW filter; without a byte order mark GBK is assumed.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(note), "text/plain");
        final EditActivity editor = Robolectric.buildActivity(EditActivity.class, view).setup().get();
        final EditText content = (EditText) editor.findViewById(R.id.fullscreen_content);
        // Loading runs off the main thread, so the test waits for any text before checking that it
        // does not match the UTF-8 original.
        AppHost.await(() -> content.getText().length() > 0);
        assertFalse("中文内容".equals(content.getText().toString()));

        // Menu > charset > UTF-8 reads it again correctly.
        openMenu(editor).getContentView().findViewById(R.id.item_charset).performClick();
        ListView charsets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Row 1 of the charset dialog is picked. The file is then read again, and the wait lasts
        // until the text matches.
        charsets.performItemClick(charsets.getAdapter().getView(1, null, charsets), 1, 1);
        AppHost.await(() -> "中文内容".equals(content.getText().toString()));

        // An edit saved through the menu is written in the chosen charset.
        content.setText("改过的内容");
        openMenu(editor).getContentView().findViewById(R.id.item_op).performClick();
        // The file is read back right after the click, which requires the save to finish before
        // performClick returns.
        assertEquals("改过的内容", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        assertEquals(editor.getString(R.string.notepad_saved), ShadowToast.getTextOfLatestToast());
        // Indentation and the last line's end are part of the text and are saved as they are.
        content.setText("  缩进\n");
        openMenu(editor).getContentView().findViewById(R.id.item_op).performClick();
        assertEquals("  缩进\n", new String(Files.readAllBytes(note.toPath()), "UTF-8"));

        // Leaving with a later edit asks first; OK saves it and tells the caller the file changed.
        content.setText("再改一次");
        // BACK with unsaved text opens a confirm dialog. Its OK button saves the text, finishes
        // the editor and sets KEY_IS_CHANGED to true in the result intent.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals("再改一次", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
        assertTrue(editor.isFinishing());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra(EditActivity.KEY_IS_CHANGED, false));
    }

    @Test
    public void nodeListProviderAnswersItsQueries() {
        // Registers the provider under UriContract.AUTHORITY so calls on the resolver reach it.
        Robolectric.setupContentProvider(NodeListProvider.class, UriContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues[] nodes = new ContentValues[3];
        String[] names = { "/photos/a.jpg", "/photos/b.jpg", "/photos/trip" };
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new ContentValues();
            nodes[i].put("name", names[i]);
            nodes[i].put("nid", "n" + i);
            nodes[i].put("parent_path", "/photos/");
            // The first two nodes get type 0 and the third gets type 1. All three share one parent
            // path.
            nodes[i].put("type", i == 2 ? 1 : 0);
        }
        assertEquals(3, resolver.bulkInsert(UriContract.CONTENT_URI, nodes));
        // A node already listed under its name is not inserted twice.
        resolver.insert(UriContract.CONTENT_URI, nodes[0]);
        Cursor c = resolver.query(UriContract.CONTENT_URI, null, "parent_path = ?", new String[] { "/photos/" }, null);
        assertEquals(3, c.getCount());
        c.close();

        // The file's row goes by its name; a folder's listing goes by its path.
        resolver.delete(UriContract.CONTENT_URI, NodeListProvider.TYPE_FILE, new String[] { "/photos/a.jpg" });
        c = resolver.query(UriContract.CONTENT_URI, new String[] { "name" }, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
        // With METHOD_DELETE_BY_PATH the argument is the parent path, so the two remaining nodes
        // under "/photos/" go and the count drops to 0.
        resolver.delete(UriContract.CONTENT_URI, NodeListProvider.METHOD_DELETE_BY_PATH, new String[] { "/photos/" });
        c = resolver.query(UriContract.CONTENT_URI, new String[] { "name" }, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void appFilesSlotListsTheInstalledApps() throws Exception {
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.versionName = "2.1";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.nonLocalizedLabel = "Reader";
        // Installed through the shadow package manager before MainActivity starts, so the app list
        // can include it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);
        MainActivity main = AppHost.start();
        // The app-files slot (the grid has free slots, so AppHost.tapSlot cannot be used).
        GridView grid = main.categoryFragment.categoryGridView;
        List<FuncModel> slots = CategoryGuideAdapter.getFunctions();
        // Null entries are free slots and are skipped. Only the slot holding APPFILE is clicked.
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i) != null && slots.get(i).getFunctionName() == CategoryType.APPFILE) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        final ListView list = main.categoryFragment.listView;
        // The adapter may still be null while the list loads, which the loop condition guards
        // against. The wait ends once a row shows both the label and the version.
        AppHost.await(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                AppInfo app = (AppInfo) list.getAdapter().getItem(i);
                if ("Reader".equals(app.label) && "2.1".equals(app.version)) {
                    return true;
                }
            }
            return false;
        });

        // Tapping the app opens its folders (its data folder first).
        int row = 0;
        // The wait above has already found this row, so the loop cannot run past the end.
        while (!"Reader".equals(((AppInfo) list.getAdapter().getItem(row)).label)) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        assertEquals(FileCategory2.APPFILE_SUB, BrowseCategoryFragment.currentCategory);
        FileCategory folders = BrowseCategoryFragment.categoryInfoMap.get(FileCategory2.APPFILE_SUB);
        // The first folder listed for the app is /data/data followed by the package name.
        assertEquals("/data/data/com.example.reader", folders.getFileItems().get(0).getFile().getPath());
        assertTrue(BrowseCategoryFragment.currentPath.endsWith("Reader/"));
        // Back from the app's folders returns to the app list.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waits until the list again holds AppInfo rows rather than folder items.
        AppHost.await(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof AppInfo);
        assertEquals(FileCategory2.APPFILE, BrowseCategoryFragment.currentCategory);
    }

    @Test
    public void recommendOpenWayShowsTheAppRecommendedForAListedType() {
        AppHost.mountStorage();
        // Only a data URI with an .epub name is passed; no file is created for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendOpenWay.class)
                .setData(Uri.fromFile(new File(AppHost.card(), "books/story.epub")));
        RecommendOpenWay screen = Robolectric.buildActivity(RecommendOpenWay.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertFalse(screen.isFinishing());
        // The first row shows the recommended app's name for this file type, and the screen stays
        // open.
        assertEquals("电子书阅读器", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_app_name)).getText().toString());
    }

    @Test
    public void clipboardEntryFloatsOverTheScreenAndReportsTaps() {
        AppHost.mountStorage();
        // The service is only created, not started. The test reaches it through the binder that
        // onBind returns.
        ServiceController<ClipboardService> controller = Robolectric.buildService(ClipboardService.class).create();
        // A bound client gets the service through its binder and sets the callback.
        ClipboardService service = ((LocalBinder) controller.get().onBind(new Intent())).getService();
        final int[] taps = { 0 };
        service.setCallback(() -> taps[0]++);
        // positionAtCenter is called twice, but the window manager holds one view afterwards, so a
        // second call adds no second view.
        service.positionAtCenter();
        service.positionAtCenter();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        // Clicking the floating view runs the callback once, which raises the counter to 1.
        windows.getViews().get(0).performClick();
        assertEquals(1, taps[0]);
        // Destroying the service removes its view from the window manager.
        controller.destroy();
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void fileWatcherStartedAfterTheScanIndexesNewAndDeletedFiles() throws Exception {
        AppHost.mountStorage();
        File root = new File(AppConstants.rootDirPath);
        // The Documents folder exists before the watcher starts. The memo written into it
        // afterwards must then be indexed, and dropped from the index once deleted.
        new File(root, "Documents").mkdirs();
        ((QihooApplication) RuntimeEnvironment.getApplication()).startFileWatcher();
        final File memo = write(new File(root, "Documents/memo.txt"), "call back", "UTF-8");
        AppHost.await(() -> indexed(memo.getPath()));
        assertTrue(memo.delete());
        AppHost.await(() -> !indexed(memo.getPath()));
        // Work is created after the watcher started. The one-second pause comes before a file is
        // written inside the new folder, and that file must be indexed too.
        assertTrue(new File(root, "Work").mkdir());
        Thread.sleep(1000);
        final File todo = write(new File(root, "Work/todo.txt"), "buy milk", "UTF-8");
        AppHost.await(() -> indexed(todo.getPath()));
    }
}
