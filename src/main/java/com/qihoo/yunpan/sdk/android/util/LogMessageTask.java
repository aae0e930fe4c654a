/*
 * Runnable posted by FileLogger that appends one timestamped message to log.txt in
 * SdkConfig.logDir. It runs only after prepareLogFile has created or rotated the file, and any
 * failure is printed and the entry is dropped.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;

/**
 * 输出日志类
 */
final class LogMessageTask implements Runnable {

    private final String message;

    LogMessageTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        FileOutputStream f = null;
        PrintWriter pw = null;
        try {
            if (!FileLogger.prepareLogFile()) {
                return;
            }

            f = new FileOutputStream(SdkConfig.logDir + "log.txt", true);
            pw = new PrintWriter(f);
            pw.print("[" + CommonUtil.currentTimestamp() + "]" + "\r\n");
            // Long messages are cut: a 1500-character message becomes its first 999 characters
            // followed by " ......".
            if (message.length() > 1000) {
                pw.println(message.substring(0, 999) + " ......");
            } else {
                pw.println(message);
            }
            pw.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally so the file handle is released even when writing
            // fails.
            try {
                if (pw != null) {
                    pw.close();
                }
                if (f != null) {
                    f.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
