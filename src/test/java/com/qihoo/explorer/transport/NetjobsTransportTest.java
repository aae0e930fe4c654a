/*
 * Runs a whole file transfer between a sending and a receiving screen inside one Robolectric host.
 * A WifiManager shadow reports the hotspot as on, and when a configured network is enabled with a
 * connect request it gives the receiver a connection at the loopback address. System properties
 * give the sender's control socket and the receiver's data socket separate ports. The sender
 * starts from a share intent and shows a QR code, which the test decodes with ZXing and feeds as a
 * camera frame to the scanner; the scanner then opens the receive screen. One test checks
 * byte-exact delivery with a name clash, plus the go-to-folder action; the other holds the control
 * port with a hand-made receiver and checks that a second receiver is told the sender is busy.
 */
package com.qihoo.explorer.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qihoo.explorer.AppHost;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.transport.zxing.CaptureActivity;
import com.qihoo.explorer.util.QrCodeUtils;
import com.qihoo.explorer.util.WifiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetjobsTransportTest.HotspotShadow.class)
public class NetjobsTransportTest {

    /**
     * The phones' Wi-Fi stand-in: the hotspot reports on once the host turns it on; joining a
     * network (enableNetwork) connects to it at the loopback address, disconnect drops it.
     */
    @Implements(WifiManager.class)
    public static class HotspotShadow extends ShadowWifiManager {
        /**
         * Static so the shadow instance Robolectric creates sees the value setUp assigns; it is
         * reset to true before every test.
         */
        static boolean apEnabled;

        @Implementation
        protected boolean isWifiApEnabled() {
            return apEnabled;
        }

        @Implementation
        protected boolean disconnect() {
            // Replacing the connection info with a blank WifiInfo drops the SSID and address that
            // enableNetwork set.
            setConnectionInfo(ShadowWifiInfo.newInstance());
            return true;
        }

