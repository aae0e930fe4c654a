package com.qihoo.explorer.transport.worker;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Receiver's control connection to the sender (port 9360): asks for the file list and hands every
 * reply to the handler as message 1001 through MessageReceiver until stop().
 */
public final class ConnectionHost {

    boolean stopped = false;

    private final String host;
    private final int port;
    private final Handler handler;
    private Socket socket = null;

    public ConnectionHost(String host, Handler handler) {
        this.host = host;
        this.port = Integer.getInteger("transport.control.port", 9360);
        this.handler = handler;
    }

    /**
     * Connects (5 s timeout), sends "get_send_file_list" and starts reading the replies. Returns
     * false when the sender cannot be reached; the caller may try again.
     */
    public final boolean connect() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            final OutputStream output = socket.getOutputStream();
            output.write("get_send_file_list".getBytes("UTF-8"));
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket();
            return false;
        }
        final MessageReceiver receiver = new MessageReceiver(this, socket);
        receiver.setHandler(handler);
        receiver.start();
        return true;
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        stopped = true;
        closeSocket();
    }

}
