/*
 * Drives a QR scan one frame at a time. The camera opens once the preview surface exists, and each
 * frame is requested with a one-shot callback. onPreviewFrame either re-arms that callback or, on
 * a readable code, releases the camera and moves on. The camera is released on pause and when the
 * surface is destroyed, and onResume reopens it if the surface survived. Any camera failure shows
 * a toast and closes the screen.
 */
package com.qihoo.explorer.transport.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qihoo.explorer.R;
import com.qihoo.explorer.transport.ReceiveFileActivity;
import com.qihoo.explorer.transport.zxing.camera.open.CameraOpenerSelector;
import com.qihoo.explorer.transport.zxing.result.ScanResultText;
import com.qihoo.explorer.util.AndroidUtils;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans the sender's QR code with the camera preview and hands its text to ReceiveFileActivity as
 * EXTRA_AP_INFO. Preview frames are decoded one at a time until a QR code is read.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    public static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Null whenever the camera is closed; onPreviewFrame and surfaceCreated test it.
     */
    private Camera camera = null;
    /**
     * Kept so onResume can reopen the camera on a surface that was not recreated.
     */
    private SurfaceHolder surfaceHolder = null;
    /**
     * One reader is shared by all frames and reset after each decode.
     */
    private final QRCodeReader reader = new QRCodeReader();

    /**
     * Reads a QR code from one preview frame (YUV, luminance plane first, as the camera delivers
     * it). Returns the code's text, or null when the frame holds no readable code.
     */
    public final String decode(byte[] data, int width, int height) {
        // Covers the whole frame (left 0, top 0, full width and height) and is not mirrored. Only
        // the first width*height bytes, the luminance plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The hint makes the reader decode the code's bytes as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = reader.decode(bitmap, hints);
            return new ScanResultText(this, ResultParser.parseResult(result)).getText().toString();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs whether or not decoding succeeded.
            reader.reset();
        }
    }

    private void handleResult(String text) {
        Intent intent = new Intent(this, ReceiveFileActivity.class);
        intent.putExtra(ReceiveFileActivity.EXTRA_AP_INFO, text);
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so Back from ReceiveFileActivity does
        // not return here.
        finish();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no further frame is delivered to this
            // activity.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame that arrives after closeCamera is ignored.
        if (camera == null || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Closing first stops further frames before the next screen starts.
            closeCamera();
            handleResult(text);
        } else {
            // With no code found, exactly one more frame is requested. The chain continues until a
            // code is read or the camera is closed.
            cam.setOneShotPreviewCallback(this);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // A RuntimeException and a null return both lead to the toast and finish below.
            camera = new CameraOpenerSelector().create().openCamera();
        } catch (RuntimeException e) {
            // the camera is in use or not permitted
            e.printStackTrace();
            camera = null;
        }
        if (camera == null) {
            AndroidUtils.showToast(this, R.string.dragonfly_capture_camera_error);
            finish();
            return;
        }
        try {
            // A failed preview display is only logged, and the preview is still started.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
        // The first one-shot request starts the chain of frames.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // On first start, onResume runs before the surface exists, so the camera is opened here
        // instead.
        if (camera == null) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // the preview keeps the camera's own size
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Without a surface the preview cannot continue, so the camera is released.
        closeCamera();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dragonfly_capture);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.dragonfly_capture_title);
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
        // The camera opens from surfaceCreated, not here, because the preview needs a ready
        // surface.
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the surface outlives a short pause, so surfaceCreated does not come again
        if (surfaceHolder != null && camera == null) {
            openCamera(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps while this screen is paused.
        closeCamera();
    }

}
