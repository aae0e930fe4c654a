/*
 * Robolectric tests that drive the album screen end to end. openAlbum wipes DCIM and Pictures on
 * the JVM's card and clears the static file cache and selection. It then writes three noise images
 * (two in DCIM/Camera, one in Pictures/Shots), starts the app, waits for the media scan, and opens
 * the album through the image slot or the launcher shortcut. Each test acts through views, dialogs
 * and the "more" popup by way of helpers that find cells by title or file name. It then checks
 * both the files on disk and the album cards' "name(count)" titles, waiting for background jobs
 * with AppHost.await.
 */
package com.qihoo.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.constants.CategoryType;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    /**
     * Writes a 160x120 PNG of random pixels to root/path and returns the file.
     */
    static File image(File root, String path) throws Exception {
        File f = new File(root, path);
        // Creates folders such as DCIM/Camera first, because FileOutputStream cannot create a file
        // in a missing folder.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // A photo's worth of noise: the app leaves images of 20 KB or less out of its index.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Seeding with the path's hash gives each path the same bytes on every run and gives
        // different paths different bytes.
        java.util.Random random = new java.util.Random(path.hashCode());
        // Walks the pixels row by row: x is i % 160 and y is i / 160, so i = 161 is pixel (1, 1).
        for (int i = 0; i < 160 * 120; i++) {
            picture.setRGB(i % 160, i / 160, random.nextInt());
        }
        // 19200 random RGB pixels hardly compress, so the file stays near 57 KB, well above the 20
        // KB cut-off.
        javax.imageio.ImageIO.write(picture, "png", out);
        out.close();
        return f;
    }

    /** Taps the card of the album whose title starts with name (long: a long press). */
    static void tapAlbum(AlbumActivity album, String name, boolean longPress) {
        // Reads cells from the adapter rather than from laid-out children, so positions that are
        // not on screen are found too.
        GridView grid = album.mSurfaceGridView;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Matches by prefix because titles carry the count, e.g. "Camera(2)". Every matching
            // card is tapped, not just the first.
            if (((TextView) cell.findViewById(R.id.surface_title)).getText().toString().startsWith(name)) {
                if (longPress) {
                    // Calls the listener directly with the position used as the id.
                    grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
                } else {
                    grid.getOnItemClickListener().onItemClick(grid, cell, i, i);
                }
            }
        }
    }

    /** In the folder picker the toolbar opened: walks down the named folders and confirms. */
    static void choosePath(String... folders) {
        // The latest dialog is the folder picker that the copy or move button just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.select_path_listview);
        // The adapter is read again for each name, so each click is expected to have listed the
        // chosen folder's contents before the next name is looked up.
        for (String folder : folders) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((FileInfo) list.getAdapter().getItem(i)).getName().equals(folder)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    // Only the first entry with that name is clicked.
                    break;
                }
            }
        }
        // Confirms whatever folder the picker now shows.
        picker.findViewById(R.id.dialog_ok_btn).performClick();
    }

    /** In an album (detail mode): a long press on the image of that name selects it. */
    static void selectImage(AlbumActivity album, String name) {
        // Long-presses every item whose file name matches, passing null as the view.
        for (int i = 0; i < album.mDetailAdapter.getItems().size(); i++) {
            if (album.mDetailAdapter.getItems().get(i).getFile().getName().equals(name)) {
                album.mDetailGridView.getOnItemLongClickListener().onItemLongClick(album.mDetailGridView, null, i, i);
            }
        }
    }

    /**
     * A HashSet, so comparisons ignore order and duplicates.
     */
    static Set<String> set(String... items) {
        return new HashSet<String>(java.util.Arrays.asList(items));
    }

    /** The toolbar's "more" menu item. */
    static void more(AlbumActivity album, int item) {
        // Opens the popup first; the item is then looked up in the newest popup window's content.
        album.findViewById(R.id.toolbar_item_more).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
    }

    /** Cards on the album grid as "name(count)". */
    static Set<String> albums(AlbumActivity album) {
        // Titles are collected into a set, so the order of the cards on the grid does not matter.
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
        return openAlbum(false);
    }

    /** With shortcut, the album opens from the launcher's "图片" shortcut instead of the slot. */
    static ActivityController<AlbumActivity> openAlbum(boolean shortcut) throws Exception {
        // Everything below happens on this card: the image files, the deletions and the later
        // assertions.
        File root = AppHost.card();
        // The card is the JVM's: the photos that earlier tests left are gone, as the index's rows are.
        AppHost.deleteTree(new File(root, "DCIM"));
        AppHost.deleteTree(new File(root, "Pictures"));
        // Without clearing this static cache, the grid could show entries left by an earlier test.
        BrowseCategoryFragment.fileItemCache.clear();
        // The selection is static as well; a stale path would end up in the toolbar jobs of the
        // next test.
        BrowseBaseFragment.selectedPaths.clear();
        // Two images here and one below give the expected cards "Camera(2)" and "Shots(1)".
        image(root, "DCIM/Camera/a.jpg");
        image(root, "DCIM/Camera/b.jpg");
        image(root, "Pictures/Shots/c.png");
        MainActivity main = AppHost.start();
        // Waits until the scan has indexed the three images; otherwise the album could open with
        // fewer cards.
        AppHost.awaitScan();

        // tapSlot returns the intent that the tap on the image slot started.
        Intent next = AppHost.tapSlot(main, CategoryType.IMAGE);
        if (shortcut) {
            // The shortcut AndroidUtils.addMediaShortcuts installs: HomeActivity with the folder.
            Intent launcher = new Intent(Intent.ACTION_MAIN).putExtra("key_shortcut", AppConstants.PICTURES_DIR);
            // An explicit class name, so the intent reaches HomeActivity rather than any app that
            // handles ACTION_MAIN.
            launcher.setClassName(main, HomeActivity.class.getName());
            // setup() runs create, start and resume, which is where HomeActivity acts on the
            // shortcut extra.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
            // The album screen is started on top of MainActivity (the host hands out the later first).
            next = shadowOf(home).getNextStartedActivity();
            // The second intent handed out names MainActivity.
            assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Either route must end in an intent for AlbumActivity.
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        // setup() brings the album screen to resumed, with the album grid built from the index.
        return Robolectric.buildActivity(AlbumActivity.class, next).setup();
    }

    @Test
    public void albumListsTheFoldersOfTheImagesWithTheirCounts() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        assertEquals(set("Camera(2)", "Shots(1)"), albums(album));
        // The album screen opens on the grid of album cards, not on the images of one album.
        assertEquals(View.VISIBLE, album.mSurfaceGridView.getVisibility());
        // Destroying the screen ends its lifecycle before the next test builds its own.
        screen.destroy();
    }

    @Test
    public void theImageShortcutOpensTheAlbums() throws Exception {
        // Same cards as the slot route, showing that the shortcut opens the same album list.
        ActivityController<AlbumActivity> screen = openAlbum(true);
        assertEquals(set("Camera(2)", "Shots(1)"), albums(screen.get()));
        screen.destroy();
    }

    @Test
    public void renamingAnAlbumRenamesItsFolder() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        // A long press selects the Shots card, which rename then acts on.
        tapAlbum(album, "Shots", true);
        more(album, R.id.item_rename);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.new_name)).setText("Holiday");
        input.findViewById(R.id.dialog_ok_btn).performClick();
        // The folder keeps its parent Pictures and its file; only the folder's name changes.
        final File renamed = new File(AppConstants.ROOT_PATH, "Pictures/Holiday/c.png");
        // Waits for both the file system and the grid, since the rename and the card update can
        // finish at different times.
        AppHost.await(() -> renamed.exists() && albums(album).contains("Holiday(1)"));
        // The old folder must be gone, not copied.
        assertTrue(!new File(AppConstants.ROOT_PATH, "Pictures/Shots").exists());
        assertEquals(set("Camera(2)", "Holiday(1)"), albums(album));
        screen.destroy();
    }

    @Test
    public void deletingAnImageInTheViewerDropsTheAlbumCount() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        // A short tap opens the album's images; Camera holds two.
        tapAlbum(album, "Camera", false);
        GridView images = album.mDetailGridView;
        assertEquals(2, images.getAdapter().getCount());
        // Not the album's cover: the album list recounts a folder by itself only when its cover is gone.
        int n = album.mDetailAdapter.getItems().get(0).getFile().getPath().equals(album.mNavAdapter.getSurfaceAt(album.selectedNavIndex)) ? 1 : 0;
        // Clicking the image starts the viewer; Robolectric records the intent instead of
        // launching it.
        images.getOnItemClickListener().onItemClick(images, images.getAdapter().getView(n, null, images), n, n);
        Intent open = shadowOf(album).getNextStartedActivity();
        // Pauses the album as it would be with the viewer on top of it.
        screen.pause();
        BrowseImageActivity viewer = Robolectric.buildActivity(BrowseImageActivity.class, open).setup().get();
        // The extra holds the opened image's full path, which is later checked for deletion.
        File first = new File(open.getStringExtra(BrowseImageActivity.FILE_NAME_KEY));
        assertEquals(first.getName(), viewer.fileNameView.getText().toString());
        // The counter is 1-based: n = 1 shows "2/2".
        assertEquals((n + 1) + "/2", viewer.folderInfoView.getText().toString());

        // Delete, then confirm in the dialog that follows.
        viewer.findViewById(R.id.del_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // "1/1" means the viewer has dropped the deleted image and shows the only one left.
        AppHost.await(() -> "1/1".equals(viewer.folderInfoView.getText().toString()));
        // The file itself is gone from the card, not just from the viewer's list.
        assertTrue(!first.exists());
        // The viewer has moved on to the remaining image.
        assertTrue(!viewer.fileNameView.getText().toString().equals(first.getName()));

        viewer.finish();
        screen.resume();
        // Back leaves the image grid for the album cards, which are then recounted.
        album.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Camera drops from 2 to 1; Shots is untouched.
        assertEquals(set("Camera(1)", "Shots(1)"), albums(album));
        screen.destroy();
    }

    @Test
    public void copyAndMoveImagesIntoAnotherAlbum() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        File root = new File(AppConstants.ROOT_PATH);
        tapAlbum(album, "Camera", false);
        // A long press selects a.jpg, which brings up the toolbar checked on the next line.
        selectImage(album, "a.jpg");
        assertEquals(View.VISIBLE, album.toolLayout.getVisibility());
        album.findViewById(R.id.toolbar_item_copy).performClick();
        // Picks Pictures/Shots as the copy's target folder.
        choosePath("Pictures", "Shots");
        // Waits for the copy to land and for its progress dialog to close.
        AppHost.await(() -> new File(root, "Pictures/Shots/a.jpg").exists() && !album.copyDialog.isShowing());
        assertEquals(set("a.jpg", "c.png"), set(new File(root, "Pictures/Shots").list()));
        // A copy leaves the source in place.
        assertTrue(new File(root, "DCIM/Camera/a.jpg").exists());

        selectImage(album, "b.jpg");
        // Only b.jpg is selected, so the copy left a.jpg unselected.
        assertEquals(java.util.Collections.singletonList(new File(root, "DCIM/Camera/b.jpg").getAbsolutePath()),
                BrowseBaseFragment.selectedPaths);
        album.findViewById(R.id.toolbar_item_move).performClick();
        choosePath("Pictures", "Shots");
        // A move removes the source once it is done.
        AppHost.await(() -> !new File(root, "DCIM/Camera/b.jpg").exists() && !album.moveDialog.isShowing());
        // Shots now holds its own c.png, the copied a.jpg and the moved b.jpg.
        assertEquals(set("a.jpg", "b.jpg", "c.png"), set(new File(root, "Pictures/Shots").list()));
        album.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Camera keeps only a.jpg, and Shots counts 3.
        assertEquals(set("Camera(1)", "Shots(3)"), albums(album));
        screen.destroy();
    }

    @Test
    public void deletingAnAlbumDeletesItsImages() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        // A long press selects the whole Camera card.
        tapAlbum(album, "Camera", true);
        album.findViewById(R.id.toolbar_item_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        File camera = new File(AppConstants.ROOT_PATH, "DCIM/Camera");
        // The wait expects the Camera folder itself to remain but empty, because list() on a
        // missing folder returns null.
        AppHost.await(() -> camera.list().length == 0 && !album.deleteDialog.isShowing());
        // An album with no images left loses its card.
        assertEquals(set("Shots(1)"), albums(album));
        screen.destroy();
    }

    @Test
    public void zippingAnAlbumPacksItsImages() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        tapAlbum(album, "Camera", true);
        more(album, R.id.item_zip);
        // The archive takes the album's name and is written under COMPRESS_PATH.
        File zip = new File(AppConstants.COMPRESS_PATH, "Camera.zip");
        AppHost.await(() -> zip.exists() && !album.zipDialog.isShowing());
        // Reads the archive back with the Apache Ant zip classes to list its entries.
        org.apache.tools.zip.ZipFile archive = new org.apache.tools.zip.ZipFile(zip);
        Set<String> names = new HashSet<String>();
        for (java.util.Enumeration<?> e = archive.getEntries(); e.hasMoreElements();) {
            names.add(((org.apache.tools.zip.ZipEntry) e.nextElement()).getName());
        }
        archive.close();
        // Entries carry bare file names, without the Camera folder in front.
        assertEquals(set("a.jpg", "b.jpg"), names);
        screen.destroy();
    }

    @Test
    public void theSelectionGoesToSendUploadTransferAndDetails() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        File a = new File(AppConstants.ROOT_PATH, "DCIM/Camera/a.jpg");
        tapAlbum(album, "Camera", false);
        // right_btn is clicked before select-all; the next two asserts show select-all marking
        // both images and select-nothing clearing them.
        album.findViewById(R.id.right_btn).performClick();
        album.findViewById(R.id.toolbar_item_select_all).performClick();
        assertEquals(2, album.mDetailAdapter.getSelectedCount());
        album.findViewById(R.id.toolbar_item_select_nothing).performClick();
        assertEquals(0, album.mDetailAdapter.getSelectedCount());

        // a.jpg is selected again for each action below, before each menu item is used.
        selectImage(album, "a.jpg");
        more(album, R.id.item_send);
        Intent send = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a file Uri for a.jpg.
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        selectImage(album, "a.jpg");
        more(album, R.id.item_backup);
        // Backup asks for confirmation first; only after OK is the folder chooser started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        Intent upload = shadowOf(album).getNextStartedActivity();
        assertEquals(com.qihoo.explorer.cloud.ChoosePathActivity.class.getName(), upload.getComponent().getClassName());
        // The chooser is told the request comes from Category mode.
        assertEquals(NavigationMode.Category, upload.getSerializableExtra("from", NavigationMode.class));

        selectImage(album, "b.jpg");
        more(album, R.id.item_dragonfly);
        Intent transfer = shadowOf(album).getNextStartedActivity();
        assertEquals(com.qihoo.explorer.transport.SendQRActivity.class.getName(), transfer.getComponent().getClassName());
        // a's parent is DCIM/Camera, so the list holds only b.jpg's full path.
        assertEquals(java.util.Collections.singletonList(new File(a.getParent(), "b.jpg").getAbsolutePath()),
                transfer.getStringArrayListExtra("send_files"));

        selectImage(album, "b.jpg");
        more(album, R.id.item_detail);
        // Details for a single selected image open the file property dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.qihoo.explorer.view.FilePropertyDialog);
        screen.destroy();
    }

    @Test
    public void theViewerSwipesSharesOpensAndHidesItsBars() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        tapAlbum(album, "Camera", false);
        album.mDetailGridView.getOnItemClickListener().onItemClick(album.mDetailGridView,
                album.mDetailAdapter.getView(0, null, album.mDetailGridView), 0, 0);
        // visible() attaches the viewer to a window so the gallery can lay out its images.
        BrowseImageActivity viewer = Robolectric.buildActivity(BrowseImageActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().visible().get();
        // Runs work posted to the main looper, so the file name is shown before it is read.
        ShadowLooper.idleMainLooper();
        String first = viewer.fileNameView.getText().toString();
        long t = android.os.SystemClock.uptimeMillis();
        // A fling from x 300 to x 220 with velocity -2000 is leftward and moves to the next image.
        viewer.gallery.onFling(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0),
                android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 220, 300, 0), -2000, 0);
        // "2/2" means the viewer reached the second of Camera's two images.
        AppHost.await(() -> "2/2".equals(viewer.folderInfoView.getText().toString()));
        String second = viewer.fileNameView.getText().toString();
        // Both names are covered whichever image the grid listed first.
        assertEquals(set("a.jpg", "b.jpg"), set(first, second));
        // The image now shown, which share and open must both refer to.
        File shown = new File(AppConstants.ROOT_PATH, "DCIM/Camera/" + second);

        viewer.findViewById(R.id.share_btn_layout).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(shown), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // Open uses ACTION_VIEW with the file's Uri as data.
        viewer.findViewById(R.id.open_type_layout).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(shown), open.getData());

        // One tap on the image hides both bars; a second tap shows the top bar again.
        viewer.gallery.performItemClick(viewer.gallery.getSelectedView(), 1, 1);
        assertEquals(View.INVISIBLE, viewer.topBar.getVisibility());
        assertEquals(View.INVISIBLE, viewer.bottomBar.getVisibility());
        viewer.gallery.performItemClick(viewer.gallery.getSelectedView(), 1, 1);
        assertEquals(View.VISIBLE, viewer.topBar.getVisibility());
        screen.destroy();
    }

    @Test
    public void aNewAlbumJoinsTheAlbumList() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        tapAlbum(album, "Camera", false);
        selectImage(album, "a.jpg");
        // The new-album button asks for a name in a dialog.
        album.findViewById(R.id.toolbar_item_new_album).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.new_name)).setText("Trip");
        input.findViewById(R.id.dialog_ok_btn).performClick();
        // The new album is created beside Camera under DCIM and placed first in the navigation
        // list.
        FileInfo added = (FileInfo) album.mNavAdapter.getItem(0);
        assertEquals(new File(AppConstants.ROOT_PATH, "DCIM/Trip"), new File(added.getAbsolutePath()));
        // Three entries: Trip, Camera and Shots.
        assertEquals(3, album.mNavAdapter.getCount());

        // The selected image, pressed again and dragged onto the new album, moves there once confirmed.
        ShadowLooper.idleMainLooper();
        int i = 0;
        // Finds a.jpg's position in the grid.
        while (!album.mDetailAdapter.getItems().get(i).getFile().getName().equals("a.jpg")) {
            i++;
        }
        // getChildAt counts only laid-out children, so the position is made relative to the first
        // visible one.
        View cell = album.mDetailGridView.getChildAt(i - album.mDetailGridView.getFirstVisiblePosition());
        // Touch down one pixel inside the cell's top-left corner, then a long press on the same
        // cell starts the drag.
        album.mDetailGridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.getLeft() + 1, cell.getTop() + 1, 0));
        album.mDetailGridView.getOnItemLongClickListener().onItemLongClick(album.mDetailGridView, cell, i, i);
        // Trip is at navigation position 0.
        View trip = album.mNavListView.getChildAt(0 - album.mNavListView.getFirstVisiblePosition());
        // Release one pixel past the centre of Trip's row, which drops the image there and brings
        // up a confirmation.
        album.mDetailGridView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                trip.getLeft() + trip.getWidth() / 2 + 1, trip.getTop() + trip.getHeight() / 2 + 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // The move is done when a.jpg is in DCIM/Trip and the dialog has closed.
        AppHost.await(() -> new File(AppConstants.ROOT_PATH, "DCIM/Trip/a.jpg").exists() && !album.moveDialog.isShowing());
        assertEquals(set("b.jpg"), set(new File(AppConstants.ROOT_PATH, "DCIM/Camera").list()));
        album.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // Trip gets its own card with a count of 1.
        assertEquals(set("Camera(1)", "Trip(1)", "Shots(1)"), albums(album));
        screen.destroy();
    }

    @Test
    public void twoAlbumsSelectedRefuseWhatNeedsOneFileOrAnotherFolder() throws Exception {
        ActivityController<AlbumActivity> screen = openAlbum();
        AlbumActivity album = screen.get();
        tapAlbum(album, "Camera", true);
        // A second long press adds Shots, so both albums are selected.
        tapAlbum(album, "Shots", true);
        more(album, R.id.item_rename);
        // Rename takes exactly one item and refuses with a toast.
        assertEquals(album.getString(R.string.only_one_item_rename), ShadowToast.getTextOfLatestToast());
        more(album, R.id.item_detail);
        assertEquals(album.getString(R.string.only_one_item_detail), ShadowToast.getTextOfLatestToast());
        more(album, R.id.item_send);
        // Albums are folders, and folders cannot be sent.
        assertEquals(album.getString(R.string.cant_dir_send), ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.toolbar_item_copy).performClick();
        // The target is Camera itself, one of the selected folders, so the copy is refused with
        // the tagert_son toast.
        choosePath("DCIM", "Camera");
        assertEquals(album.getString(R.string.tagert_son), ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.toolbar_item_move).performClick();
        // DCIM is Camera's own parent, and the move is refused with the same_path_move toast.
        choosePath("DCIM");
        assertEquals(album.getString(R.string.same_path_move), ShadowToast.getTextOfLatestToast());
        // Neither refused job touched Camera's files.
        assertEquals(set("a.jpg", "b.jpg"), set(new File(AppConstants.ROOT_PATH, "DCIM/Camera").list()));
        screen.destroy();
    }
}
