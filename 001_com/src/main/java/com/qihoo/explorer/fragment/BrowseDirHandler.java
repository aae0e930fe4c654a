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
import com.qihoo.explorer.view.ArchiveType;

/**
 * Dispatches directory-browser events on the fragment's thread; messages arriving after the
 * fragment is detached are dropped.
 */
final class BrowseDirHandler extends Handler {
    final BrowseDirFragment fragment;

    BrowseDirHandler(BrowseDirFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        // Without this check, getString and view updates would run against a fragment with no
        // activity.
        if (this.fragment.isAdded()) {
            switch (msg.what) {
                // Reloads only when the changed path sits in the current directory or one level
                // below it, e.g. changing /a/b/c.txt or /a/b/d/c.txt reloads /a/b.
                case 31:
                    if (UserHelper.isLoggedIn()) {
                        String path = String.valueOf(msg.obj);
                        String parentPath = FileUtils.getParentDirectory(path);
                        String grandParentPath = FileUtils.getParentDirectory(parentPath);
                        if (BrowseDirFragment.currentPath.equals(parentPath) || BrowseDirFragment.currentPath.equals(grandParentPath)) {
                            BrowseDirFragment.reloadPath(this.fragment, BrowseDirFragment.currentPath);
                        }
                        this.fragment.isPasteMode();
                        return;
                    }
                    return;
                case 222:
                    // The message object carries the name shown in the rename notice.
                    AndroidUtils.showToast(this.fragment.getString(R.string.download_rename_to, String.valueOf(msg.obj)));
                    return;
                case 226:
                    // Sent by the collect thread when the queued sizes reach the free space at the
                    // transfer base path.
                    AndroidUtils.showToast(this.fragment.getString(R.string.download_files_too_large, SdCardUtils.getVolumeLabel(this.fragment.transferBasePath)));
                    return;
                // Starts the service first so the tasks are handed to a running service; the
                // reference is fetched lazily from the activity.
                case 220:
                    this.fragment.activity.startService(new Intent(this.fragment.activity, TransferService.class));
                    if (this.fragment.transferService == null) {
                        this.fragment.transferService = this.fragment.activity.getTransferService();
                    }
                    // Hands over the fragment's shared task list; FileCollectThread fills it just
                    // before this message is sent.
                    this.fragment.transferService.addTasks(this.fragment.transportTasks);
                    this.fragment.isPasteMode();
                    return;
                case 20102:
                    BrowseDirFragment.onLoadDirResult(this.fragment, msg);
                    return;
                case 20103:
                    BrowseDirFragment.onDirListFailed(this.fragment, msg);
                    return;
                case 20104:
                    BrowseDirFragment.showLoadProgress(this.fragment, msg);
                    return;
                case 20201:
                    BrowseDirFragment.onUnzipProgress(this.fragment, msg);
                    return;
                case 20202:
                    BrowseDirFragment.onUnzipListError(this.fragment, msg);
                    return;
                case 20203:
                    BrowseDirFragment.onFileTagChanged(this.fragment, msg);
                    return;
                case 20204:
                    BrowseDirFragment.onCopyProgress(this.fragment, msg);
                    return;
                case 20205:
                    BrowseDirFragment.updateCopyProgressText(this.fragment, msg);
                    return;
                // Copy and move progress share one handler, as do their completions below.
                case 20301:
                case 20401:
                    BrowseDirFragment.updateDeleteProgress(this.fragment, msg);
                    return;
                case 20302:
                case 20402:
                    BrowseDirFragment.onDeleteFinished(this.fragment, msg);
                    return;
                // The zip and unzip groups differ only in the archive type passed to the same
                // three handlers.
                case 20303:
                    BrowseDirFragment.onArchiveProgress(this.fragment, msg, ArchiveType.ZIP);
                    return;
                case 20304:
                    BrowseDirFragment.onArchiveDone(this.fragment, msg, ArchiveType.ZIP);
                    return;
                case 20305:
                    BrowseDirFragment.onArchiveFinishedText(this.fragment, msg, ArchiveType.ZIP);
                    return;
                case 20403:
                    BrowseDirFragment.onArchiveProgress(this.fragment, msg, ArchiveType.UNZIP);
                    return;
                case 20404:
                    BrowseDirFragment.onArchiveDone(this.fragment, msg, ArchiveType.UNZIP);
                    return;
                case 20405:
                    BrowseDirFragment.onArchiveFinishedText(this.fragment, msg, ArchiveType.UNZIP);
                    return;
                case 20406:
                    BrowseDirFragment.showBigFileWarning(this.fragment, msg);
                    return;
                case 20421:
                    BrowseDirFragment.showCollatingText(this.fragment, msg);
                    return;
                case 20422:
                    BrowseDirFragment.showLoadingEmpty(this.fragment, msg);
                    return;
                case 20423:
                    BrowseDirFragment.onMoveFinished(this.fragment, msg);
                    return;
                case 20425:
                    BrowseDirFragment.onZipNotEnoughSpace(this.fragment, msg);
                    return;
                case 20451:
                    BrowseDirFragment.onDirLoadProgress(this.fragment, msg);
                    return;
                case 20452:
                    BrowseDirFragment.onCopyNotEnoughSpace(this.fragment, msg);
                    return;
                case 20453:
                    BrowseDirFragment.onUnzipListStart(this.fragment, msg);
                    return;
                case 20454:
                    this.fragment.dismissProgressDialog(msg);
                    return;
                case 20501:
                    BrowseDirFragment.updateMoveProgress(this.fragment, msg);
                    return;
                case 20601:
                    BrowseDirFragment.onZipProgress(this.fragment, msg);
                    return;
                // Two codes share the paste-state reset; it is a static call, so it does not touch
                // this fragment instance.
                case 20602:
                case 20702:
                    BrowseDirFragment.resetPasteState();
                    return;
                case 20603:
                    BrowseDirFragment.onUnzipProgressCount(this.fragment, msg);
                    return;
                case 20604:
                    BrowseDirFragment.onCopyDone(this.fragment, msg);
                    return;
                case 20607:
                    BrowseDirFragment.onZipLoadError(this.fragment, msg);
                    return;
                case 20621:
                    BrowseDirFragment.onZipFinished(this.fragment, msg);
                    return;
                case 20701:
                    BrowseDirFragment.onZipProgressUpdate(this.fragment, msg);
                    return;
                case 20703:
                    BrowseDirFragment.onMoveError(this.fragment, msg);
                    return;
                case 20704:
                    BrowseDirFragment.onMoveDone(this.fragment, msg);
                    return;
                case 20707:
                    BrowseDirFragment.onMoveNoSpace(this.fragment, msg);
                    return;
                case 20721:
                    BrowseDirFragment.onTransferFailed(this.fragment, msg);
                    return;
                case 21081:
                    AppUtils.showTaskCompletedNotification();
                    return;
                case 21091:
                    BrowseDirFragment.onSdStateChanged(this.fragment, msg);
                    return;
                // Unknown codes are ignored rather than reported.
                default:
                    return;
            }
        }
    }
}
