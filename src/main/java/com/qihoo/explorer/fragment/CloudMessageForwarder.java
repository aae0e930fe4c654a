/*
 * Relays task messages to the cloud fragment: onMessage copies what, arg1, arg2 and obj into a new
 * Message obtained from uiHandler and sends it, so CloudMessageHandler handles the message on its
 * own thread.
 */
package com.qihoo.explorer.fragment;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class CloudMessageForwarder implements TaskListener {
    final BrowseCloudFragment fragment;

    CloudMessageForwarder(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override  // com.qihoo.explorer.task.TaskListener
    public final String getName() {
        return "CloudBrowseFragment";
    }

    @Override  // com.qihoo.explorer.task.TaskListener
    public final void onMessage(Message msg) {
        this.fragment.uiHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
    }
}
