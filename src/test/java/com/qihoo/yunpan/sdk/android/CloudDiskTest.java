/*
 * Exercises the cloud-disk SDK calls end to end against the stub server. Each test signs in as a
 * fresh account, so its folder listings start empty. Folder operations are checked by their errno
 * and by listing names through NodeListFetcher. Transfers run on a background thread and post
 * DownloadEvent messages to a main-looper handler, which runUntil drains until the wanted state
 * appears. The server is shared by the class, and the account counter keeps the tests apart.
 */
package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.http.api.DirCreator;
import com.qihoo.yunpan.sdk.android.http.api.FileCopier;
import com.qihoo.yunpan.sdk.android.http.api.FileDeleter;
import com.qihoo.yunpan.sdk.android.http.api.FileMover;
import com.qihoo.yunpan.sdk.android.http.api.FileRenamer;
import com.qihoo.yunpan.sdk.android.http.api.LinkCreator;
import com.qihoo.yunpan.sdk.android.http.api.LoginApi;
import com.qihoo.yunpan.sdk.android.http.api.NodeListFetcher;
import com.qihoo.yunpan.sdk.android.http.api.RegisterApi;
import com.qihoo.yunpan.sdk.android.http.api.ShareLinkCanceller;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.upload.DownloadTask;
import com.qihoo.yunpan.sdk.android.upload.FileUploader;
import com.qihoo.yunpan.sdk.android.upload.LoginHelper;
import com.qihoo.yunpan.sdk.android.upload.TransferState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.qihoo.explorer.AppHost;

import stubs.StubServer;

/** The cloud-disk SDK against the stub server, driven as the app drives it. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
    private static StubServer server;
    /**
     * Static, so it keeps counting across test instances; each signIn takes the next number,
     * giving user1, user2 and so on.
     */
    private static int accounts;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        File root = Files.createTempDirectory("stub").toFile();
        server = AppHost.startStub(root);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() {
        String user = "user" + (++accounts) + "@mail.example";
        // "0" is success, and the counter guarantees the address is new.
        assertEquals("0", new RegisterApi().register(user, "secret1").errno);
        // A wrong password must answer 5009 before the right one is tried.
        assertEquals("5009", LoginApi.login(user, "wrong", null, null).errno);
        UserCenterInfo center = LoginApi.login(user, "secret1", null, null);
        assertEquals("0", center.errno);
        // The second login step uses the qid from the first answer; both steps must succeed before
        // a test body runs.
        UserLoginInfo login = LoginHelper.loginByQid(center.user.qid);
        assertNotNull(login);
        assertEquals("0", login.errno);
    }

    /**
     * Lists a folder and returns its entries' names in the order the server gives. The names are
     * full paths, as the assertions show. A non-zero errno fails the test here.
     */
    private static List<String> names(String folder) {
        FileNodeList list = new NodeListFetcher().getNodeList(folder);
        assertEquals("0", list.errno);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.data.node_list.size(); i++) {
            names.add(list.data.node_list.get(i).name);
        }
        return names;
    }

    @Test
    public void createsRenamesMovesDeletesAndSharesFolders() {
        assertEquals("0", new DirCreator().createDir("/docs/").errno);
        // Creating a folder that already exists answers 3005.
        assertEquals("3005", new DirCreator().createDir("/docs/").errno);
        // The new name is given without its parent, and the folder stays under root.
        assertEquals("0", new FileRenamer().rename("/docs/", "papers/").errno);
        assertEquals("0", new DirCreator().createDir("/other/").errno);
        assertEquals(Arrays.asList("/other/", "/papers/"), names("/"));

        FileMover mover = new FileMover();
        mover.addName("/papers/");
        // Moves every entry added with addName into the given folder, keeping its name.
        assertEquals("0", mover.move("/other/").errno);
        assertEquals(Arrays.asList("/other/papers/"), names("/other/"));

        LinkCreateFileData link = new LinkCreator().createLink(Arrays.asList("/other/papers/"));
        assertEquals("0", link.errno);
        // hasLink reads the stub's own state, so link creation and cancelling are checked on the
        // server, not only in the answers.
        assertTrue(server.hasLink(link.data.shorturl));
        assertEquals("0", new ShareLinkCanceller().cancelShareLink(link.data.shorturl).errno);
        assertFalse(server.hasLink(link.data.shorturl));

        FileDeleter deleter = new FileDeleter();
        deleter.addName("/other/");
        assertEquals("0", deleter.delete().errno);
        // Deleting /other/ also removes the folder moved into it, which leaves root empty.
        assertEquals(new ArrayList<String>(), names("/"));
    }

    /**
     * Filled on the main looper by the handler below; runUntil clears it before each transfer.
     */
    private final List<DownloadEvent> events = new ArrayList<DownloadEvent>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add((DownloadEvent) msg.obj);
        }
    };

    /**
     * Starts the transfer on its own thread. For up to 30 seconds it runs the main looper's queued
     * tasks, delayed ones included, so posted events reach the list. Every event seen must carry a
     * null, empty or "0" errno, and earlier events are checked again each round. It returns once
     * any event has the wanted state and fails otherwise.
     */
    private void runUntil(Runnable transfer, TransferState done) throws Exception {
        events.clear();
        new Thread(transfer).start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            for (DownloadEvent e : events) {
                assertTrue("errno " + e.errno, e.errno == null || e.errno.isEmpty() || e.errno.equals("0"));
                if (e.state == done) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + done);
    }

    @Test
    public void uploadsDownloadsAndCopiesAThreeBlockFileByteExact() throws Exception {
        // Two full blocks plus 1000 bytes gives three blocks, the last one partial.
        byte[] content = new byte[2 * StubServer.BLOCK_SIZE + 1000];
        // The fixed seed makes the content the same on every run.
        new Random(7).nextBytes(content);
        File local = tmp.newFile("three.bin");
        Files.write(local.toPath(), content);
        assertEquals("0", new DirCreator().createDir("/up/").errno);

        runUntil(new FileUploader(local.getAbsolutePath(), "/up/three.bin", handler), TransferState.UPLOAD_COMPLETE);
        assertEquals(Arrays.asList("/up/three.bin"), names("/up/"));
        // The size on the server must equal the local length.
        assertEquals(content.length, new NodeListFetcher().getNodeList("/up/").data.node_list.get(0).count_size);

        File back = new File(tmp.getRoot(), "back.bin");
        runUntil(new DownloadTask(back.getAbsolutePath(), "/up/three.bin", handler), TransferState.DOWNLOAD_COMPLETE);
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));

        assertEquals("0", new FileCopier().copy("/up/three.bin", "/up/copy.bin").errno);
        // Copying onto an existing name answers 3005, as folder creation does.
        assertEquals("3005", new FileCopier().copy("/up/three.bin", "/up/copy.bin").errno);
        assertEquals(Arrays.asList("/up/copy.bin", "/up/three.bin"), names("/up/"));
    }
}
