/*
 * Exercises the cloud tab against a stub server started once for the class through
 * CloudJobsAccountTest, which also supplies start, register, waitFor and names. Each test
 * registers an account, builds server-side state with SDK calls (DirCreator, FileUploader), opens
 * the tab, and drives toolbar, dialog and list clicks. It then waits until the listing, a screen
 * or the server reflects the job. The app's work runs on background threads and posts back to the
 * main looper, so the checks poll, and waitRunning also drains the looper, delayed tasks included,
 * on each poll. The static browse state is reset before each test so no selection, paste mode or
 * cloud folder carries over.
 */
package com.qihoo.explorer.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.qihoo.explorer.cloud.CloudJobsAccountTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.cloud.CloudJobsAccountTest;
import com.qihoo.explorer.cloud.DownloadFileActivity;
import com.qihoo.explorer.cloud.GalleryActivity;
import com.qihoo.explorer.cloud.ShareActivity;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.ErrorMessages;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.FsType;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo.yunpan.sdk.android.http.api.DirCreator;
import com.qihoo.yunpan.sdk.android.http.api.ShareLinkCanceller;
import com.qihoo.yunpan.sdk.android.upload.FileUploader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowToast;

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
        // Runs the account test's per-test setup first, then clears the fragment statics it does
        // not touch.
        new CloudJobsAccountTest().appStart();
        // A process start: no selection or paste mode left from another test.
        BrowseBaseFragment.selectedPaths.clear();
        BrowseBaseFragment.isPasteMode = false;
        BrowseBaseFragment.isSelectMode = false;
        BrowseBaseFragment.selectionMode = null;
        BrowseCloudFragment.currentPath = "/";
    }

    /**
     * Names are the server's full paths as the adapter holds them, with folders ending in "/",
     * e.g. "/docs/".
     */
    static List<String> listed(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (YunFileItem item : main.cloudFragment.getAdapter().getItems()) {
            names.add(item.getYunFile().name);
        }
        return names;
    }

    /**
     * waitFor polls the condition. The assertion after it fails with the current names when the
     * wait ends without the name being listed.
     */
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
        // Registers the account from one started activity and creates /docs/ on the server
        // directly, before a second start gives the activity the test drives.
        CloudJobsAccountTest.register(start());
        new DirCreator().createDir("/docs/");

        MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        // Runs the tasks the tab click posted so that the fragment begins its listing.
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/docs/");

        // Toolbar "new" → "folder" → the name → OK.
        main.cloudFragment.onClick(main.findViewById(R.id.default_toolbar_item_new));
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) choice.findViewById(R.id.dialog_list);
        // Choice 0 of the "new" dialog is the folder entry.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.new_name)).setText("papers");
        name.findViewById(R.id.dialog_ok_btn).performClick();
        // The name is typed without slashes; the listing shows it as the full path "/papers/".
        waitForListed(main, "/papers/");
    }

    /** A long press on the listed item, as the user selects it. */
    static void longPress(MainActivity main, String name) {
        ListView list = main.cloudFragment.listView2;
        // List rows run one ahead of the adapter's items, so an item's row is its index plus 1. A
        // name that is not listed gives -1 + 1 = 0, the first row.
        int position = listed(main).indexOf(name) + 1;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, 0);
    }

    @Test
    public void renamesAndDeletesAFolderInTheCloudTab() throws Exception {
        CloudJobsAccountTest.register(start());
        new DirCreator().createDir("/docs/");
        new DirCreator().createDir("/papers/");
        final MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/papers/");

        // The long press selects the folder, and the toolbar's rename then acts on that selection.
        longPress(main, "/papers/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.new_name)).setText("notes");
        rename.findViewById(R.id.dialog_ok_btn).performClick();
        waitForListed(main, "/notes/");

        longPress(main, "/docs/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // The delete finishes on the server and the listing refreshes later, so the test polls
        // until /docs/ is gone; afterwards only the renamed folder remains.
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
        CloudJobsAccountTest.register(start());
        new DirCreator().createDir("/docs/");
        new DirCreator().createDir("/notes/");
        final MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/notes/");

        // Move mode: the selected folder is kept while the user taps into the target, and
        // btn_move_yes drops it in the folder now open.
        longPress(main, "/notes/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_move));
        tap(main, "/docs/");
        // /docs/ is empty on the server, so its listing is empty once it is open.
        CloudJobsAccountTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "/docs/".equals(BrowseCloudFragment.currentPath) && listed(main).isEmpty();
            }
        });
        assertEquals("/docs/", BrowseCloudFragment.currentPath);
        main.cloudFragment.onClick(main.findViewById(R.id.btn_move_yes));
        // Inside /docs/ the moved folder is listed under its new full path.
        waitForListed(main, "/docs/notes/");

        longPress(main, "/docs/notes/");
        // Copy mode the other way: select the moved folder, go up to the root and confirm there.
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_copy));
        main.cloudFragment.onClick(main.findViewById(R.id.go_parent));
        waitForListed(main, "/docs/");
        main.cloudFragment.onClick(main.findViewById(R.id.btn_copy_yes));
        waitForListed(main, "/notes/");
        // names reads the server's contents: /docs/ still holds its folder after the copy, so the
        // copy left the source in place.
        assertEquals(Arrays.asList("/docs/notes/"), CloudJobsAccountTest.names("/docs/"));
    }

    /** The card as the app sees it, with the host's volume list (read from `mount`, which a JVM host lacks). */
    static void mountCard() {
        // A single volume at the card path, with a trailing separator, using the first FsType
        // value.
        BrowseCategoryFragment.storageVolumes = new ArrayList<StorageVolume>(Arrays.asList(
                new StorageVolume(AppHost.card().getPath() + File.separator, FsType.values()[0], 0)));
    }

    /** Puts a file onto the server (the SDK's upload). */
    static void upload(String remote, byte[] content) throws Exception {
        // run is called on the test thread, so the upload has finished when this returns.
        File local = File.createTempFile("upload", null);
        Files.write(local.toPath(), content);
        new FileUploader(local.getAbsolutePath(), remote, null).run();
    }

    @Test
    public void aTapOnAFileDownloadsItAndOpensIt() throws Exception {
        CloudJobsAccountTest.register(start());
        // Just over one stub block (BLOCK_SIZE + 5000 bytes), so the download has to join more
        // than one block. The fixed seed gives the same bytes on every run.
        byte[] content = new byte[StubServer.BLOCK_SIZE + 5000];
        new Random(3).nextBytes(content);
        upload("/report.txt", content);
        MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/report.txt");

        // The download needs a card to write to, so the volume list is set before the tap.
        mountCard();
        tap(main, "/report.txt");
        Intent download = shadowOf(main).getNextStartedActivity();
        // When no screen starts, the latest toast text is the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), download != null);
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        // The download's last event (100%) is posted with a delay: the paused host clock must run on.
        final DownloadFileActivity screen = Robolectric.buildActivity(DownloadFileActivity.class, download).setup().get();
        // The downloader starts the viewer once the file is complete, so a recorded next activity
        // marks the end.
        waitRunning(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("100%", ((TextView) screen.findViewById(R.id.download_percent)).getText().toString());
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The viewer's URI points at the downloaded file, whose bytes must match the upload
        // exactly.
        assertArrayEquals(content, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
    }

    /** Waits while the main looper runs its tasks, delayed ones included (the host's clock runs on). */
    static void waitRunning(Callable<Boolean> done) throws Exception {
        CloudJobsAccountTest.waitFor(() -> {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            return done.call();
        });
        // A final check, because the wait may end without the condition having become true.
        assertTrue("timed out", done.call());
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black RGB image of the given size, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Two images on the server; the cloud tab lists them and a tap on the first opens the gallery on its preview. */
    static GalleryActivity openGallery(byte[] image) throws Exception {
        // As on a device, the gallery reports a selection after its layout, once, not on each setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CloudJobsAccountTest.register(start());
        upload("/a.png", image);
        upload("/b.png", png(30, 30));
        MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        // Waiting for /b.png, the second upload, means both images are listed.
        waitForListed(main, "/b.png");
        mountCard();
        tap(main, "/a.png");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        final int screenWidth = gallery.getResources().getDisplayMetrics().widthPixels;
        // The preview, fitted to the screen's width, replaces the loading image.
        waitRunning(() -> {
            View shown = ((Gallery) gallery.findViewById(R.id.gallery_browse_image)).getSelectedView();
            // Done once the selected view shows a bitmap as wide as the screen, meaning the fitted
            // preview has replaced the loading image.
            return shown != null && ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap().getWidth() == screenWidth;
        });
        // The counter reads position/count: the first of the two images.
        assertEquals("1/2", text(gallery, R.id.floder_info));
        assertEquals("a.png", text(gallery, R.id.file_name));
        return gallery;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theGallerySavesAnImageToThePictureFolderAndDeletesItOnTheServer() throws Exception {
        byte[] image = png(40, 30);
        final GalleryActivity gallery = openGallery(image);

        // Saving downloads the image through DownloadFileActivity, which finishes when done. The
        // bytes in the picture folder must then equal the uploaded PNG.
        gallery.findViewById(R.id.save_btn_layout).performClick();
        Intent save = shadowOf(gallery).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), save.getComponent().getClassName());
        final DownloadFileActivity download = Robolectric.buildActivity(DownloadFileActivity.class, save).setup().get();
        waitRunning(() -> download.isFinishing());
        assertArrayEquals(image, Files.readAllBytes(new File(AppConstants.PICTURE_PATH, "a.png").toPath()));

        gallery.findViewById(R.id.del_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // After the delete the gallery holds one image: the counter becomes 1/1, b.png is shown
        // and the server root lists only /b.png.
        waitRunning(() -> "1/1".equals(text(gallery, R.id.floder_info)));
        assertEquals(gallery.getString(R.string.del_suc), ShadowToast.getTextOfLatestToast());
        assertEquals("b.png", text(gallery, R.id.file_name));
        assertEquals(Arrays.asList("/b.png"), CloudJobsAccountTest.names("/"));
    }

    @Test
    public void theGallerysShareMakesALinkWithItsQrCodeCopiesSendsAndCancelsIt() throws Exception {
        GalleryActivity gallery = openGallery(png(40, 30));
        gallery.findViewById(R.id.share_btn_layout).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The share screen gets the server path of the image on show, and only that one.
        assertEquals(Arrays.asList("/a.png"), intent.getStringArrayListExtra(ShareActivity.EXTRA_SHARE_FILE_PATHS));
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        final String tip = share.getString(R.string.share_qr_tip);
        // The QR tip text appears once the link exists on the server, and the right button then
        // offers to cancel it.
        waitRunning(() -> tip.equals(text(share, R.id.qr_tip_text)));
        assertTrue(((ImageView) share.findViewById(R.id.qr_img)).getDrawable() instanceof BitmapDrawable);
        assertEquals(share.getString(R.string.share_cancel), text(share, R.id.right_btn));

        share.findViewById(R.id.share_copy_text).performClick();
        // Copy puts the link on the clipboard; the SMS body must name the file count and name and
        // end with that same link.
        String url = ((android.text.ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(url, url.startsWith("http://"));
        share.findViewById(R.id.share_sms_text).performClick();
        String sms = shadowOf(share).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(sms, sms.contains("1个文件\"a.png\"") && sms.endsWith(url));
        // "Other apps" leaves out the app's own send screen, the only one here: no chooser opens.
        share.findViewById(R.id.share_other_text).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.right_btn).performClick();
        // Cancelling is done on the server: the button turns back to "share again" and a toast
        // confirms it.
        waitRunning(() -> share.getString(R.string.share_again).equals(text(share, R.id.right_btn)));
        assertEquals(share.getString(R.string.share_link_canceled), ShadowToast.getTextOfLatestToast());
        // The link is gone on the server: cancelling it again is refused.
        assertTrue(!"0".equals(new ShareLinkCanceller().cancelShareLink(url).errno));
    }

    @Test
    public void aNewFolderWhoseNameTheServerHasIsRefusedWith3005() throws Exception {
        CloudJobsAccountTest.register(start());
        MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        // Made elsewhere after the tab listed its folder: only the server knows it.
        new DirCreator().createDir("/docs/");

        main.cloudFragment.onClick(main.findViewById(R.id.default_toolbar_item_new));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.new_name)).setText("docs");
        name.findViewById(R.id.dialog_ok_btn).performClick();
        // The toast must carry the app's message for errno 3005, and the server still has just one
        // /docs/.
        final String exists = ErrorMessages.getErrorMessage(3005);
        CloudJobsAccountTest.waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(exists, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("/docs/"), CloudJobsAccountTest.names("/"));
    }

    /** The app copies a folder's files one by one to their full new names; the server makes their folders. */
    @Test
    public void copiesAFolderWithItsFilesIntoAnother() throws Exception {
        CloudJobsAccountTest.register(start());
        new DirCreator().createDir("/docs/");
        upload("/docs/a.txt", new byte[] {1, 2, 3});
        new DirCreator().createDir("/notes/");
        final MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        waitForListed(main, "/notes/");

        longPress(main, "/docs/");
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_copy));
        tap(main, "/notes/");
        // /notes/ is empty on the server, so once it is open its listing is empty.
        CloudJobsAccountTest.waitFor(() -> "/notes/".equals(BrowseCloudFragment.currentPath) && listed(main).isEmpty());
        main.cloudFragment.onClick(main.findViewById(R.id.btn_copy_yes));
        waitForListed(main, "/notes/docs/");
        // The copy created /notes/docs/a.txt on the server, and the source folder still holds
        // /docs/a.txt.
        assertEquals(Arrays.asList("/notes/docs/a.txt"), CloudJobsAccountTest.names("/notes/docs/"));
        assertEquals(Arrays.asList("/docs/a.txt"), CloudJobsAccountTest.names("/docs/"));
    }
}
