/*
 * Turns the numeric messages posted by ConnectionWaiter, FileListLoader2, ClientHandler and
 * FileSender into screen updates. These cover hotspot ready or timed out, file list loaded, list
 * requested, one file sent and sending failed. It also clears transferCompleted when a transfer
 * finishes or fails, which lets ClientHandler accept the next file-list request.
 */
package com.qihoo.explorer.transport;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.QrCodeUtils;
import com.qihoo.explorer.util.WifiUtils;

final class SendQRHandler extends Handler {

    final SendQRActivity activity;

    SendQRHandler(SendQRActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages are skipped when the handling thread is interrupted, but super.handleMessage
        // still runs.
        if (!Thread.currentThread().isInterrupted()) {
            switch (message.what) {
                // one file has been sent
                case 2001:
                    // message.obj carries the path FileSender just sent, and pendingFilePaths
                    // collects those sent paths.
                    final String path = String.valueOf(message.obj);
                    if (!TextUtils.isEmpty(path)) {
                        activity.pendingFilePaths.add(path);
                    }
                    // Example: with 5 files and 2 sent, the screen shows 3 remaining. Once every
                    // file is reported, the count reaches 0 and the completed text is shown.
                    int count = activity.filePaths.size() - activity.pendingFilePaths.size();
                    if (count > 0) {
                        activity.fileCountText.setText(activity.getString(R.string.dragonfly_send_QR_file_count, (count)));
                    } else {
                        activity.fileCountText.setText(R.string.dragonfly_send_QR_completed);
                        activity.cancelButton.setText(R.string.dragonfly_send_QR_btn_completed);
                        // Clearing the flag lets a later get_send_file_list request start a new
                        // transfer instead of getting server_busy.
                        activity.transferCompleted = false;
                    }
                    break;

                // the receiver asked for the file list
                case 104:
                    // A new request starts from zero sent, so the count shows the full list size.
                    activity.pendingFilePaths.clear();
                    count = activity.filePaths.size() - activity.pendingFilePaths.size();
                    activity.fileCountText.setText(activity.getString(R.string.dragonfly_send_QR_file_count, (count)));
                    activity.cancelButton.setText(R.string.dragonfly_send_QR_btn_cancel);
                    break;

                // sending failed
                case 2002:
                    activity.fileCountText.setText(R.string.dragonfly_send_QR_disconnect);
                    activity.cancelButton.setText(R.string.dragonfly_btn_back);
                    activity.transferCompleted = false;
                    break;

                // hotspot is up, show the QR code
                case 101:
                    activity.hideProgress();
                    final String ip = WifiUtils.getLocalIp();
                    final String key = DragonflyActivity.prefKey;
                    final String pos = DragonflyActivity.pendingInfo;
                    String qrText = null;
                    // The QR text is "ip|key|pos" only when all three parts are non-empty;
                    // otherwise null is passed to the bitmap builder.
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(pos)) {
                        qrText = new StringBuilder(ip).append("|").append(key).append("|").append(pos).toString();
                    }
                    final Bitmap image = QrCodeUtils.createQrCodeBitmap(qrText);
                    activity.qrImage.setImageBitmap(image);
                    activity.sendMessage.setText(R.string.dragonfly_send_QR_tip);
                    activity.fileCountText.setText(activity.getString(R.string.dragonfly_send_QR_file_count, (activity.filePaths.size())));
                    break;

                // hotspot did not come up in time
                case 102:
                    activity.hideProgress();
                    AndroidUtils.showToast(activity, R.string.dragonfly_send_QR_failed);
                    break;

                // file list has been loaded
                case 103:
                    if (activity.filePaths.isEmpty()) {
                        activity.showSelectAgainState();
                        activity.fileCountText.setText(R.string.dragonfly_send_QR_file_nothing);
                        // Returning here skips super.handleMessage in the empty and too-many
                        // cases.
                        return;
                    } else if (activity.filePaths.size() > 100) {
                        activity.showSelectAgainState();
                        activity.fileCountText.setText(activity.getString(R.string.dragonfly_send_QR_file_too_many, (100)));
                        return;
                    } else {
                        activity.prepareAndStartSend();
                    }
                    break;

                default:
                    break;
            }
        }
        super.handleMessage(message);
    }

}
