/*
 * Serves one connected receiver on its own thread by reading short UTF-8 text commands from the
 * socket. On "get_send_file_list" it replies with the names of the activity's files, then starts a
 * FileSender that pushes those files to the receiver's address. The activity's transferCompleted
 * flag is shared by all handlers and works as a busy flag. The first request sets it, and later
 * requests get "server_busy" until SendQRHandler clears it when sending ends or fails.
 */
package com.qihoo.explorer.transport;

import android.text.TextUtils;

import com.qihoo.explorer.transport.worker.FileSender;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

final class ClientHandler extends Thread {

    final SendQRActivity activity;

    private String request;
    /**
     * Host address of this client, used later as the target host of the FileSender.
     */
    private String remoteAddress;

    private byte[] buffer;
    private InputStream input = null;
    private OutputStream output = null;

    ClientHandler(SendQRActivity activity, Socket client) {
        this.activity = activity;
        this.remoteAddress = client.getInetAddress().getHostAddress();
        try {
            input = client.getInputStream();
            output = client.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendFileList() {
        final PrintWriter writer = new PrintWriter(output, true);
        writer.println("send_file_begin");
        for (final String path : activity.filePaths) {
            writer.println("send_file_path:" + new File(path).getName());
        }
        writer.println("send_file_end");
        try {
            Thread.currentThread().sleep(500L);
        } catch (InterruptedException e) {
        }
        activity.transferServer = new FileSender(remoteAddress, activity.filePaths);
        activity.transferServer.setHandler(activity.uiHandler);
        activity.transferServer.start();
    }

    private void handleCommand(String request) {
        // The trimmed read must equal the command exactly, so any other text, or two commands
        // arriving in one read, is ignored.
        if (!TextUtils.isEmpty(request) && request.equals("get_send_file_list")) {
            if (!activity.transferCompleted) {
                // Posts 104 so the UI resets its sent list and count before sending starts.
                activity.uiHandler.sendEmptyMessage(104);
                activity.transferCompleted = true;
            } else {
                final PrintWriter writer = new PrintWriter(output, true);
                writer.println("server_busy");
                return;
            }
            final PrintWriter writer = new PrintWriter(output, true);
            // The reply is line-based: a begin marker, then one "send_file_path:" line per file
            // carrying only the file name, then an end marker.
            writer.println("send_file_begin");
            for (final String path : activity.filePaths) {
                writer.println("send_file_path:" + new File(path).getName());
            }
            writer.println("send_file_end");
            try {
                Thread.currentThread().sleep(500L);
            } catch (InterruptedException e) {
            }
            // The FileSender reports to the activity's UI handler, which clears transferCompleted
            // once every file is sent or sending fails.
            activity.transferServer = new FileSender(remoteAddress, activity.filePaths);
            activity.transferServer.setHandler(activity.uiHandler);
            activity.transferServer.start();
        }
    }

    @Override
    public final void run() {
        while (activity.sendDone) {
            // A fresh zeroed buffer on each pass keeps bytes from an earlier, longer read out of
            // this request, and trim drops the unused zero padding.
            buffer = new byte[1024];
            try {
                // the receiver closed the connection: stop reading
                if (input.read(buffer) < 0) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            try {
                request = new String(buffer, "UTF-8").trim();
                handleCommand(request);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
