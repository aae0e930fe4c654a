package com.qihoo.explorer.fragment;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.OperationType;

/**
 * Routes task messages to the category fragment; unknown codes are ignored.
 */
final class CategoryMessageHandler
extends Handler {
    final BrowseCategoryFragment context;

    CategoryMessageHandler(BrowseCategoryFragment browseCategoryFragment) {
        this.context = browseCategoryFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        // In matching pairs, the 203xx cases handle zip and the 204xx cases handle unzip through
        // the same methods.
        switch (message.what) {
            default: {
                return;
            }
            case 20102: {
                this.context.onDeleteFinished();
                return;
            }
            case 20103: {
                this.context.updateDeleteProgress();
                return;
            }
            case 20104: {
                this.context.confirmDeleteBigFiles();
                return;
            }
            case 20303: {
                this.context.showZipProgressText(OperationType.ZIP);
                return;
            }
            case 20403: {
                this.context.showZipProgressText(OperationType.UNZIP);
                return;
            }
            case 20304: {
                this.context.updateZipPercent(OperationType.ZIP);
                return;
            }
            case 20404: {
                this.context.updateZipPercent(OperationType.UNZIP);
                return;
            }
            case 20305: {
                this.context.onArchiveFinished(OperationType.ZIP);
                return;
            }
            case 20405: {
                this.context.onArchiveFinished(OperationType.UNZIP);
                return;
            }
            case 20704: {
                this.context.updateMoveProgress();
                return;
            }
            case 20703: {
                this.context.updateMoveProgressText();
                return;
            }
            case 20701: {
                this.context.onMoveSizeNotEnough();
                return;
            }
            case 1003: {
                // 1003 shows the scanning image only when an animation exists and the image is
                // hidden.
                if (this.context.scanningAnimation == null || this.context.scanningProgress.getVisibility() == 0) return;
                this.context.scanningProgress.setVisibility(0);
                return;
            }
            case 1002: {
                // 1002 hides the image first, then stops the animation only if it exists and is
                // running.
                this.context.scanningProgress.setVisibility(4);
                if (this.context.scanningAnimation == null) return;
                if (!this.context.scanningAnimation.isRunning()) return;
                this.context.scanningAnimation.stop();
                return;
            }
            case 21091: {
                this.context.clearThumbnailCache();
                return;
            }
            case 21081: {
                AppUtils.showTaskCompleted();
                return;
            }
            // 20301 and 20401 share a handler, as do 20302 and 20402, whatever the operation type.
            case 20301: 
            case 20401: {
                this.context.onZipSizeNotEnough();
                return;
            }
            case 20302: 
            case 20402: {
                this.context.onZipProgressUpdate();
                return;
            }
            case 20406: {
                this.context.refreshIfCurrentPath();
                return;
            }
            case 20501: {
                this.context.onRenameFinished();
                return;
            }
            case 20604: {
                this.context.updateCopyProgress();
                return;
            }
            case 20603: {
                this.context.updateCopyProgressText();
                return;
            }
            case 20601: {
                this.context.onCopySizeNotEnough();
                return;
            }
            case 20621: {
                this.context.onCopyListResult();
                return;
            }
            case 20607: {
                this.context.onCopyFinished();
                return;
            }
            case 20721: {
                this.context.onMoveResult();
                return;
            }
            case 20707: {
                this.context.onMoveFinished();
                return;
            }
            // 20602 and 20702 share a handler that takes neither the fragment nor the message.
            case 20602: 
            case 20702: {
                BrowseCategoryFragment.showCantReadToast();
                return;
            }
            case 20421: {
                this.context.onUnzipListError();
                return;
            }
            case 20422: {
                this.context.onUnzipListCalculated();
                return;
            }
            case 20423: {
                this.context.onLoadDirProgress();
                return;
            }
            case 20425: {
                this.context.onDirectoryLoaded();
                return;
            }
            case 20451: {
                this.context.updateUnzipProgress();
                return;
            }
            case 20452: {
                this.context.updateUnzipPercent();
                return;
            }
            case 20453: {
                this.context.onUnzipFinishedOpen();
                return;
            }
            case 20454: {
                this.context.dismissUnzipDialog(message);
                return;
            }
        }
    }
}
