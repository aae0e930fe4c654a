package com.qihoo.explorer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URLConnection;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.task.TaskManager;

import stubs.StubServer;

/**
 * Test helper: the host's part of starting the app as a phone's launcher does, and what a phone's
 * system gives the app and Robolectric does not (its shadows are named in robolectric.properties).
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * The phone's media index (MediaStore): a table per content URI (images, audio, video and their
     * thumbnails), filled at its start from the media files on the card as the phone's scanner does,
     * and taking the app's inserts, updates and deletes by path, as a phone's does for this target.
     */
    public static class MediaIndex extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String kind : new String[] {"images", "audio", "video"}) {
                for (String table : new String[] {"_media", "_thumbnails"}) {
                    db.execSQL("CREATE TABLE " + kind + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                            + " _display_name TEXT, title TEXT, title_key TEXT, bucket_display_name TEXT, album TEXT,"
                            + " is_music INTEGER, date_added INTEGER, image_id INTEGER, video_id INTEGER, kind INTEGER)");
                }
            }
            scan(new File(AppConstants.ROOT_PATH));
            return true;
        }

        private void scan(File dir) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String type = URLConnection.guessContentTypeFromName(files[i].getName());
                if (files[i].isDirectory()) {
                    scan(files[i]);
                } else if (type != null && type.matches("(image|audio|video)/.*")) {
                    String name = files[i].getName();
                    String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                    ContentValues row = new ContentValues();
                    row.put("_data", files[i].getAbsolutePath());
                    row.put("_size", files[i].length());
                    row.put("_display_name", name);
                    row.put("title", title);
                    row.put("title_key", title.toLowerCase());
                    row.put("bucket_display_name", dir.getName());
                    row.put("album", dir.getName());
                    row.put("is_music", type.startsWith("audio") ? 1 : 0);
                    row.put("date_added", files[i].lastModified() / 1000);
                    db.insert(type.substring(0, type.indexOf('/')).replace("image", "images") + "_media", null, row);
                }
            }
        }

        /** content://media/external/images/media → images_media. */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }
    }

    /**
     * The platform's thumbnails decode through ImageDecoder, which this host's graphics lack; here
     * they decode through BitmapFactory.
     */
    @Implements(android.media.ThumbnailUtils.class)
    public static class HostThumbnails {
        @Implementation
        protected static Bitmap createImageThumbnail(String path, int kind) {
            return BitmapFactory.decodeFile(path);
        }
    }

    /**
     * The phone's image thumbnails by media id: its mini and micro kinds decode the indexed file; it
     * has none of another kind (SDK 35's own code throws for them).
     */
    @Implements(MediaStore.Images.Thumbnails.class)
    public static class HostImageThumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver resolver, long id, int kind, BitmapFactory.Options options) {
            if (kind != MediaStore.Images.Thumbnails.MINI_KIND && kind != MediaStore.Images.Thumbnails.MICRO_KIND) {
                return null;
            }
            try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"}, "_id = ?",
                    new String[] {String.valueOf(id)}, null)) {
                return c.moveToFirst() ? BitmapFactory.decodeFile(c.getString(0), options) : null;
            }
        }
    }

    /**
     * The phone's file observers: those of one process share one inotify instance and one thread
     * that hands their events on (Robolectric's own open a watch service and a thread for each
     * observer and never close them, so a test JVM runs out of the user's inotify instances). A
     * folder that is gone when its watch starts is not watched, without an exception, as on a
     * phone. Events are those Robolectric's give: create, delete and modify of a name in the
     * folder, a folder's creation with inotify's ISDIR flag as on a phone. The app watches folders
     * only, each through FileObserver(String, int).
     */
    @Implements(FileObserver.class)
    public static class HostFileObserver {
        private static final Map<WatchKey, List<HostFileObserver>> WATCHES = new HashMap<>();
        private static WatchService service;
        /** inotify's flag on an event about a folder (FileObserver's is hidden from the SDK). */
        private static final int ISDIR = 0x40000000;

        @RealObject
        private FileObserver real;
        private File folder;
        private int mask;
        /** The watch's key while it watches, else null. */
        private WatchKey key;

        @Implementation
        protected void __constructor__(String path, int mask) {
            this.folder = new File(path);
            this.mask = mask;
        }

        @Implementation
        protected void startWatching() throws IOException {
            synchronized (WATCHES) {
                if (service == null) {
                    service = FileSystems.getDefault().newWatchService();
                    Thread thread = new Thread(HostFileObserver::handOn, "FileObserver");
                    thread.setDaemon(true);
                    thread.start();
                }
                if (key == null) {
                    try {
                        key = folder.toPath().register(service, StandardWatchEventKinds.ENTRY_CREATE,
                                StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
                        WATCHES.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
                    } catch (NoSuchFileException e) {
                        // not watched, as inotify_add_watch fails on a phone
                    }
                }
            }
        }

        @Implementation
        protected void stopWatching() {
            synchronized (WATCHES) {
                List<HostFileObserver> observers = key == null ? null : WATCHES.get(key);
                if (observers != null && observers.remove(this) && observers.isEmpty()) {
                    WATCHES.remove(key);
                    key.cancel();
                }
                key = null;
            }
        }

        /** The process ends: so do all its watches. */
        static void endWatches() {
            synchronized (WATCHES) {
                WATCHES.keySet().forEach(WatchKey::cancel);
                WATCHES.clear();
            }
        }

        private static void handOn() {
            while (true) {
                WatchKey key;
                try {
                    key = service.take();
                } catch (InterruptedException e) {
                    return;
                }
                List<WatchEvent<?>> events = key.pollEvents();
                key.reset();
                List<HostFileObserver> observers;
                synchronized (WATCHES) {
                    observers = new ArrayList<>(WATCHES.getOrDefault(key, Collections.emptyList()));
                }
                for (WatchEvent<?> event : events) {
                    int kind = event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? FileObserver.CREATE
                            : event.kind() == StandardWatchEventKinds.ENTRY_DELETE ? FileObserver.DELETE
                            : event.kind() == StandardWatchEventKinds.ENTRY_MODIFY ? FileObserver.MODIFY : 0;
                    // a folder's creation carries inotify's ISDIR flag, as on a phone
                    boolean folder = kind == FileObserver.CREATE
                            && ((Path) key.watchable()).resolve((Path) event.context()).toFile().isDirectory();
                    for (HostFileObserver observer : observers) {
                        if ((observer.mask & kind) != 0) {
                            observer.real.onEvent(folder ? kind | ISDIR : kind, String.valueOf(event.context()));
                        }
                    }
                }
            }
        }
    }

    /**
     * The end of the app's process, for which Robolectric calls Application.onTerminate at each
     * test's end: the app's start-up thread (AutoScanTask), which binds the scan service, and then
     * the scan it starts, both of which a phone's process end would stop, are let finish, and the
     * file observers' watches end, so none runs on into the next test, which shares the card (and
     * would find the media provider of its own start gone, or no ActivityThread to bind with).
     */
    @Implements(Application.class)
    public static class HostApplication extends ShadowApplication {
        private static final String[] START_THEN_SCAN = {
                "com.qihoo.explorer.AutoScanTask", "com.qihoo.explorer.service.ScanTask"};

        @Implementation
        protected void onTerminate() throws InterruptedException {
            for (String task : START_THEN_SCAN) {
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    if (Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().equals(task))) {
                        thread.getKey().join(60000);
                    }
                }
            }
            HostFileObserver.endWatches();
        }
    }

    /**
     * The phone's parts of the app's start: its media index over the card as it now is, and its
     * services created on their first bindService and handed to the caller (Robolectric's own).
     */
    public static void host() {
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** Mounts the emulated external storage and gives it a size (8 GB, half free). */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 1048576, 1048576);
    }

    /** Starts HomeActivity with the given intent and returns the intent it hands on. */
    public static Intent launch(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The launcher icon's start: HomeActivity, then the MainActivity it starts. */
    public static MainActivity start() {
        mountStorage();
        return startMounted();
    }

    /** start() on a card the test has mounted itself (its own size). */
    public static MainActivity startMounted() {
        host();
        Intent next = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }

    /**
     * Starts the stub server on port 80 with its data in root; while another test run of this
     * machine holds the port, it waits (a minute at most).
     */
    public static StubServer startStub(File root) throws Exception {
        for (int i = 0;; i++) {
            try {
                StubServer server = new StubServer(root, 80);
                server.start();
                return server;
            } catch (BindException e) {
                if (i > 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * The card as the app sees it: AppConstants.ROOT_PATH is fixed at its first use in a JVM,
     * while the host gives each test a fresh emulated storage; mounts it with a size.
     */
    public static File card() {
        mountStorage();
        File root = new File(AppConstants.ROOT_PATH);
        root.mkdirs();
        ShadowStatFs.registerStats(root, 2097152, 1048576, 1048576);
        return root;
    }

    /** Taps the category grid's slot of the given type and returns the intent it starts. */
    public static Intent tapSlot(MainActivity main, CategoryType type) {
        GridView grid = main.categoryFragment.categoryGridView;
        for (int i = 0; i < CategoryGuideAdapter.getFunctions().size(); i++) {
            if (CategoryGuideAdapter.getFunctions().get(i) != null
                    && CategoryGuideAdapter.getFunctions().get(i).getFunctionName() == type) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no slot " + type);
    }

    /** Runs the main looper while the app's background threads work, until done holds (20 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Lets the app's deferred start-up run (100 ms on it binds the ScanService) and waits until the
     * scan has ended with the app's own message (none when the auto scan is off).
     */
    public static void awaitScan() throws Exception {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String finished = RuntimeEnvironment.getApplication().getString(R.string.menu_category_refresh_finish);
        await(() -> BrowseCategoryFragment.scanFinished && (finished.equals(ShadowToast.getTextOfLatestToast())
                || !CommonConfigPrefs.getInstance().getBoolean("is_auto_scan_option", Boolean.valueOf(true))));
    }

    /**
     * The card emptied of what earlier tests left: AppConstants keeps the card of the JVM's first
     * test, whose temporary folder Robolectric deletes in the background; that is let finish first.
     */
    public static File freshCard() throws InterruptedException {
        mountStorage();
        File root = new File(AppConstants.ROOT_PATH);
        File earlier = root.getParentFile();
        if (!earlier.equals(Environment.getExternalStorageDirectory().getParentFile())) {
            for (int i = 0; i < 100 && earlier.exists(); i++) {
                Thread.sleep(50);
            }
        }
        deleteTree(root);
        return card();
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** A task manager of its own for each test: the manager keeps its listeners by name. */
    public static void freshTaskManager() throws Exception {
        java.lang.reflect.Field manager = TaskManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }
}
