/*
 * Appends timestamped lines to one log file under logDir on external storage and starts a fresh
 * file once the current one is more than ten days old. The static block runs initLogFile when the
 * class loads. initLogFile creates the directory and compares the time stored in a companion
 * ".timestamp" file with the current time. When the log is stale it deletes both files, and on a
 * fresh file it records the time and writes a device header. log and logEntry format each message
 * and pass it to appendToFile, which opens, writes and closes the file on every call.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

public class FileLogger {
    
    public static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/360/cleandroid/log";

    private static final String logFile = logDir + File.separator + "logs_360_clear";
    
    static {
        initLogFile();
    }

    public static synchronized void initLogFile() {
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File logfile = new File(logFile);
        File timeFile = new File(logFile + ".timestamp");
        long timestamp = FileUtils.readLong(timeFile);

        boolean exist = logfile.exists();

        if (exist) {
            // 1000*60*60*24*10 is 864,000,000 ms and fits in an int. A stamp 11 days old gives
            // 950,400,000, which exceeds it, so both files are deleted. abs also treats a clock
            // set back by more than ten days as stale.
            if (Math.abs(System.currentTimeMillis() - timestamp) > 1000 * 60 * 60 * 24 * 10) { // 10天自动清空日志
                logfile.delete();
                timeFile.delete();
                exist = false;
            }
        }

        // Appending the header through log is what creates the new log file.
        if (!exist) {
            try {
                FileUtils.writeString(timeFile, String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
            }
            log("PhoneInfo", "\n\n*******************************\n\n" + Build.MANUFACTURER + " " + Build.MODEL
                    + " RELEASE:" + Build.VERSION.RELEASE + " SDK:" + Build.VERSION.SDK_INT
                    + "\n\n*******************************\n\n");
        }
    }


    public static int log(String tag, String msg) {
        return logEntry(0, 4, tag, msg);
    }

    /**
     * Builds a line of the form "MM-dd HH:mm:ss.S: D/tag: msg". Only tag and msg appear in it. The
     * result is 0 whether or not the write succeeded.
     */
    public static int logEntry(int pid, int prior, String tag, String msg) {
        // A new formatter for each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, across callers.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.S");

        StringBuilder sb = new StringBuilder();

        sb.append(format.format(System.currentTimeMillis())).append(": ")
                .append("D/").append(tag).append(": ").append(msg)
                .append("\n");

        appendToFile(sb.toString(), logFile);

        return 0;
    }

    /**
     * The FileWriter opens in append mode, so earlier content is kept. The result is false if
     * opening or writing throws, and true otherwise.
     */
    public final static boolean appendToFile(String content, String file) {
        boolean result = true;
        File fp = null;
        BufferedWriter fw = null;

        try {
            fp = new File(file);
            fw = new BufferedWriter(new FileWriter(fp, true));
            fw.write(content);
            fw.flush();
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                if (fw != null)
                    fw.close();
            } catch (Exception e) {
            }
        }
        return result;
    }
}
