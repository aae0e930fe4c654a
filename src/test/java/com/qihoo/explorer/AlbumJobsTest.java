package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.service.ScanService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    /** The device's media index (MediaStore), here a stand-in serving the images on the card. */
    public static class MediaIndex extends ContentProvider {
        static final List<File> images = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int n = 0; n < images.size(); n++) {
                    File f = images.get(n);
                    // The listing only: per-file lookups (thumbnail ids) find no entry here.
                    if (!f.exists() || args != null) {
                        continue;
                    }
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String col = projection[i];
                        row[i] = MediaStore.MediaColumns.DATA.equals(col) ? f.getAbsolutePath()
                                : MediaStore.MediaColumns.SIZE.equals(col) ? (Object) f.length()
                                : "_id".equals(col) ? (Object) (n + 1)
                                : MediaStore.MediaColumns.DISPLAY_NAME.equals(col) ? f.getName()
                                : f.getParentFile().getName();
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File storage() {
        AppHost.mountStorage();
        File root = new File(AppConstants.ROOT_PATH);
        root.mkdirs();
        ShadowStatFs.registerStats(root, 2097152, 1048576, 1048576);
        return root;
    }

    static File image(File root, String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaIndex.images.add(f);
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Cards on the album grid as "name(count)". */
    static Set<String> albums(AlbumActivity album) {
        Set<String> titles = new HashSet<String>();
        GridView grid = album.mSurfaceGridView;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.surface_title)).getText().toString());
        }
        return titles;
    }

    /** App start with three images in two folders, the media scan, and a tap on the image slot. */
    static ActivityController<AlbumActivity> openAlbum() throws Exception {
        File root = storage();
        MediaIndex.images.clear();
        BrowseCategoryFragment.fileItemCache.clear();
        image(root, "DCIM/Camera/a.jpg");
        image(root, "DCIM/Camera/b.jpg");
        image(root, "Pictures/Shots/c.png");
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        MainActivity main = AppHost.start();
        // The scan service the app binds at start (the host creates bound services on demand).
        Robolectric.buildService(ScanService.class).create();
        waitFor(() -> BrowseCategoryFragment.scanFinished);

        GridView grid = main.categoryFragment.categoryGridView;
        Intent next = null;
        for (int i = 0; i < CategoryGuideAdapter.getFunctions().size(); i++) {
            if (CategoryGuideAdapter.getFunctions().get(i).getFunctionName() == CategoryType.IMAGE) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                next = shadowOf(main).getNextStartedActivity();
            }
        }
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumActivity.class, next).setup();
    }

    @Test
    public void albumListsTheFoldersOfTheImagesWithTheirCounts() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        Set<String> expected = new HashSet<String>();
        expected.add("Camera(2)");
        expected.add("Shots(1)");
        assertEquals(expected, albums(album));
        assertEquals(View.VISIBLE, album.mSurfaceGridView.getVisibility());
        screen.destroy();
    }
}
