package com.qihoo.explorer.afs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.afs.server.HttpServer;
import com.qihoo.explorer.afs.server.WebService;
import com.qihoo.explorer.util.WifiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NetjobsAfsTest {
    private ServiceController<WebService> service;

    @After
    public void stopService() throws Exception {
        // Only a test that got as far as building the service has a controller to destroy.
        if (service != null) {
            service.destroy();
        }
        // Waits up to 50 × 100 ms = 5 s for the server to clear running, so the next test begins
        // with the server stopped.
        for (int i = 0; i < 50 && HttpServer.running; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Missing parent folders are created first, so nested paths can be written in one call; the
     * stream is not closed if the write throws.
     */
    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /**
     * Overwritten by each get call; the assertions read them right after the request they belong
     * to.
     */
    private static int status;
    private static String type;

    /**
     * Sends a GET for the given path and query to port 9360 and returns the whole body.
     * HttpURLConnection throws from getInputStream for status 400 and above, so those bodies are
     * read from getErrorStream, which is how the 404 page's text can be checked.
     */
    private static byte[] get(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9360" + pathAndQuery).openConnection();
        status = c.getResponseCode();
        type = c.getContentType();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        c.disconnect();
        return out.toByteArray();
    }

    /** Main menu "远程管理" → Start: the web service serves the phone's files on :9360. */
    @Test
    public void startFromTheMenuServesListingFileFolderZipAnd404() throws Exception {
        MainActivity main = AppHost.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "afsdir");
        byte[] a = "hello afs".getBytes("UTF-8");
        // 70000 bytes are more than eight 8192-byte read buffers, and the pattern (byte)(i * 7)
        // varies from byte to byte, so a download that dropped, repeated or reordered chunks would
        // fail the array comparison.
        byte[] b = new byte[70000];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i * 7);
        }
        write(new File(dir, "a.txt"), a);
        write(new File(dir, "b.bin"), b);
        new File(dir, "sub").mkdirs();

        // The device's Wi-Fi stand-in: connected, address 127.0.0.1 (used when the host has no other).
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        // The WifiManager reports a connection with the loopback address, so the app treats Wi-Fi
        // as connected and can show a URL.
        shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);

        // Selecting the item only records the started intent; AFSActivity is built from that
        // intent by hand.
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.action_tools_http, 0, 0, ""));
        Intent afsIntent = shadowOf(main).getNextStartedActivity();
        AFSActivity afs = Robolectric.buildActivity(AFSActivity.class, afsIntent).setup().get();
        afs.findViewById(R.id.toggle_btn).performClick();

        // The expected URL takes its address from WifiUtils.getLocalIp rather than a literal,
        // since the existing comment allows an address other than 127.0.0.1.
        String ip = WifiUtils.getLocalIp();
        assertEquals("http://" + ip + ":9360/", ((TextView) afs.findViewById(R.id.url_text)).getText().toString());
        assertEquals("停止服务", ((TextView) afs.findViewById(R.id.toggle_btn)).getText().toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Services started earlier in the test, such as the one bound at start, are skipped until
        // the WebService intent is reached.
        while (started != null && !WebService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(WebService.class, started).create().startCommand(0, 1);
        // The server starts on its own thread, so running is polled for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && !HttpServer.running; i++) {
            Thread.sleep(50);
        }
        assertTrue(HttpServer.running);

        String listing = new String(get("/?path=" + URLEncoder.encode(dir.getAbsolutePath(), "UTF-8")), "UTF-8");
        assertEquals(200, status);
        assertTrue(type.startsWith("text/html"));
        int sub = listing.indexOf(">sub<");
        int fa = listing.indexOf(">a.txt<");
        int fb = listing.indexOf(">b.bin<");
        assertTrue(listing, sub > 0 && fa > sub && fb > fa); // folders first, then by name
        assertTrue(listing.contains("[上一级目录]"));
        // formatSize(9) is the size text for the 9-byte "hello afs" file, which the listing must
        // show.
        assertTrue(listing.contains(com.qihoo.explorer.util.FileUtils.formatSize(9)));

        assertArrayEquals(b, get("/?path=" + URLEncoder.encode(new File(dir, "b.bin").getAbsolutePath(), "UTF-8")));
        assertEquals(200, status);
        assertArrayEquals(a, get("/?path=" + URLEncoder.encode(new File(dir, "a.txt").getAbsolutePath(), "UTF-8")));
        // The type follows the file: a.txt is served as text/plain.
        assertTrue(type, type.startsWith("text/plain"));
        // A name with '&' is fetched whole, as the query is split before it is decoded.
        File amp = new File(dir.getParentFile(), "x&y.txt");
        write(amp, a);
        assertArrayEquals(a, get("/?path=" + URLEncoder.encode(amp.getAbsolutePath(), "UTF-8")));

        // A path ending in "/..zip" returns the folder as a zip; entry names are relative to the
        // folder's parent, so they start with "afsdir/", and the empty folder appears as an entry
        // ending in "/".
        byte[] zip = get(dir.getAbsolutePath() + "/..zip");
        assertEquals(200, status);
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        ZipInputStream zin = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
        for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = zin.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            entries.put(e.getName(), out.toByteArray());
        }
        assertArrayEquals(a, entries.get("afsdir/a.txt"));
        assertArrayEquals(b, entries.get("afsdir/b.bin"));
        assertTrue(entries.containsKey("afsdir/sub/"));

        String missing = new String(get("/?path=" + URLEncoder.encode(dir.getAbsolutePath() + "/nope.txt", "UTF-8")), "UTF-8");
        assertEquals(404, status);
        // The missing file gives status 404 and a body whose text contains the code.
        assertTrue(missing.contains("404"));

        // Stop: the service goes, the screen is back at "启动服务".
        afs.findViewById(R.id.toggle_btn).performClick();
        // The second click stops the service: the button text returns, the stop is recorded, and
        // the activity stays open.
        assertEquals("启动服务", ((TextView) afs.findViewById(R.id.toggle_btn)).getText().toString());
        assertEquals(WebService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(afs.isFinishing());
    }
}
