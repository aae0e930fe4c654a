/*
 * Opens a file URI in an external app once the user picks a type label from a list. The picked
 * text is compared with five stored labels to choose a wildcard MIME type. An ACTION_VIEW intent
 * is then started from the stored context. If no app can handle it, a toast reports the error.
 */
package com.qihoo.explorer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ListSelectListener;

/**
 * 文件浏览视图中，有多个打开子类型，用户选择的类型回调
 */
final class OpenWithListener implements ListSelectListener {
    /**
     * Display labels compared with the picked text; in onItemSelected each one maps to a single
     * MIME wildcard.
     */
    private final String textLabel;
    private final Uri fileUri;
    private final String audioLabel;
    private final String videoLabel;
    private final String imageLabel;
    private final String anyLabel;
    private final Context context;

    OpenWithListener(String t, Uri uri, String a, String v, String i, String any, Context ctx) {
        this.textLabel = t;
        this.fileUri = uri;
        this.audioLabel = a;
        this.videoLabel = v;
        this.imageLabel = i;
        this.anyLabel = any;
        this.context = ctx;
    }

    @Override
    public void onItemSelected(String text) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the start succeed when the stored context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Matching is exact and case-sensitive. If the text matches no label, no data or type is
        // set, yet the bare intent is still started.
        if (textLabel.equals(text)) {
            intent.setDataAndType(fileUri, "text/*");
        } else if (audioLabel.equals(text)) {
            intent.setDataAndType(fileUri, "audio/*");
        } else if (videoLabel.equals(text)) {
            intent.setDataAndType(fileUri, "video/*");
        } else if (imageLabel.equals(text)) {
            intent.setDataAndType(fileUri, "image/*");
        } else if (anyLabel.equals(text)) {
            intent.setDataAndType(fileUri, "*/*");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The error toast uses the application context, not the stored one.
            AndroidUtils.showToast(QihooApplication.getAppContext(), R.string.err_norelatedapp);
        }
    }
}
