/*
 * Writes request, response and error details to a log file under SdkConfig.logDir, doing the file
 * I/O on one low-priority background HandlerThread. When SdkConfig.logEnabled is false the public
 * log methods return at once. Otherwise they start the thread on first use and post a
 * LogMessageTask or LogThrowableTask to its Handler, so entries are written one at a time in
 * posting order. Each task calls prepareLogFile before appending, which creates the file and, once
 * it passes the size limit, renames it to a single backup.
 */
package com.qihoo.yunpan.sdk.android.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;

/**
 * 日志文件实现。
 */
public final class FileLogger {

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes. The size is checked only before a write, so the entry
     * that crosses the limit still lands in the current file and the next write triggers rotation.
     */
    private static final long maxLogSize = 1024 * 1024 * 5;
    private static final String logFileName = "log.txt";
    private static final String backupFileName = "last.txt";

    /**
     * Both fields are filled by initLoggerThread, and the handler runs its posted tasks on this
     * thread's looper.
     */
    public static HandlerThread loggerThread = null;

    public static Handler loggerHandler = null;

    /**
     * 输出头部信息到日志
     */
    private static String headersToString(Header[] headers) {
        StringBuffer info = new StringBuffer("");

        if (headers != null) {
            for (int i = 0, len = headers.length; i < len; ++i) {
                Header header = headers[i];
                if (header != null) {
                    // Two headers produce text such as "Content-Type=text/plain,Content-Length=5"
                    // followed by a line break.
                    if (i > 0) {
                        info.append(",");
                    }
                    info.append(header.getName() + "=" + header.getValue());
                }
            }
            // The line break is added even for an empty array, so an empty array gives "\r\n" and
            // null gives "".
            info.append("\r\n");
        }
        return info.toString();
    }

    private static void writeLog(String info) {
        // Empty text is dropped, so headers-only calls with nothing to say write no entry.
        if (info == null || info.equals("") || !SdkConfig.logEnabled) {
            return;
        }
        initLoggerThread();

        try {
            // A failure while posting is ignored, so logging a message does not throw into the
            // caller.
            loggerHandler.post(new LogMessageTask(info));
        } catch (Exception e) {
        }
    }

    public static void logThrowable(Throwable e) {
        if (e == null || !SdkConfig.logEnabled) {
            return;
        }

        initLoggerThread();

        // Unlike writeLog, this post has no try block, so a failure to post reaches the caller.
        loggerHandler.post(new LogThrowableTask(e));
    }

    public static void logResponse(HttpResponse httpResponse) {
        StringBuffer info = new StringBuffer("");
        if (httpResponse != null && SdkConfig.logEnabled) {
            info.append("response: " + "Status=" + httpResponse.getStatusLine() + "\r\n");
            Header[] headers = httpResponse.getAllHeaders();
            if (headers != null) {
                info.append(headersToString(headers));
            }
            writeLog(info.toString());
        }

    }

    public static void logRequest(HttpRequestBase httpRequest) {
        StringBuffer info = new StringBuffer("");
        if (httpRequest != null && SdkConfig.logEnabled) {
            info.append("request: " + httpRequest.getMethod() + "\r\n");
            if (httpRequest.getURI() != null) {
                info.append(httpRequest.getURI().toString() + "\r\n");
            }
            Header[] headers = httpRequest.getAllHeaders();
            if (headers != null) {
                info.append(headersToString(headers));
            }
            writeLog(info.toString());
        }

    }

    /**
     * 确保日志文件存在，超过大小上限时将其改名为备份文件。
     */
    static boolean prepareLogFile() {
        // After a rotation log.txt no longer exists, but true is still returned; the tasks'
        // append-mode FileOutputStream then creates a fresh file.
        boolean ret = false;

        // logDir is joined by plain concatenation, so it has to end with a path separator.
        File file = new File(SdkConfig.logDir + logFileName);
        if (ensureFile(file)) {
            if (file.length() > maxLogSize) {
                File backup = new File(SdkConfig.logDir + backupFileName);
                if (backup.exists()) {
                    // The old backup is removed first so that only one backup is kept; if it
                    // cannot be deleted, the method returns false and the caller skips its write.
                    if (!backup.delete()) {
                        return ret;
                    }
                }
                if (!file.renameTo(backup)) {
                    return ret;
                }
            }
        } else {
            return ret;
        }
        ret = true;
        return ret;
    }

    private static boolean ensureFile(File aFile) {
        boolean result = false;

        if (aFile != null) {
            try {

                if (!aFile.exists()) {
                    // For a path with no parent, getParentFile returns null; the resulting
                    // exception is caught and the method returns false.
                    if (!aFile.getParentFile().exists()) {
                        aFile.getParentFile().mkdirs();
                    }
                    aFile.createNewFile();
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 初始化线程
     */
    private static synchronized void initLoggerThread() {
        // synchronized, so concurrent first calls still create just one thread and one handler.
        if (loggerThread == null) {
            loggerThread = new HandlerThread("LoggerThread");
            loggerThread.setPriority(Thread.MIN_PRIORITY);
            loggerThread.start();
        }
        if (loggerHandler == null) {
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // bound to a live queue.
            loggerHandler = new Handler(loggerThread.getLooper());
        }
    }
}
