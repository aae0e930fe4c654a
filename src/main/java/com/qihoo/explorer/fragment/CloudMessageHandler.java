/*
 * Dispatches messages sent to the cloud fragment's uiHandler by their what code. Most codes call
 * one fragment method with the message, and several codes share a method; the rest show toasts,
 * start uploads, log out or refresh the current folder. Message 8 comes from
 * CloudItemClickListener, 222 and then 220 from CopyMoveThread, and 230 from DeleteFileTask, while
 * CloudMessageForwarder copies task messages onto this handler. Unknown codes are dropped.
 */
package com.qihoo.explorer.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.R;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.UserHelper;

final class CloudMessageHandler extends Handler {
    final BrowseCloudFragment fragment;

    CloudMessageHandler(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override  // android.os.Handler
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 8:
                // msg.obj holds a storage path, and getVolumeLabel turns it into the volume name
                // shown in the no-space toast.
                AndroidUtils.showToast(this.fragment.activity, this.fragment.getString(R.string.cloud_download_no_space, new Object[]{SdCardUtils.getVolumeLabel(msg.obj.toString())}));
                return;
            case 220:
                // The fragment's transportTasks, the same list CopyMoveThread wrote to the upload
                // database, are added to the transfer service as uploads, then TransferService is
                // started.
                this.fragment.activity.getTransferService().addUploadTasks(this.fragment.transportTasks);
                this.fragment.activity.startService(new Intent(this.fragment.activity, TransferService.class));
                return;
            case 222:
                // to is the parent folder of the path in msg.obj and toParent is the folder above
                // it, e.g. for /a/b/c the folders /a/b and /a, in the form getParentDirectory
                // returns.
                String to = FileUtils.getParentDirectory(String.valueOf(msg.obj));
                String toParent = FileUtils.getParentDirectory(to);
                // When neither folder is the one on screen only the list state is updated;
                // otherwise the media receiver is unregistered instead, and in both cases the view
                // is refreshed after this.
                if (!to.equals(BrowseCloudFragment.currentPath) && !toParent.equals(BrowseCloudFragment.currentPath)) {
                    this.fragment.updateListState();
                } else {
                    this.fragment.unregisterMediaReceiver();
                }
                this.fragment.refreshCurrentView();
                CloudListDatabase db = CloudListDatabase.getInstance();
                // The empty hash is written only when the stored child-node hash for the target
                // folder differs, so a hash that is already empty costs no update.
                if (!"".equals(db.getChildNodeHash(to))) {
                    db.updateChildNodeHash(to, "");
                }
                return;
            case 230:
                AndroidUtils.showToast(this.fragment.activity, this.fragment.getString(R.string.local_move_to_cloud_failed, new Object[]{String.valueOf(msg.obj)}));
                return;
            case 232:
                this.fragment.updateListState();
                return;
            case 233:
                this.fragment.onTransfersFinished();
                return;
            case 244:
                this.fragment.onTaskStatus(msg);
                return;
            case 1001:
                UserHelper.logout();
                return;
            case 21081:
                AppUtils.showTaskCompleted();
                return;
            case 22102:
                this.fragment.onDeleteFinished(msg);
                return;
            case 22103:
                this.fragment.onDeleteProgress(msg);
                return;
            // 22103 and 22104 both report delete progress, just as 22102 and 22107 both go to
            // onDeleteFinished.
            case 22104:
                this.fragment.onDeleteProgress(msg);
                return;
            case 22105:
                this.fragment.onDeleteCancelled(msg);
                return;
            case 22107:
                this.fragment.onDeleteFinished(msg);
                return;
            case 22202:
                this.fragment.onListStarted(msg);
                return;
            // These three codes share the thumbnail-update handler, as 22211 and 22311 share
            // onThumbsLoading below.
            case 22204:
            case 22303:
            case 22304:
                this.fragment.onThumbsUpdated(msg);
                return;
            case 22205:
                this.fragment.onListResult(msg);
                return;
            case 22211:
            case 22311:
                this.fragment.onThumbsLoading(msg);
                return;
            case 22212:
            case 22213:
            case 22312:
            case 22313:
                this.fragment.onThumbsLoaded(msg);
                return;
            // 22305 goes to onListResult like 22205, and 22306 and 22307 go to onListFailed and
            // onListUnchanged.
            case 22305:
                this.fragment.onListResult(msg);
                return;
            case 22306:
                this.fragment.onListFailed(msg);
                return;
            case 22307:
                this.fragment.onListUnchanged(msg);
                return;
            case 22731:
                // falls through to the 22501 handling as well
                this.fragment.onRenameError(msg);
            case 22501:
                this.fragment.onRenameFinished(msg);
                return;
            case 22603:
                this.fragment.onCopyProgress(msg);
                return;
            // 22603 and 22604 both go to onCopyProgress, as 22703 and 22704 both go to
            // onMoveProgress.
            case 22604:
                this.fragment.onCopyProgress(msg);
                return;
            case 22607:
                this.fragment.onCopyFinished(msg);
                return;
            case 22608:
                this.fragment.onCopyCancelled(msg);
                return;
            case 22631:
                this.fragment.onOperationFailed(msg);
                return;
            case 22703:
                this.fragment.onMoveProgress(msg);
                return;
            case 22704:
                this.fragment.onMoveProgress(msg);
                return;
            case 22707:
                this.fragment.onMoveFinished(msg);
                return;
            case 22708:
                this.fragment.onMoveCancelled(msg);
                return;
            case 22807:
                this.fragment.onCreateDirFinished(msg);
                return;
            // 22831 shares onOperationFailed with 22631.
            case 22831:
                this.fragment.onOperationFailed(msg);
                return;
            default:
                return;
        }
    }
}
