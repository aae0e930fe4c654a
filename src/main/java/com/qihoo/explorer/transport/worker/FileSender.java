/*
 * Worker thread that pushes a fixed list of files to a receiver, opening a new TCP connection to
 * the host on the data port for each file. Each file goes out as its length written with writeUTF,
 * followed by its raw bytes. After each success it posts 2001 with the path, and after the loop it
 * posts 2002 once if a failure stopped it. setHandler must be called before start, since every
 * report goes through the handler. cancel may be called from another thread.
 */
package com.qihoo.explorer.transport.worker;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class FileSender extends Thread {

    public static String TAG = FileSender.class.getSimpleName();

    /**
     * Set on a connection or send failure; run checks it before each file, so one failure skips
     * the rest.
     */
    private boolean failed = false;
    /**
     * volatile so that a cancel from another thread is seen by the loop in run.
     */
    private volatile boolean cancelled = false;

    private String host;
    private int port;
    private Socket socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;

    private Handler handler;
    private List<String> files = new ArrayList<String>();

    public FileSender(String host, List<String> filePaths) {
        this.host = host;
        // the receiver's data port: 9360, or the host's setting "transport.data.port"
        this.port = Integer.getInteger("transport.data.port", 9360);
        if (filePaths != null && !filePaths.isEmpty()) {
            // The paths are copied into a private list, so later changes to the caller's list do
            // not affect this transfer; null or empty input leaves nothing to send.
            files.addAll(filePaths);
        }
    }

    /**
     * Single-file form of one pass of run, with the same connect, retry and send steps, but it
     * posts 2002 itself on a send error.
     */
    private void sendFile(String path) {
        try {
            socket = new Socket(host, port);
            socket.setSoTimeout(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (socket == null) {
            // 等待一秒后再重新做连接
            try {
                Thread.currentThread().sleep(1000L);
            } catch (InterruptedException e) {
            }
            try {
                socket = new Socket(host, port);
                socket.setSoTimeout(5000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (socket == null) {
                failed = true;
                return;
            }
        }
        try {
            final File file = new File(path);
            input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            output = new DataOutputStream(socket.getOutputStream());
            output.writeUTF(String.valueOf(file.length()));
            int count = 0;
            final byte[] buffer = new byte[102400];
            while (input != null && output != null) {
                count = input.read(buffer);
                if (count == -1) {
                    break;
                }
                output.write(buffer, 0, count);
            }
            if (output != null) {
                output.flush();
            }
            handler.obtainMessage(2001, path).sendToTarget();
        } catch (Exception e) {
            failed = true;
            handler.sendEmptyMessage(2002);
            e.printStackTrace();
        } finally {
            closeStreams();
        }
        try {
            Thread.currentThread().sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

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

    /**
     * Closing the streams of a connected socket makes a blocked read or write in run throw.
     * Because cancelled is already set, that exception does not mark the transfer failed.
     */
    public final void cancel() {
        cancelled = true;
        final Socket current = socket;
        if (current != null && current.isConnected()) {
            closeStreams();
        }
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        for (final String path : files) {
            if (failed || cancelled) {
                break;
            }
            try {
                socket = new Socket(host, port);
                socket.setSoTimeout(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // socket is null here whenever the connect threw, because closeStreams sets it to null
            // after each file.
            if (socket == null) {
                // 等待一秒后再重新做连接
                try {
                    Thread.currentThread().sleep(1000L);
                } catch (InterruptedException e) {
                }
                try {
                    socket = new Socket(host, port);
                    socket.setSoTimeout(5000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (socket == null) {
                    // A failed retry ends the transfer at the next pass unless it came from a
                    // cancel; continue skips the sending steps for this file.
                    failed = !cancelled;
                    continue;
                }
            }
            try {
                final File file = new File(path);
                input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                output = new DataOutputStream(socket.getOutputStream());
                // The length goes first as a decimal string, so a 2048-byte file is announced as
                // "2048" before its bytes.
                output.writeUTF(String.valueOf(file.length()));
                int count = 0;
                // Copies in 100 KB chunks until read returns -1; if cancel closes the streams
                // midway, they become null, which also ends the loop.
                final byte[] buffer = new byte[102400];
                while (input != null && output != null) {
                    count = input.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    output.write(buffer, 0, count);
                }
                if (output != null) {
                    output.flush();
                }
                handler.obtainMessage(2001, path).sendToTarget();
            } catch (Exception e) {
                if (!cancelled) {
                    failed = true;
                }
                e.printStackTrace();
            } finally {
                closeStreams();
            }
            try {
                // Waits 500 ms after each file, including a failed one, before the next
                // connection.
                Thread.currentThread().sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (failed) {
            handler.sendEmptyMessage(2002);
        }
        closeStreams();
    }

}
