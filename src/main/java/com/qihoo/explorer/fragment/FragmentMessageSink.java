/*
 * Relays task messages to BrowseDirFragment's uiHandler by copying what, arg1, arg2 and obj into a
 * fresh message, so handling runs on that handler's thread.
 */
package com.qihoo.explorer.fragment;

import android.os.Message;

import com.qihoo.explorer.task.TaskListener;

final class FragmentMessageSink
implements TaskListener {
    final BrowseDirFragment context;

    FragmentMessageSink(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final String getName() {
        return "BrowseDirFragment";
    }

    @Override
    public final void onMessage(Message message) {
        this.context.uiHandler.obtainMessage(message.what, message.arg1, message.arg2, message.obj).sendToTarget();
    }
}
