/*
 * Dispatches the album screen's handler messages by their what code to static AlbumActivity
 * callbacks, passing the activity and the message. Several codes share a callback: 20301 and 20401
 * go to onZipProgress, 20302 and 20402 to onZipFinished, and 20602 and 20702 to refreshAlbumTitle.
 * Codes 20305 and 20405 reach the same progress display, told apart only by the ArchiveType
 * argument.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ArchiveType;

final class AlbumHandler extends Handler {
    final AlbumActivity activity;

    AlbumHandler(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        int messageType = message.what;

        switch (messageType) {
            case 20102:
                AlbumActivity.onAlbumListLoaded(activity, message);
                break;
            case 20103:
                AlbumActivity.onAlbumRefreshMessage(activity, message);
                break;
            case 20703:
                AlbumActivity.onUnzipError(activity, message);
                break;
            case 20304:
                AlbumActivity.onZipCancelled(activity, message);
                break;
            case 20303:
                AlbumActivity.onZipError(activity, message);
                break;
            case 20301:
            case 20401:
                AlbumActivity.onZipProgress(activity, message);
                break;
            case 20305:
                AlbumActivity.showArchiveProgress(activity, message, ArchiveType.ZIP);
                break;
            case 20405:
                AlbumActivity.showArchiveProgress(activity, message, ArchiveType.UNZIP);
                break;
            case 20302:
            case 20402:
                AlbumActivity.onZipFinished(activity, message);
                break;
            case 20501:
                AlbumActivity.onDeleteResult(activity, message);
                break;
            case 20604:
                AlbumActivity.onCopyResult(activity, message);
                break;
            case 20607:
                AlbumActivity.onFileOpFailed(activity, message);
                break;
            case 20621:
                AlbumActivity.onCopyProgress(activity, message);
                break;
            case 20603:
                AlbumActivity.onMoveResult(activity, message);
                break;
            case 20601:
                AlbumActivity.onRenameResult(activity, message);
                break;
            case 20602:
            case 20702:
                // The message is not passed here, so nothing in its arg1, arg2 or obj affects the
                // title refresh.
                AlbumActivity.refreshAlbumTitle();
                break;
            case 20701:
                AlbumActivity.onUnzipResult(activity, message);
                break;
            case 20721:
                AlbumActivity.onUnzipProgressText(activity, message);
                break;
            case 20707:
                AlbumActivity.onZipOpStart(activity, message);
                break;
            case 20704:
                AlbumActivity.onUnzipProgress(activity, message);
                break;
            case 21081:
                // SettingHandler handles code 21081 the same way; the call takes no activity, so
                // the notice does not depend on this screen.
                AppUtils.showTaskCompleted();
                break;
            // Unknown codes are dropped silently, so a new code sent to this handler does nothing
            // until a case is added.
            default:
                break;
        }
    }
}