        @Override
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // The superclass records the enable; the loop then adds the connection a real join
            // would produce, only for the requested network and only when attemptConnect is true.
            boolean ok = super.enableNetwork(netId, attemptConnect);
            for (android.net.wifi.WifiConfiguration config : getConfiguredNetworks()) {
                if (config.networkId == netId && attemptConnect) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    // WifiConfiguration SSIDs are stored in quotes, so "\"360FileAP\"" is reported
                    // as 360FileAP.
                    shadowOf(info).setSSID(config.SSID.replace("\"", ""));
                    // The loopback address puts the receiver on the same host as the sender's
                    // server socket.
                    shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
                    setConnectionInfo(info);
                }
            }
            return ok;
        }
    }

    /**
     * Controllers of every screen started through startActivity, newest first.
     */
    private final ArrayList<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        // Sender (control) and receiver (data) run on one host: the host's setting keeps them apart.
        System.setProperty("transport.control.port", "9360");
        System.setProperty("transport.data.port", "9361");
        HotspotShadow.apEnabled = true;
        // AppConstants keeps the storage root of the first test in this JVM: the storage stays there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.ROOT_PATH).toPath());
        AppHost.mountStorage();
        ReceiveFileActivity.fileProgressMap.clear();
        // The receiving phone's Wi-Fi is on.
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Each screen is taken through pause, stop and destroy, ending its lifecycle before
            // the next test reuses the fixed ports.
            c.pause().stop().destroy();
        }
        System.clearProperty("transport.control.port");
        System.clearProperty("transport.data.port");
    }

    private <T extends android.app.Activity> T startActivity(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Inserting at the front makes tearDown end screens in reverse order of start, e.g. the
        // receiver before the scanner before the hub.
        started.add(0, c);
        return c.get();
    }

    private static File write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private interface Cond {
        boolean holds();
    }

    /** Runs the app's main looper while its background threads work, for at most 20 s. */
    private static void await(Cond cond) throws InterruptedException {
        // 1000 rounds of 20 ms bound the wait at about 20 s; the looper is idled each round so
        // work that background threads post to the main thread gets run.
        for (int i = 0; i < 1000 && !cond.holds(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs anything posted during the final sleep before the condition is
        // asserted.
        ShadowLooper.idleMainLooper();
        assertTrue(cond.holds());
    }

    private static int[] pixels(Bitmap bitmap) {
        // Pixels are read row by row with a stride equal to the width, giving the flat ARGB array
        // that RGBLuminanceSource takes.
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < px.length; i++) {
            // as on the screen: the code's transparent pixels show the white background
            px[i] = (px[i] >>> 24) == 0 ? 0xffffffff : px[i];
        }
        return px;
    }

    private static String readQr(Bitmap bitmap) throws Exception {
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes; a
        // bitmap with no readable code throws and fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels(bitmap))))).getText();
    }

    /** Starts the sender as a share from another app, waits for its QR code, returns its text. */
    private SendQRActivity startSender(File... files) throws Exception {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File f : files) {
            uris.add(Uri.fromFile(f));
        }
        // ACTION_SEND_MULTIPLE with EXTRA_STREAM file URIs is how another app shares several
        // files; setClass pins the target to the sender screen.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.setClass(RuntimeEnvironment.getApplication(), SendQRActivity.class);
        final SendQRActivity sender = startActivity(SendQRActivity.class, share);
        await(new Cond() {
            public boolean holds() {
                // The sender counts as ready only once the QR code is drawn and its server socket
                // is bound, so a receiver can connect.
                return sender.qrImage.getDrawable() != null && sender.serverSocket != null
                        && sender.serverSocket.isBound();
            }
        });
        return sender;
    }

    /** The scanner, from the hub's "receive" button; the camera stand-in shows it a frame of the QR code. */
    private ReceiveFileActivity scan(String qrText) throws Exception {
        DragonflyActivity hub = startActivity(DragonflyActivity.class, new Intent());
        hub.findViewById(R.id.receive_file_btn).performClick();
        Intent captureIntent = shadowOf(hub).getNextStartedActivity();
        CaptureActivity capture = startActivity(CaptureActivity.class, captureIntent);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // The fake holder's callbacks are run by hand because the host creates no real surface;
        // only then is the capture screen's private camera field read.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Bitmap qr = QrCodeUtils.createQrCodeBitmap(qrText);
        int w = qr.getWidth(), h = qr.getHeight();
        Camera.Parameters p = camera.getParameters();
        // The preview size is set to the QR bitmap size so the frame's width and height match the
        // pixels written below.
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        // The frame follows the NV21 preview layout: width × height luminance bytes, then half as
        // many chroma bytes, e.g. 60000 bytes for a 200 × 200 code, of which the first 40000 are
        // filled.
        byte[] frame = new byte[w * h * 3 / 2];
        int[] px = pixels(qr);
        for (int i = 0; i < px.length; i++) {
            // The low byte of each pixel is thresholded at 128, so every luminance byte is either
            // 255 or 0, and the chroma bytes stay zero.
            frame[i] = (byte) ((px[i] & 0xff) > 128 ? 255 : 0);
        }
        // Delivering the frame makes the scanner decode it and start the next screen, whose intent
        // must carry the scanned text unchanged.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent receive = shadowOf(capture).getNextStartedActivity();
        assertEquals(ReceiveFileActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals(qrText, receive.getStringExtra(ReceiveFileActivity.EXTRA_AP_INFO));
        return startActivity(ReceiveFileActivity.class, receive);
    }

    @Test
    public void qrScanThenReceiveMovesTwoFilesByteExactRenamingAClash() throws Exception {
        File src = new File(Environment.getExternalStorageDirectory(), "send");
        byte[] zip = new byte[300000];
        for (int i = 0; i < zip.length; i++) {
            // i * 31 wrapped to a byte varies along the array (i = 9 gives 279, stored as 23), so
            // a misplaced or dropped chunk of the 300000 bytes fails the byte comparison.
            zip[i] = (byte) (i * 31);
        }
        byte[] txt = "second file".getBytes("UTF-8");
        File a = write(new File(src, "a.zip"), zip);
        File b = write(new File(src, "b.txt"), txt);
        // The receive folder already holds an a.zip: the new one lands as a(1).zip. (Not images:
        // the app also puts those in the media store, whose _data column this host refuses.)
        File dest = new File(AppConstants.FILE_TRANSFER_PATH);
        byte[] old = "old".getBytes("UTF-8");
        write(new File(dest, "a.zip"), old);

        final SendQRActivity sender = startSender(a, b);
        String qr = readQr(((BitmapDrawable) sender.qrImage.getDrawable()).getBitmap());
        String[] parts = qr.split("\\|");
        assertEquals(WifiUtils.getLocalIp(), parts[0]);
        assertEquals("360FileAP", parts[1]);
        // The third field must be exactly eight digits.
        assertTrue(parts[2].matches("\\d{8}"));
        assertEquals(sender.getString(R.string.dragonfly_send_QR_file_count, 2), sender.fileCountText.getText().toString());

        // On the hotspot the sender is reached at the host's loopback address.
        final ReceiveFileActivity receiver = scan("127.0.0.1|360FileAP|" + parts[2]);
        // The action button switching to the go-to-folder text marks the end of the transfer on
        // the receiver's side.
        await(new Cond() {
            public boolean holds() {
                return receiver.actionButton.getText().toString().equals(
                        receiver.getString(R.string.dragonfly_receive_file_go_dir));
            }
        });
        assertArrayEquals(zip, Files.readAllBytes(new File(dest, "a(1).zip").toPath()));
        assertArrayEquals(txt, Files.readAllBytes(new File(dest, "b.txt").toPath()));
        // The old a.zip keeps its three bytes, showing the clash was resolved by renaming the
        // incoming file and not by overwriting.
        assertArrayEquals(old, Files.readAllBytes(new File(dest, "a.zip").toPath()));
        await(new Cond() {
            public boolean holds() {
                return sender.fileCountText.getText().toString().equals(
                        sender.getString(R.string.dragonfly_send_QR_completed));
            }
        });

        // "Go to folder": the Dir tab opens at the receive folder.
        receiver.actionButton.performClick();
        assertEquals(NavigationMode.Dir, MainActivity.currentTab);
        assertEquals(AppConstants.FILE_TRANSFER_PATH, MainActivity.pendingPath);
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void aSenderBusyWithOneReceiverAnswersServerBusy() throws Exception {
        // 32 << 20 is 33554432 bytes (32 MiB), so the send stays in progress while nothing reads
        // the data port.
        File a = write(new File(Environment.getExternalStorageDirectory(), "send/one.bin"), new byte[32 << 20]);
        SendQRActivity sender = startSender(a);
        // The key is taken from the hub's static field rather than decoded from the QR code.
        String key = DragonflyActivity.pendingInfo;

        // A first receiver asks for the list; its data port takes the file but reads nothing, so
        // the transfer stays running.
        java.net.ServerSocket firstData = new java.net.ServerSocket(9361);
        Socket first = new Socket("127.0.0.1", 9360);
        OutputStream out = first.getOutputStream();
        out.write("get_send_file_list".getBytes("UTF-8"));
        out.flush();
        InputStream in = first.getInputStream();
        byte[] buf = new byte[1024];
        StringBuilder list = new StringBuilder();
        // The list may arrive split across reads, so chunks are appended until the end marker is
        // seen; a closed stream (n of -1) fails at once.
        while (!list.toString().contains("send_file_end")) {
            int n = in.read(buf);
            assertTrue(n > 0);
            list.append(new String(buf, 0, n, "UTF-8"));
        }
        // The reply is a begin line, one send_file_path line per file with the bare name, and an
        // end line, each ending in a newline.
        assertEquals("send_file_begin\nsend_file_path:one.bin\nsend_file_end\n", list.toString());
        assertTrue(sender.transferCompleted);

        // A second one is turned away: its screen says the sender is busy.
        Intent receive = new Intent(RuntimeEnvironment.getApplication(), ReceiveFileActivity.class)
                .putExtra(ReceiveFileActivity.EXTRA_AP_INFO, "127.0.0.1|360FileAP|" + key);
        final ReceiveFileActivity second = startActivity(ReceiveFileActivity.class, receive);
        for (int i = 0; i < 500 && !second.tipText.getText().toString().equals(
                second.getString(R.string.dragonfly_receive_file_server_busy)); i++) {
            Thread.sleep(20);
            // only the receiver's messages are run here: the sender's UI queue would end the transfer
            shadowOf(second.getMainLooper()).idle();
        }
        assertEquals(second.getString(R.string.dragonfly_receive_file_server_busy), second.tipText.getText().toString());
        assertEquals(second.getString(R.string.dragonfly_receive_file_scan_again), second.actionButton.getText().toString());
        // Closing both sockets frees the fixed ports for later tests.
        first.close();
        firstData.close();
    }
}
