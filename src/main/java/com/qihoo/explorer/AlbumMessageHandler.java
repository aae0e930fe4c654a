/*
 * Turns the task messages forwarded to AlbumActivity into UI updates by switching on msg.what and
 * calling one AlbumActivity method per code. A Handler runs each message on the Looper it was
 * created with, so these activity methods run there and not on the task's own thread. Most cases
 * pass the whole Message on, so the activity reads arg1, arg2 and obj itself.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.OperationType;

/**
 * 处理FileBaseTask任务的消息
 */
final class AlbumMessageHandler extends Handler {
    /**
     * The activity whose handler methods each case forwards to.
     */
    final AlbumActivity albumActivity;

    AlbumMessageHandler(AlbumActivity activity) {
        albumActivity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 20102:
                albumActivity.handleDeleteResult(msg);
                break;
            case 20103:
                albumActivity.updateDeleteProgress(msg);
                break;
            // Codes 20301 and 20401 share handleZipSpaceError, and 20302 and 20402 share
            // updateZipPercent, so each pair reaches the same activity method with the same
            // message.
            case 20301:
            case 20401:
                albumActivity.handleZipSpaceError(msg);
                break;
            case 20302:
            case 20402:
                albumActivity.updateZipPercent(msg);
                break;
            case 20303:
                albumActivity.updateZipFileProgress(msg);
                break;
            case 20304:
                albumActivity.updateZipCount(msg);
                break;
            case 20305: // 压缩
                // 20305 and 20405 share handleZipResult; the OperationType argument is the only
                // thing that tells it which of the two finished.
                albumActivity.handleZipResult(msg, OperationType.ZIP);
                break;
            case 20405: // 解压
                albumActivity.handleZipResult(msg, OperationType.UNZIP);
                break;
            case 20501:
                albumActivity.handleRenameError(msg);
                break;
            case 20601:
                albumActivity.handleCopySpaceError(msg);
                break;
            case 20602:
            case 20702:
                // Some sources could not be read; only a toast is shown.
                AlbumActivity.showUnreadableError();
                break;
            case 20603:
                albumActivity.updateCopyProgress(msg);
                break;
            case 20604:
                albumActivity.updateCopyFileProgress(msg);
                break;
            case 20607:
                albumActivity.handleCopyResult(msg);
                break;
            case 20621:
                albumActivity.handleRenameResult(msg);
                break;
            case 20701:
                albumActivity.handleMoveSpaceError(msg);
                break;
            case 20703:
                albumActivity.updateMoveProgress(msg);
                break;
            case 20704:
                albumActivity.updateMoveFileProgress(msg);
                break;
            case 20707:
                albumActivity.handleMoveResult(msg);
                break;
            case 20721:
                albumActivity.handleMoveRenameResult(msg);
                break;
            // This code is handled through AppUtils, not through the activity, so it reads nothing
            // from the message or the activity.
            case 21081:
                // 显示任务完成通知
                AppUtils.showTaskCompleted();
                break;
            // Codes not listed above are dropped without any action.
            default:
                break;
        }
    }
}
