/*
 * Screen that shows download progress for an app update and lets the user close it or cancel the
 * download. It registers itself with the UpdateManager as a download listener, turns byte counts
 * into percentages and posts them to a DownloadHandler, which moves the progress bar on the thread
 * that created it. Binding happens at the end of onCreate, after the handler and progress bar
 * exist, and unbinding happens on a completion other than code 2 and again in onDestroy.
 */
package com.qihoo.explorer.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.appupdate.DownloadProgressListener;
import com.qihoo.appupdate.UpdateManager;
import com.qihoo.explorer.R;

public class DownloadActivity extends Activity implements DownloadProgressListener {

    private static final String tag = "DownloadActivity";
    private static final boolean debug = false;

    /**
     * These two codes must match the case labels 1 and 2 in DownloadHandler.handleMessage.
     */
    private static final int MSG_FINISH = 1;
    private static final int MSG_PROGRESS = 2;

    UpdateManager updater;

    private DownloadHandler handler;
    ProgressBar progressBar;
    /**
     * Last percent shown, seeded from the "percent" extra; progress callbacks with unknown sizes
     * fall back to it.
     */
    private int percent;

    private void updateProgress(int newPercent){
        this.percent = newPercent;
        Message msg = new Message();
        msg.what = MSG_PROGRESS;
        msg.arg1 = newPercent;
        // Posting through the handler keeps progress bar updates on the thread where the handler
        // was created in onCreate.
        handler.sendMessage(msg);
    }

    @Override
    public final void onDownloadStart(Context context, long downloadedBytes, long totalBytes){
        // Percent uses long arithmetic before the int cast: 512 of 2048 bytes gives 100*512/2048 =
        // 25; an unknown or zero total gives 0.
        updateProgress(totalBytes > 0 ? (int)(100 * downloadedBytes / totalBytes) : 0);
    }

    @Override
    public final void onDownloadComplete(Context context, boolean isFullImage, int errorCode) {
        // For completion code 2 the screen stays open and bound; every other code closes it and
        // unbinds.
        if (errorCode != 2) {
            handler.sendEmptyMessage(MSG_FINISH);
            updater.unbindDownloadService(this);
        }
    }

    @Override
    public final void onDownloadProgress(Context context, long downloadedBytes, long totalBytes) {
        int current = percent;
        // If either count is not positive the previous percent is kept, so the bar never drops to
        // 0 on a bad report.
        updateProgress(
                totalBytes <= 0 || downloadedBytes <= 0 ?
                        current : (int) (100 * downloadedBytes / totalBytes)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);

        // DownloadProgressListenerImpl puts this extra into the notification's intent, so a tap
        // resumes at the last shown percent.
        percent = getIntent().getIntExtra("percent", 0);
        // Must be created before binding, because the download callbacks post to this handler.
        handler = new DownloadHandler(this, (byte) 0);
        updater = UpdateManager.getInstance(getApplicationContext());

        String message = getString(R.string.update_download_message, getString(R.string.app_name));
        ((TextView) findViewById(R.id.title)).setText(R.string.update_title_download);
        ((TextView) findViewById(R.id.message)).setText(message);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        progressBar.setVisibility(View.VISIBLE);

        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.update_download_continue);
        // Continue closes only this screen and leaves the download running.
        okButton.setOnClickListener(new FinishOnClickListener(this));

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.update_download_cancel);
        cancelButton.setOnClickListener(new CancelDownloadListener(this));

        // Done last so that callbacks arriving right away find the handler and progress bar ready.
        updater.bindDownloadService((DownloadProgressListener) this);
    }

    @Override
    protected void onDestroy() {
        updater.unbindDownloadService(this);
        super.onDestroy();
    }
}
