/*
 * Reader thread that reads socket text in chunks of up to 1024 bytes until the session's stopped
 * flag is set. Each non-empty chunk is decoded as UTF-8, trimmed and forwarded to the handler as
 * message 1001, with the text as obj, so setHandler must be called before start.
 */
package com.qihoo.explorer.transport.worker;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

final class MessageReceiver extends Thread {

    private byte[] buffer;
    private String message = null;
    private InputStream input = null;

    private Handler handler;
    final ConnectionHost session;

    MessageReceiver(ConnectionHost session, Socket socket) {
        this.session = session;
        try {
            input = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // An empty chunk ends the loop: a read that hits end of stream or throws leaves the fresh
        // buffer all zeros, which trims to an empty string.
        while (!session.stopped) {
            buffer = new byte[1024];
            try {
                input.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                message = new String(buffer, "UTF-8").trim();
                if (!TextUtils.isEmpty(message)) {
                    handler.obtainMessage(1001, message).sendToTarget();
                    continue;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            // an empty read ends the loop
            break;
        }
    }

}
