/*
 * Receives a list of files through a listening TCP socket, one incoming connection per file in
 * list order, and reports to a Handler that setHandler must supply before start. For each path,
 * run accepts a connection, reads the size as a modified-UTF-8 string, checks free space, then
 * copies bytes until the sender closes. Messages are 1101 for progress (arg1 percent, obj path),
 * 1102 when every file arrived, 1103 on any failure and 1104 when space runs short. Both 1103 and
 * 1104 set stopped and close the server socket, so later paths are skipped without further
 * messages.
 */
package com.qihoo.explorer.transport.worker;

import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class FileReceiver extends Thread {

    /**
     * The connection for the file in progress. closeStreams nulls it, and that null is what lets
     * the next path's accept loop run.
     */
    private Socket socket = null;
    private ServerSocket serverSocket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;

    /**
     * Set by any failure. Once it is true, no further accept is attempted and run sends no 1102.
     */
    private boolean stopped = false;

    private long receivedBytes = 0L;
    /**
     * Both counters are reset before each accept; totalBytes stays -1 until the sender's size
     * arrives.
     */
    private long totalBytes = -1L;

    private String currentPath;
    /**
     * Last percent reported for the current file, -1 before the first chunk; getCurrentPath and
     * the scan step read it.
     */
    private int progress = -1;
    /**
     * Holds its own copy of the caller's paths, so later changes to that list do not alter the
     * order or count received.
     */
    private List<String> pendingFiles = new ArrayList<String>();

    private Handler handler = null;

    /**
     * Given each file whose progress reached exactly 100.
     */
    private FileCopyHelper scanner;

    public FileReceiver(List<String> filePaths) {
        try {
            // the data port: 9360, or the host's setting "transport.data.port" (two instances on one host)
            serverSocket = new ServerSocket(Integer.getInteger("transport.data.port", 9360));
            // accept waits at most 5000 ms for each file's sender, after which a
            // SocketTimeoutException ends the whole receive as 1103.
            serverSocket.setSoTimeout(5000);
        } catch (IOException e) {
            // If the port cannot be bound, serverSocket stays null and run reports 1103 on the
            // first path.
            e.printStackTrace();
        }
        if (filePaths != null && !filePaths.isEmpty()) {
            pendingFiles.addAll(filePaths);
        }
        scanner = new FileCopyHelper();
    }

    // receives a single file into the given path
    private void receiveFile(String path) {
        // Same steps as one pass of run's loop, returning where run breaks. With no server socket
        // it only sets stopped and sends no message.
        if (serverSocket == null) {
            stopped = true;
        } else {
            progress = -1;
            totalBytes = -1L;
            receivedBytes = 0L;
            final long available = SdCardUtils.getAvailableBytes(String.valueOf(new File(path).getParent()) + File.separator);
            try {
                while (socket == null && serverSocket != null && !stopped) {
                    socket = serverSocket.accept();
                    input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    totalBytes = Long.valueOf(String.valueOf(input.readUTF()));
                    if (totalBytes >= available) {
                        handler.sendEmptyMessage(1104);
                        stopped = true;
                        closeServer();
                        return;
                    }
                    final File file = new File(path);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    currentPath = path;
                    if (totalBytes == 0L) {
                        handler.obtainMessage(1101, 100, -1, path).sendToTarget();
                        return;
                    }
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    final byte[] buffer = new byte[102400];
                    int count = 0;
                    while (input != null && output != null) {
                        count = input.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        output.write(buffer, 0, count);
                        receivedBytes += count;
                        int progressPercent = (int) (receivedBytes * 100 / totalBytes);
                        if (progressPercent > progress) {
                            progress = progressPercent;
                            handler.obtainMessage(1101, progress, -1, path).sendToTarget();
                        }
                    }
                    if (output != null) {
                        output.flush();
                    }
                    if (progress == 100) {
                        scanner.copyFile(path);
                        scanner.refreshBrowser();
                    }
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1103);
                stopped = true;
                closeServer();
            } finally {
                closeStreams();
            }
        }
    }

    /**
     * Closes output, input and socket in that order, each in its own try so a failing close still
     * lets the others run, and nulls each field.
     */
    private void closeStreams() {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeServer() {
        // Streams are closed first only for a socket that is still connected. Closing the server
        // socket also makes a pending accept throw.
        if (socket != null && socket.isConnected()) {
            closeStreams();
        }
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from another thread to abort: a blocked accept or read then throws, and run
     * catches it and sends 1103.
     */
    public final void shutdown() {
        closeServer();
    }

    /**
     * Must be set before start, because every message is sent through it.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns the path only while a file is partly received (0 to 99 percent). Before the first
     * chunk, after completion or for an empty file it gives null.
     */
    public final String getCurrentPath() {
        if (progress >= 0 && progress < 100 && !TextUtils.isEmpty(currentPath)) {
            return currentPath;
        } else {
            return null;
        }
    }

    @Override
    public final void run() {
        for (final String path : pendingFiles) {
            // The server socket is gone, after a bind failure or an earlier stop. 1103 is reported
            // once, and the remaining paths are skipped.
            if (serverSocket == null) {
                if (!stopped) {
                    handler.sendEmptyMessage(1103);
                }
                stopped = true;
                continue;
            }
            progress = -1;
            totalBytes = -1L;
            receivedBytes = 0L;
            // Free space on the file's parent directory, measured before waiting for the sender.
            final long available = SdCardUtils.getAvailableBytes(String.valueOf(new File(path).getParent()) + File.separator);
            try {
                // The loop body runs once per path. After a file the socket is still set, so the
                // condition fails, and closeStreams in finally then clears it for the next path.
                while (socket == null && serverSocket != null && !stopped) {
                    socket = serverSocket.accept();
                    input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    // The size arrives as decimal text. A non-number throws NumberFormatException,
                    // which ends as 1103.
                    totalBytes = Long.valueOf(String.valueOf(input.readUTF()));
                    // not enough free space
                    if (totalBytes >= available) {
                        // A size equal to the free space is refused too, e.g. 500 bytes with 500
                        // free.
                        handler.sendEmptyMessage(1104);
                        stopped = true;
                        closeServer();
                        // break leaves the accept loop, and the finally block still closes the
                        // connection.
                        break;
                    }
                    final File file = new File(path);
                    // Creates missing parent directories and an empty file, so even a zero-byte
                    // transfer leaves a file behind.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    currentPath = path;
                    if (totalBytes == 0L) {
                        // An empty file is reported as 100 percent at once, without opening an
                        // output stream, and the progress field stays -1.
                        handler.obtainMessage(1101, 100, -1, path).sendToTarget();
                        break;
                    }
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    // Reads in chunks of up to 102400 bytes.
                    final byte[] buffer = new byte[102400];
                    int count = 0;
                    while (input != null && output != null) {
                        count = input.read(buffer);
                        // -1 means the sender closed its side, which is how the end of a file is
                        // signalled.
                        if (count == -1) {
                            break;
                        }
                        output.write(buffer, 0, count);
                        receivedBytes += count;
                        // Multiplying before dividing keeps integer precision: 250,000 of
                        // 1,000,000 bytes gives 25. A message goes out only when the percent
                        // rises, so chunks adding under 1 percent send nothing.
                        int progressPercent = (int) (receivedBytes * 100 / totalBytes);
                        if (progressPercent > progress) {
                            progress = progressPercent;
                            handler.obtainMessage(1101, progress, -1, path).sendToTarget();
                        }
                    }
                    if (output != null) {
                        output.flush();
                    }
                    // A connection closed early, e.g. after 600 of 1000 bytes, counts as a failure
                    // and is reported as 1103.
                    if (receivedBytes < totalBytes) {
                        throw new IOException("connection closed before the whole file was received");
                    }
                    // Only a file that reached exactly 100 percent is passed to the scanner, and
                    // then the browser is refreshed.
                    if (progress == 100) {
                        scanner.copyFile(path);
                        scanner.refreshBrowser();
                    }
                }
            } catch (Exception e) {
                // Any exception, including the accept timeout, sends 1103, sets stopped and closes
                // the server, so the rest of the list is skipped.
                e.printStackTrace();
                handler.sendEmptyMessage(1103);
                stopped = true;
                closeServer();
            } finally {
                // Runs after every path and clears socket so the next accept loop can start.
                closeStreams();
            }
        }
        // 1102 is sent only when no path failed or was refused.
        if (!stopped) {
            handler.sendEmptyMessage(1102);
        }
    }

}
