/*
 * Dispatches messages posted by background tasks and by the cloud tab to BrowseDirFragment on the
 * handler's thread. Each msg.what code is routed to one fragment method or a toast. Nothing runs
 * while the fragment is not added to its activity, so late messages after detaching are dropped.
 * Most cases pass the whole Message on and let the fragment read obj and args. A few act here
 * directly, such as starting the transfer service and queuing the downloads that FileCollectThread
 * collected.
 */
package com.qihoo.explorer.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.view.OperationType;

final class BrowseDirHandler extends Handler {
    /**
     * Fragment whose views and state each case updates.
     */
    final BrowseDirFragment fragment;

    BrowseDirHandler(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        // isAdded guards every case: a message that arrives after the fragment is detached is
        // silently ignored.
        if (this.fragment.isAdded()) {
            switch (msg.what) {
                case 31:
                    // Only for a logged-in user; otherwise the message does nothing at all.
                    if (UserHelper.isLoggedIn()) {
                        // msg.obj is a path; isSdCardRootPath is called for the current folder
                        // only when it is the path's parent or grandparent, i.e. the item lies one
                        // or two levels below it.
                        String path = String.valueOf(msg.obj);
                        String parentPath = FileUtils.getParentDirectory(path);
                        String grandParentPath = FileUtils.getParentDirectory(parentPath);
                        if (BrowseDirFragment.currentPath.equals(parentPath) || BrowseDirFragment.currentPath.equals(grandParentPath)) {
                            this.fragment.isSdCardRootPath(BrowseDirFragment.currentPath);
                        }
                        // Runs whether or not the current folder matched.
                        this.fragment.isPasteFlagSet();
                        return;
                    }
                    return;
                case 222:
                    // msg.obj supplies the name inserted into the download_rename_to text.
                    AndroidUtils.showToast(this.fragment.getString(R.string.download_rename_to, String.valueOf(msg.obj)));
                    return;
                case 226:
                    // Sent by FileCollectThread when the running download total reaches the free
                    // bytes on savedPath; the label of that volume fills the text.
                    AndroidUtils.showToast(this.fragment.getString(R.string.download_files_too_large, SdCardUtils.getVolumeLabel(this.fragment.savedPath)));
                    return;
                case 220:
                    // Sent by FileCollectThread after the tasks were stored; the service is
                    // started before its reference is fetched from the activity and cached in
                    // transferService.
                    this.fragment.activity.startService(new Intent(this.fragment.activity, TransferService.class));
                    if (this.fragment.transferService == null) {
                        this.fragment.transferService = this.fragment.activity.getTransferService();
                    }
                    // Hands over the whole downloadTasks list that FileCollectThread filled.
                    this.fragment.transferService.addDownloadTasks(this.fragment.downloadTasks);
                    this.fragment.isPasteFlagSet();
                    return;
                // Sent by the cloud tab when a transfer of a local file ends; msg.obj is the local
                // path whose transfer mark is released.
                case 402:
                    this.fragment.onDownloadMark(msg);
                    return;
                // Delete task: finished, progress, items too big for the recycle bin.
                case 20102:
                    this.fragment.onDeleteFinished(msg);
                    return;
                case 20103:
                    this.fragment.onDeleteProgress(msg);
                    return;
                case 20104:
                    this.fragment.onBigFileDelete(msg);
                    return;
                // 20201 is sent both by a failed directory listing and by a failed archive
                // listing; each handler checks its own task id.
                case 20201:
                    // Both handlers receive the same message, directory listing first, archive
                    // listing second.
                    this.fragment.onDirListFailed(msg);
                    this.fragment.onUnzipListError(msg);
                    return;
                case 20202:
                    this.fragment.onDirListEmpty(msg);
                    return;
                case 20203:
                    this.fragment.onDirLoadProgress(msg);
                    return;
                case 20204:
                    this.fragment.onDirCollating(msg);
                    return;
                case 20205:
                    this.fragment.onDirListLoaded(msg);
                    return;
                // Zip (2030x) and unzip (2040x) share the space warning, the entry count and the
                // three progress handlers, which take the archive type.
                case 20301:
                case 20401:
                    this.fragment.onZipSpaceShortage(msg);
                    return;
                case 20302:
                case 20402:
                    // One handler for both codes; zip and unzip are not told apart here.
                    this.fragment.setArchiveProgress(msg);
                    return;
                case 20303:
                    this.fragment.onArchiveProgress(msg, OperationType.ZIP);
                    return;
                case 20304:
                    this.fragment.onArchiveProgressStart(msg, OperationType.ZIP);
                    return;
                case 20305:
                    this.fragment.onArchiveFinished(msg, OperationType.ZIP);
                    return;
                case 20403:
                    this.fragment.onArchiveProgress(msg, OperationType.UNZIP);
                    return;
                case 20404:
                    this.fragment.onArchiveProgressStart(msg, OperationType.UNZIP);
                    return;
                case 20405:
                    this.fragment.onArchiveFinished(msg, OperationType.UNZIP);
                    return;
                // A cancelled unzip: the folder is relisted when the extraction folder is on
                // screen.
                case 20406:
                    this.fragment.onZipFinished(msg);
                    return;
                // Opening an archive entry failed at once (no archive or entry path).
                case 20421:
                    this.fragment.dismissProgressDialog(msg);
                    return;
                // Archive listing: counting, progress text, result.
                case 20422:
                    this.fragment.onUnzipListCounting(msg);
                    return;
                case 20423:
                    this.fragment.onUnzipLoadProgress(msg);
                    return;
                case 20425:
                    this.fragment.onUnzipListLoaded(msg);
                    return;
                // Opening an archive entry: start, progress, extracted file, cancelled.
                case 20451:
                    this.fragment.onUnzipDialogProgress(msg);
                    return;
                case 20452:
                    this.fragment.onUnzipProgress(msg);
                    return;
                case 20453:
                    this.fragment.onOpenFile(msg);
                    return;
                case 20454:
                    this.fragment.dismissProgressDialog(msg);
                    return;
                case 20501:
                    this.fragment.onRenameFinished(msg);
                    return;
                // Copy (2060x) and move (2070x): space shortage, progress, current item, done and
                // name conflicts. Both warn alike about sources that could not be read.
                case 20601:
                    this.fragment.onCopySpaceShortage(msg);
                    return;
                case 20602:
                case 20702:
                    // A static call; the message itself is not passed on.
                    BrowseDirFragment.getPendingOperation();
                    return;
                case 20603:
                    this.fragment.onCopyProgressStart(msg);
                    return;
                case 20604:
                    this.fragment.onCopyProgress(msg);
                    return;
                case 20607:
                    this.fragment.onCopyFinished(msg);
                    return;
                case 20621:
                    this.fragment.onRenameResult(msg);
                    return;
                case 20701:
                    this.fragment.onMoveSpaceShortage(msg);
                    return;
                case 20703:
                    this.fragment.onMoveProgressStart(msg);
                    return;
                case 20704:
                    this.fragment.onMoveProgress(msg);
                    return;
                case 20707:
                    this.fragment.onMoveFinished(msg);
                    return;
                case 20721:
                    this.fragment.onMoveResult(msg);
                    return;
                case 21081:
                    // No fragment state is touched; only the shared completion feedback is shown.
                    AppUtils.showTaskCompleted();
                    return;
                case 21091:
                    this.fragment.onFileIconChanged(msg);
                    return;
                // Unknown codes are ignored.
                default:
                    return;
            }
        }
    }
}
