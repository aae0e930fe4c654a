/*
 * Relays task messages to the category fragment: onMessage copies what, arg1, arg2 and obj into a
 * new Message obtained from fragment.handler and sends it, so the message is handled on that
 * handler's thread rather than the caller's.
 */
package com.qihoo.explorer.fragment;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class BrowseCategoryMessenger implements TaskListener {
    final BrowseCategoryFragment fragment;

    BrowseCategoryMessenger(BrowseCategoryFragment browsecategoryfragment) {
        this.fragment = browsecategoryfragment;
    }

    @Override  // com.qihoo.explorer.task.TaskListener
    public final String getName() {
        return "BrowseCategoryFragment";
    }

    @Override  // com.qihoo.explorer.task.TaskListener
    public final void onMessage(Message msg) {
        this.fragment.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
    }
}
