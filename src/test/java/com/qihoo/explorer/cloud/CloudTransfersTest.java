package com.qihoo.explorer.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.qihoo.explorer.cloud.CloudJobsAccountTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.database.UploadDatabase;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.TransportStatusLayout;
import com.qihoo.explorer.fragment.CloudJobsTabTest;
import com.qihoo.yunpan.sdk.android.upload.FileUploader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Uploads, downloads and the transfer lists, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTransfersTest {
    File root;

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
        new CloudJobsTabTest().appStart();
        // A new process: no helper of an earlier test keeps the shared cloud database of its data
        // folder open (closed as the app's own reset does, CloudResetListener).
        CloudListDatabase.closeAll();
        UploadDatabase.closeAll();
        DownloadDbHelper.release();
        root = AppHost.card();
        // The card stays the same for the whole JVM: no file of an earlier test is left on it.
        for (File f : root.listFiles()) {
            f.delete();
        }
    }

    /** Waits as CloudJobsAccountTest.waitFor does, letting the host's clock run (the SDK posts with delays). */
    static void await(Callable<Boolean> done) throws Exception {
        CloudJobsAccountTest.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return done.call();
        });
    }

    static byte[] threeBlocks(File f) throws Exception {
        byte[] content = new byte[2 * StubServer.BLOCK_SIZE + 1000];
        new Random(f.getName().hashCode()).nextBytes(content);
        Files.write(f.toPath(), content);
        return content;
    }

    static List<String> dirNames(MainActivity main) {
        List<String> names = new ArrayList<String>();
        ListView list = main.dirFragment.listView;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileInfo) {
                names.add(((FileInfo) item).getName());
            }
        }
        return names;
    }

    /** The Dir tab: a long press selects the file, "backup" opens the cloud folder choice. */
    static ChoosePathActivity backup(final MainActivity main, String name) throws Exception {
        // A tap on the tab that is already open goes back to its top.
        if (MainActivity.currentTab != NavigationMode.Dir) {
            main.findViewById(R.id.tab_dir).performClick();
        }
        await(() -> dirNames(main).contains(name));
        ListView list = main.dirFragment.listView;
        int pos = dirNames(main).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
        main.dirFragment.getView().findViewById(R.id.toolbar_item_backup).performClick();
        // The host's network is mobile: the app asks before it uploads.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        return CloudJobsAccountTest.next(main, ChoosePathActivity.class);
    }

    /** "Upload here" in the folder choice: it closes and opens the upload list. */
    static UploadListActivity confirmUpload(final ChoosePathActivity choose) throws Exception {
        choose.findViewById(R.id.toolbar_confirm_upload).performClick();
        await(() -> choose.isFinishing());
        return CloudJobsAccountTest.next(choose, UploadListActivity.class);
    }

    @Test
    public void uploadsAThreeBlockFileFromTheDirTabAndListsItAsFinished() throws Exception {
        CloudJobsAccountTest.register(start());
        byte[] content = threeBlocks(new File(root, "three.bin"));
        Files.write(new File(root, "copy.bin").toPath(), content);
        MainActivity main = start();

        final UploadListActivity uploads = confirmUpload(backup(main, "three.bin"));
        await(() -> uploads.finishedTasks.size() == 1 && uploads.runningTasks.isEmpty());
        assertEquals("/three.bin", uploads.finishedTasks.get(0).remoteFileName);
        assertEquals(200, uploads.finishedTasks.get(0).status);
        assertEquals(Arrays.asList("/three.bin"), CloudJobsAccountTest.names("/"));
        assertEquals(200, UploadDatabase.getInstance().queryFinishedRecent().get(0).status);

        // The same content under another name: the server has it, so no block is sent again.
        File blocks = new File(CloudJobsAccountTest.serverRoot, "blocks");
        List<String> sent = Arrays.asList(blocks.list());
        for (File block : blocks.listFiles()) {
            block.setLastModified(0);
        }
        final UploadListActivity copies = confirmUpload(backup(main, "copy.bin"));
        await(() -> copies.finishedTasks.size() == 2 && copies.runningTasks.isEmpty());
        assertEquals(new HashSet<String>(Arrays.asList("/copy.bin", "/three.bin")), new HashSet<String>(CloudJobsAccountTest.names("/")));
        assertEquals(new HashSet<String>(sent), new HashSet<String>(Arrays.asList(blocks.list())));
        for (File block : blocks.listFiles()) {
            assertEquals(0, block.lastModified());
        }

        // A row's delete box drops that one task from the history and its record.
        ExpandableListView rows = (ExpandableListView) copies.findViewById(R.id.upload_exp_list);
        View row = copies.adapter.getChildView(1, copies.finishedTasks.get(0).remoteFileName.equals("/copy.bin") ? 0 : 1, false, null, rows);
        row.findViewById(R.id.iv_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> copies.finishedTasks.size() == 1 && UploadDatabase.getInstance().countAll() == 1);
        assertEquals("/three.bin", copies.finishedTasks.get(0).remoteFileName);

        // "Clean history" empties the finished list and its records.
        copies.findViewById(R.id.toolbar_clean_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> copies.finishedTasks.isEmpty() && UploadDatabase.getInstance().countAll() == 0);
        assertEquals(0, UploadDatabase.getInstance().countAll());

        final MainActivity again = start();
        again.findViewById(R.id.tab_cloud).performClick();
        await(() -> listed(again).size() == 2);
        assertEquals(new HashSet<String>(Arrays.asList("/copy.bin", "/three.bin")), new HashSet<String>(listed(again)));
    }

    @Test
    public void backupWhileLoggedOutShowsTheLoginGuide() throws Exception {
        UserHelper.logout();
        threeBlocks(new File(root, "three.bin"));
        ChoosePathActivity choose = backup(start(), "three.bin");
        assertEquals(android.view.View.VISIBLE, choose.findViewById(R.id.no_login_guide_view).getVisibility());
        assertEquals(android.view.View.GONE, choose.findViewById(R.id.cloud_list).getVisibility());
        choose.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsAFileFromTheCloudTabIntoTheDirTabsFolderByteExact() throws Exception {
        CloudJobsAccountTest.register(start());
        File source = new File(Files.createTempDirectory("up").toFile(), "three.bin");
        byte[] content = threeBlocks(source);
        new FileUploader(source.getPath(), "/three.bin", null).run();
        final MainActivity main = download("/three.bin");
        final File target = new File(root, "three.bin");
        await(() -> target.length() == content.length);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertFalse(new File(root, ".three.bin.temp").exists());

        // The status strip's download list shows it as finished.
        main.openDownloadList();
        final DownloadListActivity downloads = CloudJobsAccountTest.next(main, DownloadListActivity.class);
        await(() -> downloads.finishedTasks.size() == 1);
        assertEquals(target.getPath(), downloads.finishedTasks.get(0).localFileName);
        assertTrue(downloads.downloadTasks.isEmpty());

        // Gone from the server before the paste: the list's row tells why the download failed.
        new FileUploader(source.getPath(), "/gone.bin", null).run();
        MainActivity again = download("/gone.bin", () -> com.qihoo.explorer.account.CloudApi.deleteNodes("/gone.bin"));
        again.openDownloadList();
        final DownloadListActivity list = CloudJobsAccountTest.next(again, DownloadListActivity.class);
        await(() -> list.downloadTasks.size() == 1 && list.downloadTasks.get(0).status == 3001);
        assertEquals("下载失败，文件不存在", status(list.taskAdapter.getChildView(0, 0, false, null, list.expandList)));
        // "Cancel all" clears it from the list and its record (which the next test's list would read).
        list.findViewById(R.id.toolbar_all_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> list.downloadTasks.isEmpty());
    }

    static String status(View row) {
        return ((android.widget.TextView) row.findViewById(R.id.status)).getText().toString();
    }

    /**
     * Backs up name and, once its upload has passed the hashing part, taps the upload list's
     * "cancel all" and then answer, while the upload can send blocks but count none, so that the
     * taps come before its commit wherever its threads are: the service's one upload thread is kept
     * busy until the upload's block counter (the monitor its block threads take on their way to
     * the commit) is held.
     */
    static UploadListActivity cancelAllWhileSending(MainActivity main, String name, int answer) throws Exception {
        TransferService service = main.getTransferService();
        final CountDownLatch start = new CountDownLatch(1);
        ((ExecutorService) ReflectionHelpers.getField(service, "uploadExecutor")).execute(() -> {
            try {
                start.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        UploadListActivity list = confirmUpload(backup(main, name));
        final Map<?, ?> running = ReflectionHelpers.<Map<?, ?>>getField(service, "uploadTaskMap");
        await(() -> !running.isEmpty());
        synchronized (ReflectionHelpers.getField(running.values().iterator().next(), "blockListener")) {
            start.countDown();
            await(() -> !UploadDatabase.getInstance().queryActive().isEmpty()
                    && UploadDatabase.getInstance().queryActive().get(0).progress >= 35);
            assertEquals(1, list.runningTasks.size());
            list.findViewById(R.id.toolbar_all_cancel).performClick();
            ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        }
        return list;
    }

    @Test
    public void cancelAllInTheUploadListStopsOnYesAndGoesOnAfterNo() throws Exception {
        CloudJobsAccountTest.register(start());
        byte[] big = new byte[48 * StubServer.BLOCK_SIZE];
        new Random(3).nextBytes(big);
        Files.write(new File(root, "big.bin").toPath(), big);
        MainActivity main = start();
        final UploadListActivity uploads = cancelAllWhileSending(main, "big.bin", R.id.dialog_ok_btn);
        await(() -> uploads.runningTasks.isEmpty() && UploadDatabase.getInstance().countAll() == 0);
        assertEquals(0, UploadDatabase.getInstance().countAll());
        assertTrue(uploads.runningTasks.isEmpty());
        assertFalse(CloudJobsAccountTest.names("/").contains("/big.bin"));

        // Declined: the question paused the upload, which then goes on to its end.
        final UploadListActivity again = cancelAllWhileSending(main, "big.bin", R.id.dialog_cancel_btn);
        await(() -> again.finishedTasks.size() == 1 && again.runningTasks.isEmpty());
        File stored = new File(CloudJobsAccountTest.serverRoot, "users/" + com.qihoo.yunpan.sdk.android.config.SdkConfig.getUserQid() + "/big.bin");
        assertArrayEquals(big, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void startAllRetriesAFailedUpload() throws Exception {
        CloudJobsAccountTest.register(start());
        File file = new File(root, "gone.bin");
        byte[] content = threeBlocks(file);
        final MainActivity main = start();
        ChoosePathActivity choose = backup(main, "gone.bin");
        // The file goes away before the upload starts: the upload fails.
        file.delete();
        final UploadListActivity uploads = confirmUpload(choose);
        await(() -> !uploads.pendingRetryTasks.isEmpty());
        assertTrue(uploads.finishedTasks.isEmpty());
        ExpandableListView rows = (ExpandableListView) uploads.findViewById(R.id.upload_exp_list);
        assertEquals("上传失败，本地文件不存在或无法读取", status(uploads.adapter.getChildView(0, 0, false, null, rows)));

        // The cloud tab's status strip tells of the failure; a tap on it opens the upload list.
        main.findViewById(R.id.tab_cloud).performClick();
        final TransportStatusLayout strip = (TransportStatusLayout) main.cloudFragment.getView().findViewById(R.id.transport_status_view);
        await(() -> strip.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.upload_status_havefail, 1), strip.getLeftText());
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(UploadListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Files.write(file.toPath(), content);
        uploads.findViewById(R.id.toolbar_all_start).performClick();
        await(() -> uploads.finishedTasks.size() == 1 && uploads.runningTasks.isEmpty());
        assertEquals(Arrays.asList("/gone.bin"), CloudJobsAccountTest.names("/"));
    }

    /** The cloud tab: long press, "copy", then the Dir tab's "paste here". */
    static MainActivity download(String name) throws Exception {
        return download(name, () -> null);
    }

    /** As download(name), running meanwhile (elsewhere, as on another device) before the paste. */
    static MainActivity download(String name, Callable<?> meanwhile) throws Exception {
        final MainActivity main = start();
        main.findViewById(R.id.tab_cloud).performClick();
        await(() -> listed(main).contains(name));
        ListView list = main.cloudFragment.listView2;
        int position = listed(main).indexOf(name) + 1;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        main.cloudFragment.onClick(main.findViewById(R.id.toolbar_item_copy));
        meanwhile.call();
        main.findViewById(R.id.tab_dir).performClick();
        ShadowLooper.idleMainLooper();
        main.dirFragment.onClick(main.dirFragment.getView().findViewById(R.id.btn_copy_yes));
        return main;
    }

    @Test
    public void cancelAllInTheDownloadListStopsOnYesAndGoesOnAfterNo() throws Exception {
        CloudJobsAccountTest.register(start());
        File source = new File(Files.createTempDirectory("up").toFile(), "big.bin");
        byte[] big = new byte[48 * StubServer.BLOCK_SIZE];
        new Random(4).nextBytes(big);
        Files.write(source.toPath(), big);
        new FileUploader(source.getPath(), "/big.bin", null).run();
        final File temp = new File(root, ".big.bin.temp");
        final File target = new File(root, "big.bin");

        // "Cancel all", confirmed: the running download stops and leaves nothing.
        final DownloadListActivity downloads = runningDownload(temp);
        downloads.findViewById(R.id.toolbar_all_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        await(() -> downloads.downloadTasks.isEmpty() && !temp.exists());
        assertFalse(temp.exists());
        assertFalse(target.exists());

        // Declined: the question paused the download, which then goes on to its end.
        runningDownload(temp).findViewById(R.id.toolbar_all_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        await(() -> target.length() == big.length);
        assertArrayEquals(big, Files.readAllBytes(target.toPath()));
    }

    /** Starts the download of /big.bin and opens the download list while it runs. */
    static DownloadListActivity runningDownload(final File temp) throws Exception {
        MainActivity main = download("/big.bin");
        main.openDownloadList();
        final DownloadListActivity downloads = CloudJobsAccountTest.next(main, DownloadListActivity.class);
        await(() -> downloads.downloadTasks.size() == 1 && temp.length() > 0);
        return downloads;
    }

    static List<String> listed(MainActivity main) {
        List<String> names = new ArrayList<String>();
        ListView list = main.cloudFragment.listView2;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof YunFileItem) {
                names.add(((YunFileItem) item).getYunFile().name);
            }
        }
        return names;
    }
}
