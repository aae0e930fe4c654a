/*
 * Drives the trash clear from CleanConfig the way the host would, against files written under the
 * emulated external storage. scan runs on a thread of its own and reports items through callbacks,
 * and the scan helper collects them until a result code arrives. card() must run before any scan,
 * because it mounts storage and registers package stats for the installed apps. The assertions
 * match items by their numeric type and check sizes, counts and selection; the first test then
 * clears the found list and checks which files remain.
 */
package com.qihoo360.mobilesafe.opti.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;

import com.qihoo.explorer.AppHost;
import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashClear;
import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashScan;
import com.qihoo360.mobilesafe.opti.i.trashclear.ITrashClear;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;
import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;
import com.qihoo360.mobilesafe.opti.i.whitelist.UserBWRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Behind the authorization check: the trash clear the module hands to the host scans a prepared
 * tree on the card (no native library, no rule files) and clears what it found.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanEngineScanTest {

    /**
     * Missing parent folders are created first, since the fixture paths nest below the card. The
     * file holds size zero bytes, so its length equals size exactly, which the size assertions
     * rely on.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Returns the one item of the given type, or null when none matches. A second match fails at
     * the assertEquals, so each type may occur at most once in a scan result.
     */
    private static TrashInfo ofType(List<TrashInfo> items, int type) {
        TrashInfo found = null;
        for (TrashInfo item : items) {
            if (item.type == type) {
                assertEquals(null, found);
                found = item;
            }
        }
        return found;
    }

    /** Scans as the host does (on a thread of its own) and returns what was found. */
    private static List<TrashInfo> scan(final ITrashClear trash) throws Exception {
        // Callbacks arrive on the scanning thread while the test thread reads the list afterwards,
        // hence a concurrent list rather than a plain ArrayList.
        final List<TrashInfo> found = new CopyOnWriteArrayList<TrashInfo>();
        // Holds the result code; -1 means onFinished has not run yet, and the one-element array
        // lets the anonymous callback write it.
        final int[] scanned = {-1};
        new Thread(() -> trash.scan(new ICallbackTrashScan() {
            public void onStart() {
            }

            public void onProgress(int progress, int max, String path) {
            }

            public void onFoundItem(TrashInfo trashInfo) {
                found.add(trashInfo);
            }

            public void onFinished(int resultCode) {
                scanned[0] = resultCode;
            }
        })).start();
        // Blocks in AppHost.await on the condition that onFinished has stored a code; the next
        // line then requires that code to be 1.
        AppHost.await(() -> scanned[0] != -1);
        assertEquals(1, scanned[0]);
        return found;
    }

    /** The card, with the package cache sizes the scan asks the system for (none holds cache). */
    private static File card(Context ctx) throws Exception {
        AppHost.mountStorage();
        PackageManager pm = ctx.getPackageManager();
        // Each installed package gets a fresh PackageStats, so every size query the scan makes has
        // an answer, and none reports cache.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            shadowOf(pm).addPackage(pm.getPackageInfo(app.packageName, 0), new PackageStats(app.packageName));
        }
        return Environment.getExternalStorageDirectory();
    }

    @Test
    public void scanReportsTempLogAndApkItemsAndClearRemovesThem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File card = card(ctx);
        // Of these five fixtures, the .TMP, crash.log and .apk files are expected as items, while
        // gps.log and the .mp3 must survive both the scan and the clear.
        File tmp = write(new File(card, "work/cache/a.TMP"), 1000);
        File log = write(new File(card, "work/app/crash.log"), 2000);
        File gps = write(new File(card, "work/gps.log"), 50);
        File apk = write(new File(card, "Download/old.apk"), 3000);
        File keep = write(new File(card, "Music/song.mp3"), 4000);

        ITrashClear trash = CleanConfig.getInstance().getTrashClearImpl(ctx);
        List<TrashInfo> found = scan(trash);
        // Exactly three items: 1000 bytes under type 361, 2000 under 363, and the 3000-byte apk
        // under 34.
        assertEquals(3, found.size());
        TrashInfo temp = ofType(found, 361);
        assertEquals(1000, temp.size);
        assertEquals(1, temp.count);
        // gps.log is kept
        TrashInfo logs = ofType(found, 363);
        assertEquals(2000, logs.size);
        assertEquals(1, logs.count);
        TrashInfo apkInfo = ofType(found, 34);
        assertEquals(apk.getAbsolutePath(), apkInfo.path);
        assertEquals(3000, apkInfo.size);
        // Every item comes preselected; the clear below is then handed the whole list unfiltered.
        for (TrashInfo info : found) {
            assertTrue(info.isSelected);
        }

        final int[] cleared = {-1};
        final String[] progress = {null};
        // The assertions follow clear at once, with no wait, so its callbacks must all have run
        // before clear returns.
        trash.clear(found, new ICallbackTrashClear() {
            public void onStart() {
            }

            public void onProgress(int fileCount, int clearedFileCount, TrashInfo info) {
                // Only the last progress call survives in progress[0].
                progress[0] = clearedFileCount + "/" + fileCount;
            }

            public void onFinished(int resultCode) {
                cleared[0] = resultCode;
            }
        });

        assertEquals(1, cleared[0]);
        // one step an item, not one more a file of it
        assertEquals("3/3", progress[0]);
        // The three reported files are gone, while the two never reported remain.
        assertFalse(tmp.exists());
        assertFalse(log.exists());
        assertFalse(apk.exists());
        assertTrue(gps.exists());
        assertTrue(keep.exists());
    }

    @Test
    public void anApkOnTheUsersWhiteListIsFoundButNotSelected() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File apk = write(new File(card(ctx), "Download/keep.apk"), 3000);
        // The host's APK white list (list 3), as its detail dialog's box adds to it.
        IUserBWList whiteList = CleanConfig.getInstance().getUserBWListImpl(ctx, 3);
        // The record names the apk by type 34 and absolute path, the same type and path the scan
        // reports for it.
        UserBWRecord record = new UserBWRecord();
        record.type = 34;
        record.path = apk.getAbsolutePath();
        whiteList.addRecord(record);
        whiteList.save();

        // The apk is still reported by a fresh trash clear, but it is marked as on the white list
        // and left unselected.
        TrashInfo kept = ofType(scan(CleanConfig.getInstance().getTrashClearImpl(ctx)), 34);
        assertEquals(apk.getAbsolutePath(), kept.path);
        assertTrue(kept.isInWhiteList);
        assertFalse(kept.isSelected);
        // The scan leaves the white list holding the record.
        assertEquals(apk.getAbsolutePath(), whiteList.getList().get(0).path);
    }

    @Test
    public void thumbnailsWithoutImageAndLostFilesAreFound() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File card = card(ctx);
        // This 500-byte jpg plus the 1200 one-byte t*.jpg files make the 1700 bytes asserted for
        // type 367.
        write(new File(card, "DCIM/.thumbnails/1234.jpg"), 500);
        // more thumbnails than one media query takes arguments
        for (int i = 0; i < 1200; i++) {
            write(new File(card, "DCIM/.thumbnails/t" + i + ".jpg"), 1);
        }
        AppHost.host();
        // A non-.jpg file in the same folder, counted apart as the 700-byte type 362 item.
        write(new File(card, "DCIM/.thumbnails/.thumbdata3-1763508120"), 700);
        // Two 300-byte lost files; the item reports 2 x 4096 = 8192 bytes, not their real 600.
        write(new File(card, "LOST.DIR/0001"), 300);
        write(new File(card, "LOST.DIR/0002"), 300);

        List<TrashInfo> found = scan(CleanConfig.getInstance().getTrashClearImpl(ctx));

        // Three items: the invalid jpg thumbnails, the other thumbnail file and the lost files.
        assertEquals(3, found.size());
        // a .jpg thumbnail whose image is gone is invalid and preselected
        TrashInfo invalid = ofType(found, 367);
        assertEquals(1700, invalid.size);
        assertTrue(invalid.isSelected);
        // other files of the folder are the gallery's thumbnails, only offered
        TrashInfo gallery = ofType(found, 362);
        assertEquals(700, gallery.size);
        assertFalse(gallery.isSelected);
        // each lost file counts 4096 bytes
        TrashInfo lost = ofType(found, 365);
        assertEquals(2, lost.count);
        assertEquals(8192, lost.size);
    }
}
