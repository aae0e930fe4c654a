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
     * The activity whose private methods each case forwards to.
     */
    final AlbumActivity albumActivity;

    AlbumMessageHandler(AlbumActivity activity) {
        albumActivity = activity;
    }

    /**
     * Runs on the handler's thread. Codes come from the task messages relayed by
     * AlbumMessageTarget, and some codes share a branch.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 20102:
                AlbumActivity.access$1600(albumActivity, msg);
                break;
            case 20103:
                AlbumActivity.access$900(albumActivity, msg);
                break;
            // 20301 and 20401 take the same path, as do 20302 and 20402.
            case 20301:
            case 20401:
                AlbumActivity.access$3600(albumActivity, msg);
                break;
            case 20302:
            case 20402:
                AlbumActivity.access$3700(albumActivity, msg);
                break;
            case 20303:
                AlbumActivity.access$3800(albumActivity, msg);
                break;
            case 20304:
                AlbumActivity.access$3900(albumActivity, msg);
                break;
            // One method handles both zip and unzip, with the operation type chosen by the code.
            case 20305: // 压缩
                AlbumActivity.access$1000(albumActivity, msg, OperationType.ZIP);
                break;
            case 20405: // 解压
                AlbumActivity.access$1000(albumActivity, msg, OperationType.UNZIP);
                break;
            case 20501:
                AlbumActivity.access$3500(albumActivity, msg);
                break;
            case 20601:
                AlbumActivity.access$2000(albumActivity, msg);
                break;
            case 20602:
            case 20702:
                // This branch passes nothing, neither the activity nor the message.
                AlbumActivity.access$1800();
                break;
            case 20603:
                AlbumActivity.access$2300(albumActivity, msg);
                break;
            case 20604:
                AlbumActivity.access$2500(albumActivity, msg);
                break;
            case 20607:
                AlbumActivity.access$2900(albumActivity, msg);
                break;
            case 20621:
                AlbumActivity.access$2700(albumActivity, msg);
                break;
            case 20701:
                AlbumActivity.access$3000(albumActivity, msg);
                break;
            case 20703:
                AlbumActivity.access$3100(albumActivity, msg);
                break;
            case 20704:
                AlbumActivity.access$3200(albumActivity, msg);
                break;
            case 20707:
                AlbumActivity.access$3400(albumActivity, msg);
                break;
            case 20721:
                AlbumActivity.access$3300(albumActivity, msg);
                break;
            // Only shows a notification; the activity's views are not touched.
            case 21081:
                // 显示任务完成通知
                AppUtils.showTaskCompletedNotification();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
