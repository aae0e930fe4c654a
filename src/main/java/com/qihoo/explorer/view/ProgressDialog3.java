/*
 * Shows the progress of a zip or unzip job: a title built from the archive name, the file being
 * processed and a progress bar. Progress shown by the bar only moves forward, because lastProgress
 * holds the highest value accepted and smaller updates are ignored until reset clears it. Progress
 * arrives either as a ready percentage through updateProgress or as processed files counted
 * against the total set by setTotal. The cancel and background buttons notify the progress
 * listener that matches the mode.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.R;

public final class ProgressDialog3 extends BaseDialog implements android.view.View.OnClickListener {

    private ZipProgressListener zipListener;

    private UnzipProgressListener unzipListener;

    private ProgressBar progressBar;

    private TextView titleView;

    private TextView pathView;

    private Button cancelButton;

    private Button backgroundButton;

    private OperationType mode;

    /**
     * Zero means the total is unknown; counted files then change only the file name shown.
     */
    private int totalCount = 0;

    private int processedCount = 0;

    /**
     * The highest progress value accepted since the last reset.
     */
    private int lastProgress = 0;

    public final OperationType getMode() {
        return mode;
    }

    public ProgressDialog3(Context context, String zipFile, OperationType mode) {
        super(context);

        this.mode = mode;
        if (mode == OperationType.ZIP) {
            titleView.setText(context.getString(R.string.zipping_title, zipFile));
        } else if (mode == OperationType.UNZIP) {
            titleView.setText(context.getString(R.string.unzipping_title, zipFile));
        }
    }

    /**
     * Empty or null names are neither shown nor counted. Integer division truncates: with a total
     * of 8, the third file gives 3 * 100 / 8 = 37.
     */
    private void onFileProcessed(String file) {

        if (TextUtils.isEmpty(file)) {
            return;
        }

        pathView.setText(file);

        processedCount++;

        if (totalCount > 0) {

            // The cap covers more files than the stated total; for example, 9 of 8 gives 112,
            // which is drawn as 100.
            final int progress = Math.min(100, processedCount * 100 / totalCount);

            if (progress > lastProgress) {
                progressBar.setProgress(progress);
                lastProgress = progress;
            }
        }

    }

    @Override
    protected final void initView() {
        setContentView(R.layout.dialog_zip_progress);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        titleView = (TextView) findViewById(R.id.dialog_title);
        pathView = (TextView) findViewById(R.id.display_path);

        cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
        cancelButton.setOnClickListener(this);

        backgroundButton = (Button) findViewById(R.id.dialog_background_run_btn);
        backgroundButton.setOnClickListener(this);
    }

    public final void setUnzipListener(UnzipProgressListener listener) {
        this.unzipListener = listener;
    }

    public final void setZipListener(ZipProgressListener listener) {
        this.zipListener = listener;
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }


    /**
     * An empty file name keeps the previous name on screen. lastProgress stores the value before
     * capping, so after 120 is passed, any later value up to 120 is ignored.
     */
    public final void updateProgress(String file, int progress) {

        if (!TextUtils.isEmpty(file)) {
            pathView.setText(file);
        }

        if (progress > lastProgress) {
            progressBar.setProgress(Math.min(100, progress));
            lastProgress = progress;
        }
    }

    /**
     * Clears the count and the bar but not lastProgress, so the bar stays at 0 until a value above
     * the old lastProgress arrives.
     */
    public final void setTotal(int total) {
        this.totalCount = total;
        this.processedCount = 0;
        progressBar.setProgress(0);
    }

    /**
     * Returns the dialog so that a reused dialog can be reset and shown in one chain.
     */
    public final ProgressDialog3 reset() {
        totalCount = 0;
        lastProgress = 0;
        processedCount = 0;
        pathView.setText("");
        progressBar.setProgress(0);
        return this;
    }

    public final int getProgress() {
        return lastProgress;
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {

            // There is no null check: the listener for the current mode must be set before this
            // button is pressed.
            case R.id.dialog_cancel_btn:

                if (mode == OperationType.ZIP) {
                    zipListener.onCancel(type);
                } else if (mode == OperationType.UNZIP) {
                    unzipListener.onCancel(type);
                }

                cancel();

                dismiss();
                
                break;

            // Dismisses first and then tells the listener that the job continues without the
            // dialog.
            case R.id.dialog_background_run_btn:
                dismiss();
                if (mode == OperationType.ZIP) {
                    zipListener.onBackground(type);
                } else if (mode == OperationType.UNZIP) {
                    unzipListener.onBackground(type);
                }
                break;

            default:
                break;
        }
    }

}
