/*
 * Runnable posted by FileLogger.logThrowable that appends a timestamp line and then the full stack
 * trace of one throwable to log.txt. It runs only after prepareLogFile succeeds; otherwise the
 * entry is skipped.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.io.FileOutputStream;
import java.io.PrintStream;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;

/**
 * 输出错误信息
 */
final class LogThrowableTask implements Runnable {

    private final Throwable throwable;

    LogThrowableTask(Throwable e) {
        this.throwable = e;
    }

    @Override
    public void run() {
        if (throwable == null) {
            return;
        }
        FileOutputStream f = null;
        PrintStream ps = null;
        try {

            if (!FileLogger.prepareLogFile()) {
                return;
            }

            f = new FileOutputStream(SdkConfig.logDir + "log.txt", true);
            ps = new PrintStream(f);
            ps.append("[" + CommonUtil.currentTimestamp() + "]" + "\r\n");
            // The trace includes the throwable's frames and its causes, and it is flushed to the
            // file when ps is closed in finally.
            throwable.printStackTrace(ps);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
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
