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
                BrowseCategoryFragment.access$1800(this.context, message);
                return;
            }
            case 20103: {
                BrowseCategoryFragment.access$800(this.context, message);
                return;
            }
            case 20104: {
                BrowseCategoryFragment.access$2300(this.context, message);
                return;
            }
            case 20303: {
                BrowseCategoryFragment.access$900(this.context, message, OperationType.ZIP);
                return;
            }
            case 20403: {
                BrowseCategoryFragment.access$900(this.context, message, OperationType.UNZIP);
                return;
            }
            case 20304: {
                BrowseCategoryFragment.access$1900(this.context, message, OperationType.ZIP);
                return;
            }
            case 20404: {
                BrowseCategoryFragment.access$1900(this.context, message, OperationType.UNZIP);
                return;
            }
            case 20305: {
                BrowseCategoryFragment.access$2400(this.context, message, OperationType.ZIP);
                return;
            }
            case 20405: {
                BrowseCategoryFragment.access$2400(this.context, message, OperationType.UNZIP);
                return;
            }
            case 20704: {
                BrowseCategoryFragment.access$4400(this.context, message);
                return;
            }
            case 20703: {
                BrowseCategoryFragment.access$4200(this.context, message);
                return;
            }
            case 20701: {
                BrowseCategoryFragment.access$4000(this.context, message);
                return;
            }
            case 1003: {
                // 1003 shows the scanning image only when an animation exists and the image is
                // hidden.
                if (this.context.scanningAnimation == null || this.context.scanningImage.getVisibility() == 0) return;
                this.context.scanningImage.setVisibility(0);
                return;
            }
            case 1002: {
                // 1002 hides the image first, then stops the animation only if it exists and is
                // running.
                this.context.scanningImage.setVisibility(4);
                if (this.context.scanningAnimation == null) return;
                if (!this.context.scanningAnimation.isRunning()) return;
                this.context.scanningAnimation.stop();
                return;
            }
            case 21091: {
                BrowseCategoryFragment.access$2700(this.context, message);
                return;
            }
            case 21081: {
                AppUtils.showTaskCompletedNotification();
                return;
            }
            // 20301 and 20401 share a handler, as do 20302 and 20402, whatever the operation type.
            case 20301: 
            case 20401: {
                BrowseCategoryFragment.access$5200(this.context, message);
                return;
            }
            case 20302: 
            case 20402: {
                BrowseCategoryFragment.access$5300(this.context, message);
                return;
            }
            case 20406: {
                BrowseCategoryFragment.access$5400(this.context, message);
                return;
            }
            case 20501: {
                BrowseCategoryFragment.access$5000(this.context, message);
                return;
            }
            case 20604: {
                BrowseCategoryFragment.access$3400(this.context, message);
                return;
            }
            case 20603: {
                BrowseCategoryFragment.access$3200(this.context, message);
                return;
            }
            case 20601: {
                BrowseCategoryFragment.access$3000(this.context, message);
                return;
            }
            case 20621: {
                BrowseCategoryFragment.access$3600(this.context, message);
                return;
            }
            case 20607: {
                BrowseCategoryFragment.access$3800(this.context, message);
                return;
            }
            case 20721: {
                BrowseCategoryFragment.access$4600(this.context, message);
                return;
            }
            case 20707: {
                BrowseCategoryFragment.access$4800(this.context, message);
                return;
            }
            // 20602 and 20702 share a handler that takes neither the fragment nor the message.
            case 20602: 
            case 20702: {
                BrowseCategoryFragment.access$5800();
                return;
            }
            case 20421: {
                BrowseCategoryFragment.access$5500(this.context, message);
                return;
            }
            case 20422: {
                BrowseCategoryFragment.access$5600(this.context, message);
                return;
            }
            case 20423: {
                BrowseCategoryFragment.access$5700(this.context, message);
                return;
            }
            case 20425: {
                BrowseCategoryFragment.access$5900(this.context, message);
                return;
            }
            case 20451: {
                BrowseCategoryFragment.access$6000(this.context, message);
                return;
            }
            case 20452: {
                BrowseCategoryFragment.access$6100(this.context, message);
                return;
            }
            case 20453: {
                BrowseCategoryFragment.access$6200(this.context, message);
                return;
            }
            case 20454: {
                this.context.handleTaskMessage(message);
                return;
            }
        }
    }
}
