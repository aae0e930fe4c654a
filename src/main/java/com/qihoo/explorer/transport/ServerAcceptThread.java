package com.qihoo.explorer.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class ServerAcceptThread extends Thread {

    final SendQRActivity activity;

    private ServerAcceptThread(SendQRActivity activity) {
        this.activity = activity;
    }

    // package-visible entry to the private constructor; the byte is ignored
    ServerAcceptThread(SendQRActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void run() {
        try {
            activity.serverSocket = new ServerSocket();
            activity.serverSocket.setReuseAddress(true);
            // the control port: 9360, or the host's setting "transport.control.port" (two instances on one host)
            activity.serverSocket.bind(new InetSocketAddress(Integer.getInteger("transport.control.port", 9360)));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (activity.serverSocket != null) {
                    activity.serverSocket.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            return;
        }
        while (!activity.serverSocket.isClosed()) {
            try {
                Thread.currentThread().sleep(200L);
            } catch (InterruptedException e) {
            }
            try {
                Socket client = activity.serverSocket.accept();
                final ClientHandler handler = new ClientHandler(activity, client);
                // set before start: ClientHandler reads requests only while sendDone is true
                activity.sendDone = true;
                handler.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
