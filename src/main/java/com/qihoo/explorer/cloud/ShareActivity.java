/*
 * Turns the file paths passed in the launching intent into a cloud share link, shows it as a QR
 * code, and lets the user send it by SMS, copy it, hand it to other apps, or revoke it. onCreate
 * queues a CloudShareTask on the shared TaskManager at once and keeps its id. Task results arrive
 * in the package-private on* methods as Messages carrying the task id in arg2. Each method
 * compares arg2 with that stored id and with the id tagged on each progress dialog through
 * setType, so it only stops the spinner or closes the dialog its own task started. The first
 * successful LinkCreateFileData is cached in linkData, and later share taps reuse it until
 * revoking the link clears it.
 */
package com.qihoo.explorer.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.CloudShareCancelTask;
import com.qihoo.explorer.task.CloudShareTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.BitmapUtils;
import com.qihoo.explorer.util.ErrnoMessages;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.QrCodeUtils;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareActivity extends Activity implements View.OnClickListener {
    public final String TAG = "ShareActivity";

    /**
     * Intent extra key for a String ArrayList of paths; throughout this class a path ending in
     * File.separator is treated as a folder.
     */
    public static final String EXTRA_SHARE_FILE_PATHS = "share_file_paths";

    /**
     * Replaced in onCreate by the intent's list; the first entry supplies the icon, the name and
     * the SMS or chooser subject.
     */
    private List<String> sharePaths = new ArrayList<String>();
    /**
     * Display names of this many characters or more are shortened in the SMS text to exactly this
     * many characters.
     */
    private final int nameMaxLength = 17;
    /**
     * Used only to draw the greyed placeholder QR code in onShareFailed.
     */
    private final String yunpanUrl = "http://yunpan.cn";
    private final int requestCode = 100001;

    ProgressDialog2 linkDialog;
    ProgressDialog2 cancelDialog;
    ImageView rightLine;
    Button rightButton;

    ImageView qrFileIcon;
    private TextView qrFileNameText;
    ImageView qrImage;
    ImageView qrProgressImage;
    TextView qrTipText;

    /**
     * Id of the link task queued in onCreate, or -1 before that; only messages whose arg2 equals
     * it stop the QR spinner.
     */
    int pendingTaskId = -1;
    /**
     * Assigned in startProgressAnimation, so it stays null if the animation never started;
     * stopProgress checks for that.
     */
    AnimationDrawable progressAnimation;
    /**
     * Result of the last successful link creation; null before one arrives and after
     * onLinkCancelled, which makes onShareRequested start a new task.
     */
    LinkCreateFileData linkData;

    /**
     * Set by the tapped share option just before onShareRequested; while it is still null,
     * showLinkResult only renders the QR code.
     */
    private ShareType shareMethod;

    /**
     * onDestroy removes the messages on this handler that are tagged with this activity.
     */
    Handler handler = new ShareHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        sharePaths = getIntent().getStringArrayListExtra(
                EXTRA_SHARE_FILE_PATHS);
        // Closes the screen before any view is bound, since everything below reads the first entry
        // of the list.
        if (sharePaths == null || sharePaths.isEmpty()) {
            finish();
            return;
        }
        bindViews();

        String sharePath = sharePaths.get(0);
        String shareName = displayName(sharePath);

        // For several paths the header shows a multi-file icon and a label formatted from the
        // first name and the total count.
        if (sharePaths.size() > 1) {
            qrFileIcon.setImageResource(R.drawable.mul_file);
            qrFileNameText.setText(getString(R.string.share_mul_file,
                    shareName, sharePaths.size()));
        } else {
            qrFileNameText.setText(shareName);
            // Only a single path gets a specific icon: a folder icon, the generic file icon, or
            // for images the generic icon followed by a background thumbnail load.
            if (sharePath.endsWith(File.separator)) {
                qrFileIcon.setImageResource(R.drawable.folder);
            } else if (!FileUtils.isImageFile(shareName)) {
                qrFileIcon.setImageBitmap(FileUtils.getFileIcon(shareName));
            } else {
                qrFileIcon.setImageBitmap(FileUtils.getFileIcon(shareName));
                loadThumbnailAsync(sharePath);
            }
        }
        // Registers for task messages before the first task is queued below.
        TaskManager.getInstance().registerListener(new ShareMessageTarget(this));

        CloudShareTask task = new CloudShareTask(sharePaths);
        // Keeps the id so later messages can be matched to this first task.
        pendingTaskId = TaskManager.getInstance().addTask(task);

        // Runs ShareInitTask on the UI handler 100 ms after onCreate returns.
        handler.postDelayed(new ShareInitTask(this), 100);
    }

    private void loadThumbnailAsync(String path) {
        // Uses a plain new thread rather than the handler, so the load runs off the UI thread.
        new Thread(new ThumbnailLoadTask(this, path)).start();
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.send);
        ((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
        rightLine = (ImageView) findViewById(R.id.right_line);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setText(R.string.share_cancel);
        rightButton.setOnClickListener(this);

        ((TextView) findViewById(R.id.share_sms_text)).setOnClickListener(this);
        ((TextView) findViewById(R.id.share_copy_text)).setOnClickListener(this);
        ((TextView) findViewById(R.id.share_other_text)).setOnClickListener(this);

        qrProgressImage = (ImageView) findViewById(R.id.qr_progress_img);
        qrFileNameText = (TextView) findViewById(R.id.qr_file_name_text);
        qrFileIcon = (ImageView) findViewById(R.id.qr_file_icon_img);
        qrImage = (ImageView) findViewById(R.id.qr_img);
        qrTipText = (TextView) findViewById(R.id.qr_tip_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(ShareActivity.this);
        // Unregisters by the same string that TAG holds.
        TaskManager.getInstance().unregisterListener("ShareActivity");
    }

    /**
     * Joins quoted display names, each followed by a comma, and measures the text in bytes of the
     * platform default charset. It stops with "..." once the current text plus the next quoted
     * name reaches 77 bytes; the comma is not counted in that check. Example: for names like
     * a.txt, each quoted name is 7 bytes and each entry 8, so nine entries make 72 bytes, the
     * tenth would make 79 ≥ 77, and "..." is added. Without overflow the text ends with a comma.
     */
    private String buildFileListText() {
        if (sharePaths == null || sharePaths.isEmpty()) {
            return "";
        }
        String text = "";
        String fileName = null;
        byte[] buf = null;
        for (String sharePath : sharePaths) {
            fileName = "\"" + displayName(sharePath) + "\"";
            buf = fileName.getBytes();
            int curSize = text.getBytes().length;
            if (curSize + buf.length >= 77) {
                text += "...";
                break;
            }
            text += fileName + ",";
        }

        return text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;

        case R.id.share_sms_text:
            shareMethod = ShareType.Sms;
            onShareRequested();
            break;

        case R.id.share_copy_text:
            shareMethod = ShareType.Link;
            onShareRequested();
            break;

        case R.id.share_other_text:
            shareMethod = ShareType.Other;
            onShareRequested();
            break;

        case R.id.right_btn:
            // The label picks the action: share_cancel, set by onLinkCreated, revokes the link;
            // share_again, set after a failure or cancellation, retries.
            if (rightButton.getText().toString().equals(getString(R.string.share_cancel))) {
                cancelShortLink();
            } else {
                onShareRequested();
            }
        default:
            break;
        }
    }

    /**
     * Reuses the cached link if there is one. Otherwise it queues a fresh task, and the result
     * later reaches onLinkCreated, which calls showLinkResult with the current shareMethod.
     */
    private void onShareRequested() {
        if (linkData != null) {
            showLinkResult(linkData);
        } else {
            final CloudShareTask task = new CloudShareTask(sharePaths);
            final int taskId = TaskManager.getInstance().addTask(task);
            // The dialog is built once and reused; setType re-tags it with each new task id, so
            // the handlers dismiss it only for the matching task.
            if (linkDialog == null) {
                linkDialog = new ProgressDialog2(ShareActivity.this,
                        true);
                linkDialog.setTitle(getString(R.string.share_link_get));
                linkDialog
                        .setProgressListener(new ShareStopConfirmListener(
                                ShareActivity.this));
                linkDialog.hideBackgroundButton();
            }
            linkDialog.setType(taskId);
            linkDialog.show();
        }
    }

    private void showLinkResult(LinkCreateFileData data) {
        // Without a URL nothing is shared and the QR image is left unchanged.
        if (data == null || data.data == null || data.data.url == null) {
            return;
        }
        String url = data.data.url;
        if (ShareType.Sms == shareMethod) {
            String shareInfo = null;
            int size = sharePaths.size();
            // For zero or several paths the text is only a count, e.g. "共3项文件" for three paths.
            if (size != 1) {
                shareInfo = "共" + size + "项文件";
            } else {
                String sharePath = sharePaths.get(0);
                String fileName = displayName(sharePath);
                fileName = fileName == null ? "" : fileName;
                final int nameLength = fileName.length();
                // Example: a 20-character name keeps 7 leading and 7 trailing characters around
                // "..." (rightStart 13), giving 17 characters; a name of exactly 17 characters is
                // rebuilt the same way.
                if (nameLength >= nameMaxLength) {
                    int keepLength = nameMaxLength - "...".length();
                    int rightLength = keepLength / 2;
                    // When keepLength is odd, the left part gets the extra character; with a limit
                    // of 17, keepLength is 14 and splits evenly into 7 and 7.
                    int leftLength = rightLength * 2 != keepLength ? rightLength + 1 : rightLength;
                    int rightStart = nameLength - rightLength;
                    fileName = fileName.substring(0, leftLength) + "..."
                            + fileName.substring(rightStart);
                }
                shareInfo = sharePath.endsWith(File.separator) ? "1个文件夹\""
                        + fileName + "\"" : "1个文件\"" + fileName + "\"";
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto"));
                intent.putExtra("sms_body", getString(R.string.share_link_sms_content,
                        shareInfo, url));
                // Intent.setType clears the data URI given to the constructor, so the intent
                // resolves by this MIME type and the sms_body extra.
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            } catch (Exception exp) {
                exp.printStackTrace();
                AndroidUtils.showToast(R.string.p5_device_not_have_SMS_module);
            }
        } else if (ShareType.Link == shareMethod) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(url);
                AndroidUtils.showToast(R.string.share_link_copy_success);
            } catch (Exception excep) {
                AndroidUtils.showToast(R.string.share_link_copy_fail);
            }
        } else if (ShareType.Other == shareMethod) {
            shareByOtherApps(url);
        }
        // The QR code is regenerated after every method, and also when shareMethod is still null.
        Bitmap bitmap = QrCodeUtils.createQrCodeBitmap(url);
        if (bitmap == null) {
            AndroidUtils.showToast(R.string.share_qr_failed);
        } else {
            qrImage.setImageBitmap(bitmap);
        }
    }

    /**
     * A trailing separator marks a folder, named through getParentName; other paths use
     * getFileName. A null path throws on endsWith.
     */
    private static String displayName(String sharePath) {
        return sharePath.endsWith(File.separator) ? FileUtils.getParentName(sharePath)
                : FileUtils.getFileName(sharePath);
    }

    private void shareByOtherApps(String url) {
        String sharePath = sharePaths.get(0);
        String fileName = displayName(sharePath);
        String shareInfo = null;
        int size = sharePaths.size();
        if (size != 1) {
            // For several paths the list text runs straight into the count, e.g.
            // "\"a\",\"b\",共2项文件".
            shareInfo = buildFileListText() + "共" + size + "项文件";
        } else {
            shareInfo = sharePath.endsWith(File.separator) ? "1个文件夹\""
                    + fileName + "\"" : "1个文件\"" + fileName + "\"";
        }
        String shareText = getString(R.string.share_link_other_content,
                shareInfo, url);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(intent, 0);

        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return;
        }
        // Packages left out of the share chooser
        List<String> removePackages = Arrays.asList("com.qihoo.explorer",
                "com.qihoo.yunpan", "com.qihoo.appstore",
                "com.estrongs.android.pop", "cn.andouya",
                "com.dewmobile.kuaiya", "com.lenovo.anyshare");
        // Builds one explicit ACTION_SEND intent per remaining package, each carrying the same
        // subject and text.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        ActivityInfo activityInfo = null;
        String packageName = null;
        Intent shareIntent = null;
        for (ResolveInfo resolveInfo : resolveInfos) {
            activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null || activityInfo.packageName == null) {
                continue;
            }
            packageName = activityInfo.packageName;
            if (removePackages.contains(packageName)) {
                continue;
            }
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The subject is the first path's display name, even when several paths are shared.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setPackage(packageName);
            targetedShareIntents.add(shareIntent);
        }
        // If every resolved handler was filtered out or had no package, no chooser is shown.
        if (targetedShareIntents.isEmpty()) {
            return;
        }
        // The first targeted intent becomes the chooser's main target, and the rest are passed as
        // EXTRA_INITIAL_INTENTS; remove(0) keeps it from being listed twice.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                getString(R.string.share));
        if (chooserIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[] {}));
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same clipboard copy and toasts as the Link branch of showLinkResult.
     */
    private void copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            AndroidUtils.showToast(R.string.share_link_copy_success);
        } catch (Exception excep) {
            AndroidUtils.showToast(R.string.share_link_copy_fail);
        }
    }

    /**
     * Does the same QR rendering as the end of showLinkResult, on arbitrary text.
     */
    private void showQrCode(String text) {
        Bitmap bitmap = QrCodeUtils.createQrCodeBitmap(text);
        if (bitmap == null) {
            AndroidUtils.showToast(R.string.share_qr_failed);
        } else {
            qrImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Revoking needs the shorturl from the cached link; without it the tap does nothing.
     */
    private void cancelShortLink() {
        if (linkData == null || linkData.data == null
                || linkData.data.shorturl == null) {
            return;
        }
        final CloudShareCancelTask cancelTask = new CloudShareCancelTask(linkData.data.shorturl);
        final int taskId = TaskManager.getInstance().addTask(cancelTask);

        // Built lazily like linkDialog, but with ShareStopListener rather than
        // ShareStopConfirmListener as its progress listener.
        if (cancelDialog == null) {
            cancelDialog = new ProgressDialog2(ShareActivity.this, true);
            cancelDialog.setTitle(getString(R.string.share_cancel));
            cancelDialog
                    .setProgressListener(new ShareStopListener(
                            ShareActivity.this));
            cancelDialog.hideBackgroundButton();
        }
        cancelDialog.setType(taskId);
        cancelDialog.show();
    }

    /**
     * Does the same lazy build and re-tagging as the dialog code in cancelShortLink, for a
     * caller-supplied task id.
     */
    private void showCancelDialog(final int taskId) {
        if (cancelDialog == null) {
            cancelDialog = new ProgressDialog2(ShareActivity.this, true);
            cancelDialog.setTitle(getString(R.string.share_cancel));
            cancelDialog
                    .setProgressListener(new ShareStopListener(
                            ShareActivity.this));
            cancelDialog.hideBackgroundButton();
        }
        cancelDialog.setType(taskId);
        cancelDialog.show();
    }

    /**
     * Does the same lazy build and re-tagging as the dialog code in onShareRequested, for a
     * caller-supplied task id.
     */
    private void showLinkDialog(final int taskId) {
        if (linkDialog == null) {
            linkDialog = new ProgressDialog2(ShareActivity.this, true);
            linkDialog.setTitle(getString(R.string.share_link_get));
            linkDialog
                    .setProgressListener(new ShareStopConfirmListener(
                            ShareActivity.this));
            linkDialog.hideBackgroundButton();
        }
        linkDialog.setType(taskId);
        linkDialog.show();
    }

    /**
     * Repeats the header logic from onCreate: icon and label from the first path, with a thumbnail
     * load for a single image.
     */
    private void updateFileInfo() {
        String sharePath = sharePaths.get(0);
        String shareName = displayName(sharePath);

        if (sharePaths.size() > 1) {
            qrFileIcon.setImageResource(R.drawable.mul_file);
            qrFileNameText.setText(getString(R.string.share_mul_file,
                    shareName, sharePaths.size()));
        } else {
            qrFileNameText.setText(shareName);
            if (sharePath.endsWith(File.separator)) {
                qrFileIcon.setImageResource(R.drawable.folder);
            } else if (!FileUtils.isImageFile(shareName)) {
                qrFileIcon.setImageBitmap(FileUtils.getFileIcon(shareName));
            } else {
                qrFileIcon.setImageBitmap(FileUtils.getFileIcon(shareName));
                loadThumbnailAsync(sharePath);
            }
        }
    }

    /**
     * Closes the link dialog only if it is tagged with this message's task, and stops the spinner
     * only for the task queued in onCreate.
     */
    void onLinkCreated(Message msg) {
        int taskId = msg.arg2;
        if (linkDialog != null && linkDialog.isShowing()
                && linkDialog.getType() == taskId) {
            linkDialog.dismiss();
        }
        if (taskId == pendingTaskId) {
            stopProgress();
        }
        LinkCreateFileData data = (LinkCreateFileData) msg.obj;
        // If the payload is missing, nothing is cached and the title button is left unchanged.
        if (data == null || data.data == null) {
            return;
        }
        // Runs before linkData is assigned, so the chosen method receives this result directly.
        showLinkResult(data);
        linkData = data;
        qrTipText.setText(R.string.share_qr_tip);
        // From now on a tap on the right button revokes the link through cancelShortLink.
        rightButton.setText(R.string.share_cancel);
        rightButton.setVisibility(View.VISIBLE);
        rightLine.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the spinner out for the QR image; after this, startProgressAnimation does nothing
     * because the spinner is GONE.
     */
    final void stopProgress() {
        if (progressAnimation != null) {
            progressAnimation.stop();
        }

        qrProgressImage.setVisibility(View.GONE);
        qrImage.setVisibility(View.VISIBLE);
    }

    void startProgressAnimation() {
        // Skips the work when stopProgress has already run, so a late call cannot restart a hidden
        // animation.
        if (qrProgressImage.getVisibility() == View.GONE) {
            return;
        }
        qrProgressImage.setImageDrawable(null);
        qrProgressImage.clearAnimation();
        qrProgressImage.setBackgroundResource(R.anim.progress_round);
        // The cast relies on R.anim.progress_round inflating to an AnimationDrawable when set as
        // the background.
        progressAnimation = (AnimationDrawable) qrProgressImage.getBackground();
        progressAnimation.start();
    }

    /**
     * Closes only the revocation dialog for the matching task, then toasts the message that
     * ErrnoMessages gives for the code in arg1.
     */
    void onLinkError(Message msg) {
        int errorCode = msg.arg1;
        int taskId = msg.arg2;
        if (cancelDialog != null && cancelDialog.isShowing()
                && cancelDialog.getType() == taskId) {
            cancelDialog.dismiss();
        }

        AndroidUtils.showToast(ErrnoMessages.getErrorMessage(errorCode));
    }

    /**
     * Closes the link dialog for the matching task. The label changes to share_again, so the next
     * right-button tap calls onShareRequested.
     */
    void onShareCancelled(Message msg) {
        int taskId = msg.arg2;
        if (linkDialog != null && linkDialog.isShowing()
                && linkDialog.getType() == taskId) {
            linkDialog.dismiss();
        }
        if (pendingTaskId == taskId) {
            stopProgress();
        }
        rightButton.setText(R.string.share_again);
        rightButton.setVisibility(View.VISIBLE);
        rightLine.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a failed link creation: closes the matching link dialog, stops the spinner for the
     * first task, shows a greyed placeholder QR code and a red tip, and offers share_again.
     */
    void onShareFailed(Message msg) {
        int errorCode = msg.arg1;
        int taskId = msg.arg2;
        if (linkDialog != null && linkDialog.isShowing()
                && linkDialog.getType() == taskId) {
            linkDialog.dismiss();
        }
        if (pendingTaskId == taskId) {
            stopProgress();
        }
        // Show a tinted placeholder QR code when no link could be created
        Bitmap bitmap = QrCodeUtils.createQrCodeBitmap(yunpanUrl);
        if (bitmap != null) {
            qrImage.setImageBitmap(BitmapUtils.tintBitmap(bitmap, 200, 200, 200));
        }
        rightButton.setText(R.string.share_again);
        rightButton.setVisibility(View.VISIBLE);
        rightLine.setVisibility(View.VISIBLE);
        // Html.fromHtml turns the font tag into coloured text for the TextView.
        qrTipText.setText(Html.fromHtml("<font color=#ff0000>" + getString(R.string.share_failed)
                + "</font>"));
        AndroidUtils.showToast(ErrnoMessages.getErrorMessage(errorCode));
    }

    /**
     * After a link is revoked, the old QR code stays visible but greyed, with a red invalid-link
     * tip.
     */
    void onLinkCancelled(Message msg) {
        int taskId = msg.arg2;
        if (cancelDialog != null && cancelDialog.isShowing()
                && cancelDialog.getType() == taskId) {
            cancelDialog.dismiss();
        }
        // Clearing the cache makes the next share request create a new link rather than reuse the
        // revoked one.
        linkData = null;
        rightButton.setText(R.string.share_again);
        String error = getString(R.string.share_link_invalid);
        qrTipText.setText(Html.fromHtml("<font color=#ff0000>" + error
                + "</font>"));
        // The cast requires qrImage to hold a BitmapDrawable, as set earlier through
        // setImageBitmap.
        Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
        if (bitmap != null) {
            bitmap = BitmapUtils.tintBitmap(bitmap, 200, 200, 200);
            qrImage.setImageBitmap(bitmap);
        }
        AndroidUtils.showToast(R.string.share_link_canceled);
    }

    /**
     * Closes the revocation dialog only when it is tagged with this message's task id.
     */
    void dismissCancelDialog(Message msg) {
        int taskId = msg.arg2;
        if (cancelDialog != null && cancelDialog.isShowing()
                && cancelDialog.getType() == taskId) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Builds the same SMS as the Sms branch of showLinkResult, except that the single name always
     * comes from FileUtils.getFileName, even for folder paths.
     */
    private void sendBySms(String url) {
        String shareInfo = null;
        int size = sharePaths.size();
        if (size != 1) {
            shareInfo = "共" + size + "项文件";
        } else {
            String sharePath = sharePaths.get(0);
            String fileName = FileUtils.getFileName(sharePath);
            fileName = fileName == null ? "" : fileName;
            final int nameLength = fileName.length();
            if (nameLength >= nameMaxLength) {
                int keepLength = nameMaxLength - "...".length();
                int rightLength = keepLength / 2;
                int leftLength = rightLength * 2 != keepLength ? rightLength + 1 : rightLength;
                int rightStart = nameLength - rightLength;
                fileName = fileName.substring(0, leftLength) + "..."
                        + fileName.substring(rightStart);
            }
            shareInfo = sharePath.endsWith(File.separator) ? "1个文件夹\""
                    + fileName + "\"" : "1个文件\"" + fileName + "\"";
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto"));
            intent.putExtra(
                    "sms_body",
                    getString(R.string.share_link_sms_content, shareInfo,
                            url));
            intent.setType("vnd.android-dir/mms-sms");
            startActivity(intent);
        } catch (Exception exp) {
            exp.printStackTrace();
            AndroidUtils.showToast(R.string.p5_device_not_have_SMS_module);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listener registration follows the visible lifecycle: unregistered here by name,
        // registered again in onResume.
        TaskManager.getInstance().unregisterListener("ShareActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers a new ShareMessageTarget each time the activity resumes.
        TaskManager.getInstance().registerListener(new ShareMessageTarget(this));
    }
}
