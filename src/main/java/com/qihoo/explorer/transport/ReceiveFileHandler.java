package com.qihoo.explorer.transport;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

final class ReceiveFileHandler extends Handler {

    final ReceiveFileActivity activity;

    ReceiveFileHandler(ReceiveFileActivity activity) {
        this.activity = activity;
    }

    /**
     * Ends the screen's wait with a tip and offers to scan again.
     */
    private void showFailure(int tipId) {
        activity.stopProgressAnimation();
        activity.tipText.setText(tipId);
        activity.emptyLayout.setVisibility(View.VISIBLE);
        activity.fileListView.setVisibility(View.GONE);
        activity.actionButton.setText(R.string.dragonfly_receive_file_scan_again);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // text from the sender: one command per line
            case 1001:
                for (String line : String.valueOf(msg.obj).split("\n")) {
                    line = line.trim();
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    activity.handleServerMessage(line);
                    if (ReceiveFileActivity.CMD_SEND_FILE_END.equals(line)) {
                        // the list is known and FileReceiver runs: show the list; back now asks
                        // first, as on the sending side
                        activity.stopProgressAnimation();
                        activity.finished = true;
                    }
                }
                break;

            // progress of one file: arg1 percent, obj its path
            case 1101:
                String path = String.valueOf(msg.obj);
                ReceiveFileActivity.fileProgressMap.put(path, msg.arg1);
                activity.updateItemProgressByPath(path, msg.arg1);
                break;

            // every file received
            case 1102:
                activity.finished = false;
                activity.refreshReceivedList();
                break;

            // connection lost while receiving
            case 1103:
                activity.finished = false;
                AndroidUtils.showToast(activity, R.string.dragonfly_receive_file_disconnect);
                activity.refreshReceivedList();
                break;

            // not enough free space for the next file
            case 1104:
                activity.finished = false;
                AndroidUtils.showToast(activity, R.string.dragonfly_receive_file_no_space);
                activity.refreshReceivedList();
                break;

            // the sender is busy with another receiver
            case 1105:
                showFailure(R.string.dragonfly_receive_file_server_busy);
                break;

            // MSG_RETRY: the sender's hotspot or service could not be reached in time
            case 101:
                showFailure(R.string.dragonfly_receive_file_connect_failed);
                break;

            // MSG_INVALID_INFO: the scanned text is no sender QR code
            case 102:
                showFailure(R.string.dragonfly_receive_file_QR_error);
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }

}
