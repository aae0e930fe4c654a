/*
 * Routes numeric message codes posted to this handler onto BrowseCategoryFragment, so delete, zip,
 * unzip, copy, move, rename, scan and thumbnail events are handled on the thread whose Looper the
 * implicit Handler() constructor bound when the handler was created. Zip and unzip events of the
 * same kind go to one fragment method and differ only by the OperationType passed in, and several
 * code pairs share a handler outright. Each case returns at once, so adding a code means adding a
 * case; a code with no case falls to default and is dropped.
 */
package com.qihoo.explorer.fragment;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.OperationType;

final class CategoryMessageHandler
extends Handler {
    /**
     * Fragment whose methods and views receive every dispatched message; held for the handler's
     * whole life.
     */
    final BrowseCategoryFragment context;

    CategoryMessageHandler(BrowseCategoryFragment browseCategoryFragment) {
        this.context = browseCategoryFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        // default is written first, but Java still picks the matching case; any code without a
        // case is ignored silently.
        switch (message.what) {
            default: {
                return;
            }
            case 20102: {
                this.context.onDeleteFinished(message);
                return;
            }
            case 20103: {
                this.context.updateDeleteProgress(message);
                return;
            }
            case 20104: {
                this.context.confirmDeleteBigFiles(message);
                return;
            }
            // The same fragment method serves 20303 and 20403; the OperationType argument is the
            // only thing that tells zip from unzip, and the pairs 20304/20404 and 20305/20405
            // follow the same pattern.
            case 20303: {
                this.context.showZipProgressText(message, OperationType.ZIP);
                return;
            }
            case 20403: {
                this.context.showZipProgressText(message, OperationType.UNZIP);
                return;
            }
            case 20304: {
                this.context.updateZipPercent(message, OperationType.ZIP);
                return;
            }
            case 20404: {
                this.context.updateZipPercent(message, OperationType.UNZIP);
                return;
            }
            case 20305: {
                this.context.onArchiveFinished(message, OperationType.ZIP);
                return;
            }
            case 20405: {
                this.context.onArchiveFinished(message, OperationType.UNZIP);
                return;
            }
            case 20704: {
                this.context.updateMoveProgress(message);
                return;
            }
            case 20703: {
                this.context.updateMoveProgressText(message);
                return;
            }
            case 20701: {
                this.context.onMoveSizeNotEnough(message);
                return;
            }
            case 1003: {
                // Shows the scanning progress view (0 is View.VISIBLE) only when an animation
                // object exists and the view is not already visible, so repeated 1003 messages
                // change nothing.
                if (this.context.scanningAnimation == null || this.context.scanningProgress.getVisibility() == 0) return;
                this.context.scanningProgress.setVisibility(0);
                return;
            }
            case 1002: {
                // Hides the progress with View.INVISIBLE (4), which keeps its layout space; this
                // happens even when scanningAnimation is null, and the animation is stopped only
                // if it exists and is running.
                this.context.scanningProgress.setVisibility(4);
                if (this.context.scanningAnimation == null) return;
                if (!this.context.scanningAnimation.isRunning()) return;
                this.context.scanningAnimation.stop();
                return;
            }
            case 21091: {
                this.context.clearThumbnailCache(message);
                return;
            }
            case 21081: {
                // Needs nothing from the fragment or the message.
                AppUtils.showTaskCompleted();
                return;
            }
            // Both codes reach onZipSizeNotEnough with no OperationType, so that method can tell
            // them apart only from the message.
            case 20301: 
            case 20401: {
                this.context.onZipSizeNotEnough(message);
                return;
            }
            case 20302: 
            case 20402: {
                this.context.onZipProgressUpdate(message);
                return;
            }
            case 20406: {
                this.context.refreshIfCurrentPath(message);
                return;
            }
            case 20501: {
                this.context.onRenameFinished(message);
                return;
            }
            case 20604: {
                this.context.updateCopyProgress(message);
                return;
            }
            case 20603: {
                this.context.updateCopyProgressText(message);
                return;
            }
            case 20601: {
                this.context.onCopySizeNotEnough(message);
                return;
            }
            case 20621: {
                this.context.onCopyListResult(message);
                return;
            }
            case 20607: {
                this.context.onCopyFinished(message);
                return;
            }
            case 20721: {
                this.context.onMoveResult(message);
                return;
            }
            case 20707: {
                this.context.onMoveFinished(message);
                return;
            }
            case 20602: 
            case 20702: {
                // Static call: the cannot-read toast uses neither the fragment instance nor the
                // message contents.
                BrowseCategoryFragment.showCantReadToast();
                return;
            }
            case 20421: {
                this.context.onUnzipListError(message);
                return;
            }
            case 20422: {
                this.context.onUnzipListCalculated(message);
                return;
            }
            case 20423: {
                this.context.onLoadDirProgress(message);
                return;
            }
            case 20425: {
                this.context.onDirectoryLoaded(message);
                return;
            }
            case 20451: {
                this.context.updateUnzipProgress(message);
                return;
            }
            case 20452: {
                this.context.updateUnzipPercent(message);
                return;
            }
            case 20453: {
                this.context.onUnzipFinishedOpen(message);
                return;
            }
            case 20454: {
                this.context.dismissUnzipDialog(message);
                return;
            }
        }
    }
}
