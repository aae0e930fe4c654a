/*
 * Shows the QR screen and runs the sending side of a transfer for a list of file paths. onCreate
 * fills filePaths from the launching intent in one of three ways: several stream URIs, one stream
 * URI, or the EXTRA_SEND_FILES list that SendFileActivity sends with no action. It then starts
 * FileListLoader2 on a new thread. prepareAndStartSend stores new random digits in
 * DragonflyActivity.pendingInfo, creates a hotspot, and starts a ConnectionWaiter and a
 * ServerAcceptThread. UI work goes through uiHandler. onDestroy clears that handler, cancels
 * transferServer, closes serverSocket and flushes the pending info. transferCompleted decides
 * whether going back asks for confirmation.
 */
package com.qihoo.explorer.transport;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.transport.worker.FileSender;
import com.qihoo.explorer.util.AssetCopier;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.WifiUtils;
import com.qihoo.explorer.view.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendQRActivity extends Activity implements View.OnClickListener {
    public static final int REQUEST_SELECT_FILE = 1001;
    public static final String TAG = SendQRActivity.class.getSimpleName();
    public static final int MSG_TRANSFER_START = 2001;
    public static final int MSG_TRANSFER_DONE = 2002;

    Button cancelButton;
    TextView sendMessage;
    TextView fileCountText;
    ImageView qrImage;
    ImageView progressImage;
    AnimationDrawable progressAnimation;

    /**
     * Set elsewhere. onDestroy closes it when it is non-null.
     */
    ServerSocket serverSocket;
    FileSender transferServer;

    private LinearLayout qrLayout;
    private LinearLayout progressLayout;
    private final int timeoutMillis = 30 * 1000;
    private final int STATE_PREPARING = 101;
    private final int STATE_CONNECTING = 102;
    private final int STATE_SENDING = 103;
    private final int STATE_DONE = 104;
    /**
     * Replaced as a whole in onCreate. It can become null when the expected extra is missing.
     */
    List<String> filePaths = new ArrayList<String>();
    List<String> pendingFilePaths = new ArrayList<String>();
    boolean sendDone = false;
    boolean transferCompleted = false;
    /**
     * Set for ACTION_SEND and ACTION_SEND_MULTIPLE. The cancel button then only finishes and never
     * reopens SendFileActivity.
     */
    private boolean fromExternalIntent = false;
    Handler uiHandler = new SendQRHandler(this);

    /**
     * The button label doubles as state. onClick compares it with this same string to decide
     * whether to reopen SendFileActivity.
     */
    void showSelectAgainState() {
        hideProgress();
        cancelButton.setText(R.string.dragonfly_send_QR_btn_select_again);
        ((TextView) findViewById(R.id.send_qr_name)).setVisibility(View.GONE);
    }

    private void startSendSession(String keyHash,
            String connectString) {
        // Called just before DragonflyActivity.isConnected is read for createHotspot.
        DragonflyActivity.refreshConnectState();
        WifiUtils.createHotspot(keyHash,
                connectString, DragonflyActivity.isConnected);
        startListenerThread();
    }

    /**
     * Each call makes new random digits and stores them in DragonflyActivity.pendingInfo, which
     * onDestroy flushes. Both the ConnectionWaiter and the ServerAcceptThread are started.
     */
    void prepareAndStartSend() {
        DragonflyActivity.pendingInfo = AssetCopier.randomDigits();
        String keyHash = DragonflyActivity.prefKey;
        String connectString = DragonflyActivity.pendingInfo;
        DragonflyActivity.refreshConnectState();
        WifiUtils.createHotspot(keyHash,
                connectString, DragonflyActivity.isConnected);
        startListenerThread();
        new ServerAcceptThread(this, (byte) 0).start();
    }
    
    /**
     * Same resolution as in onCreate. FileListLoader2 starts only when at least one path remains.
     */
    private void parseIntentFiles() {

        Intent t = getIntent();

        String action = t.getAction();

        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {

            // 用一个boolean值判断是否来自外部

            fromExternalIntent = true;

            filePaths = getStreamUrisFromIntent();

        } else if (Intent.ACTION_SEND.equals(action)) {

            // 用一个boolean值判断是否来自外部

            fromExternalIntent = true;

            filePaths = getStreamUriFromIntent();

        } else if (TextUtils.isEmpty(action)
                || "com.qihoo.explorer.transport.SEND"
                        .equals(action)){

            // 从SendFileActivity传过来的数据

            filePaths = getSendFilesExtra();

            if (filePaths == null || filePaths.isEmpty()) {

                fileCountText.setText(R.string.dragonfly_send_QR_file_nothing);

                return;

            }

        }

        if (filePaths == null || filePaths.isEmpty()) {

            // 显示要转换的文件为空

            hideProgress();

            fileCountText.setText(R.string.dragonfly_send_QR_not_support_file);

            return;

        }

        new Thread(new FileListLoader2(this)).start();

        return;

    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.dragonfly_send_QR_title);
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressImage = (ImageView) findViewById(R.id.progress_img);
        qrLayout = (LinearLayout) findViewById(R.id.qr_layout);
        qrImage = (ImageView) findViewById(R.id.qr_img);
        sendMessage = (TextView) findViewById(R.id.send_msg);
        fileCountText = (TextView) findViewById(R.id.send_file_count_msg);
        cancelButton = (Button) findViewById(R.id.cancel_send_btn);
        cancelButton.setOnClickListener(this);
        uiHandler.postDelayed(new ActivityRefreshTask(this), 100);
    }

    /**
     * Clears any image and view animation, then runs the frame animation set as background. It is
     * kept in progressAnimation so hideProgress can stop it.
     */
    void startProgressAnimation() {
        progressImage.setImageDrawable(null);
        progressImage.clearAnimation();
        progressImage.setBackgroundResource(R.anim.progress_round);
        progressAnimation = (AnimationDrawable) progressImage.getBackground();
        progressAnimation.start();
        progressImage.setVisibility(View.VISIBLE);
    }

    final void hideProgress() {
        // progressAnimation is null if no animation was ever started, for example on the
        // empty-file path in onCreate.
        if (progressAnimation != null) {
            progressAnimation.stop();
        }
        progressLayout.setVisibility(View.GONE);
        qrLayout.setVisibility(View.VISIBLE);
    }

    private void startListenerThread() {
        new ConnectionWaiter(this).start();
    }

    /**
     * Fails soft: a URI that cannot be resolved, or a path that does not exist, is dropped. The
     * size check runs before each add, so at most 101 paths are returned: at size 100 the check
     * fails, the add makes 101, and the next check stops the loop.
     */
    private List<String> getStreamUrisFromIntent() {
        List<String> paths = new ArrayList<String>();
        Intent intent = getIntent();
        ArrayList<Uri> parcelableArrayListExtra = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (parcelableArrayListExtra != null) {
            Iterator<Uri> iterator = parcelableArrayListExtra.iterator();
            while (iterator.hasNext()) {
                if (paths.size() > 100) {
                    break;
                }
                boolean isDirectory;
                Uri uri = iterator.next();
                // A null URI is skipped. An empty URI counts as "not a directory" and then falls
                // through. Here getScheme is called on the URI, so it must not be null.
                if (uri == null) {
                    continue;
                } else {
                    String path = uri.toString();
                    if (TextUtils.isEmpty(path)) {
                        isDirectory = false;
                    } else {
                        isDirectory = new File(path).isDirectory();
                    }
                }
                if (!isDirectory) {
                    String path = "";
                    // Content URIs go through getPathFromUri. If it throws, the error is logged,
                    // path stays empty and the entry is dropped.
                    if (ContentResolver.SCHEME_CONTENT
                            .equals(uri.getScheme())) {
                        try {
                            path = FileUtils.getPathFromUri(this, uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        path = uri.getPath();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        // Only paths that exist on the filesystem are kept.
                        if (file.exists()) {
                            paths.add(path);
                        }
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Single-URI form with the same content/path resolution and existence check, but with no
     * directory test.
     */
    private List<String> getStreamUriFromIntent() {
        List<String> paths = new ArrayList<String>();
        Intent intent = getIntent();
        // The stream extra is read from the intent; it is null when ACTION_SEND carries no extras.
        Uri uri = (Uri) intent.getParcelableExtra(
                Intent.EXTRA_STREAM);
        if (uri != null) {
            String path = "";
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                try {
                    path = FileUtils.getPathFromUri(this, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                path = uri.getPath();
            }
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * Returns null when the extra is absent, and the caller checks for it.
     */
    private List<String> getSendFilesExtra() {
        return getIntent()
                .getStringArrayListExtra(SendFileActivity.EXTRA_SEND_FILES);
    }
    
    /**
     * Before transferCompleted it just finishes. After that, it shows a confirm dialog whose
     * result is handled by CloseListener.
     */
    private void handleBack() {
    	if(!transferCompleted) {
    		finish();
    	} else {
    		ConfirmDialog dialog = new ConfirmDialog(this, new CloseListener(this));
            dialog.setMessage(getString(R.string.dragonfly_send_QR_finish_tip)).setTitle(getString(R.string.dragonfly_send_QR_finish_title))
                    .setOkText(getString(R.string.dragonfly_send_QR_continue_send))
                    .setCancelText(getString(R.string.dragonfly_send_QR_btn_cancel)).show();
    	}
    }
    @Override
    public void onClick(View args) {
        switch (args.getId()) {
        case R.id.left_btn:
        	handleBack();
            break;
        // Only internal launches can go back to file selection, and only when the label is the
        // select-again text.
        case R.id.cancel_send_btn:
            if (!fromExternalIntent) {
                CharSequence cmd = cancelButton.getText();
                if (cmd.equals(this.getString(R.string.dragonfly_send_QR_btn_select_again))) {
                    startActivity(new Intent(this, SendFileActivity.class));
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle arg1) {
        super.onCreate(arg1);
        setContentView(R.layout.dragonfly_send_qr);

        ((TextView) findViewById(R.id.title_text)).setText(R.string.dragonfly_send_QR_title);
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressImage = (ImageView) findViewById(R.id.progress_img);
        qrLayout = (LinearLayout) findViewById(R.id.qr_layout);
        qrImage = (ImageView) findViewById(R.id.qr_img);
        sendMessage = (TextView) findViewById(R.id.send_msg);
        fileCountText = (TextView) findViewById(R.id.send_file_count_msg);
        cancelButton = (Button) findViewById(R.id.cancel_send_btn);
        cancelButton.setOnClickListener(this);
        uiHandler.postDelayed(new ActivityRefreshTask(this), 100);

        // 判断intent类型，分别解析
        Intent t = getIntent();
        String action = t.getAction();
        // Same parsing as parseIntentFiles. Any other action leaves filePaths as the initial empty
        // list and reaches the general empty case below.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // 用一个boolean值判断是否来自外部
            fromExternalIntent = true;
            filePaths = getStreamUrisFromIntent();
        } else if (Intent.ACTION_SEND.equals(action)) {
            // 用一个boolean值判断是否来自外部
            fromExternalIntent = true;
            filePaths = getStreamUriFromIntent();
        } else if (TextUtils.isEmpty(action)
                || "com.qihoo.explorer.transport.SEND".equals(action)) {
            // 从SendFileActivity传过来的数据
            filePaths = getSendFilesExtra();
            if (filePaths == null || filePaths.isEmpty()) {
                fileCountText.setText(R.string.dragonfly_send_QR_file_nothing);
                // Returns with the "nothing" message without calling hideProgress, unlike the
                // general empty case below.
                return;
            }
        }
        if (filePaths == null || filePaths.isEmpty()) {
            // 显示要转换的文件为空
            hideProgress();
            fileCountText.setText(R.string.dragonfly_send_QR_not_support_file);
            return;
        }
        // Reached only with at least one path.
        new Thread(new FileListLoader2(this)).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending UI callbacks are dropped first, so none of them run against this destroyed
        // activity.
        uiHandler.removeCallbacksAndMessages(null);
        if (transferServer != null) {
            transferServer.cancel();
        }
        if (serverSocket != null) {
            try {
                // Closing a ServerSocket makes any accept blocked on it throw a SocketException.
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DragonflyActivity.flushPendingInfo();
    }

    /**
     * Back goes through handleBack, Search is swallowed, and every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int arg1, KeyEvent args) {
    	boolean handled = true;
    	switch(arg1) {
    	case KeyEvent.KEYCODE_SEARCH:
    		break;
    	case  KeyEvent.KEYCODE_BACK:
    		handleBack();
    		break;
    	default:
    		handled = super.onKeyDown(arg1, args);
    		break;
    	}
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
