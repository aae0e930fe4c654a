/*
 * Decides when a weekly cloud-log pass is due and runs it over files in the app's files directory.
 * shouldScanCloudLog reads the last-scan time from PrefsManager. processCloudLog stamps that time,
 * reads o_c_y_s, keeps only the lines absent from the o_c_y_h history, and writes them to o_c_y_u
 * and o_c_y_h. deleteUploadedLog and deleteScanState each remove one of these files.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class CloudLogCleaner {

    private static final String TAG = CloudLogCleaner.class.getSimpleName();

    public static boolean enabled = true;

    public static boolean shouldScanCloudLog(Context context) {
        boolean rc = false;

        long lastScanTime = PrefsManager.getInstance().getLong(context, "key_clear_cloud_log_last_scan", 0L);
        long now = System.currentTimeMillis();
        // abs makes a clock set back by a week or more also count as due.
        long time = Math.abs(now - lastScanTime);

        // A stored 0 means no time has been recorded: it is set to 1 and false is returned, so the
        // pass is due on the next call, which sees 1.
        if (lastScanTime == 0) {
            PrefsManager.getInstance().putLong(context, "key_clear_cloud_log_last_scan", 1L);

        } else if (time >= 604800000L /* one week */ || lastScanTime == 1) {
            rc = true;
        }

        return rc;
    }

    public static void processCloudLog(Context context) {

        long now = System.currentTimeMillis();

        // The time is stamped before the file is read, so a missing file or a failed read still
        // waits another week.
        PrefsManager.getInstance().putLong(context, "key_clear_cloud_log_last_scan", now);

        String rootPath = context.getFilesDir().getAbsolutePath();

        File cloudLog = new File(rootPath, "o_c_y_s");
        if (cloudLog.exists()) {

            String historyLogFilePath = rootPath + File.separator + "o_c_y_h";
            List<String> historyLines = FileStore.readLineList(historyLogFilePath);

            List<String> newLines = new ArrayList<String>();

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(cloudLog), 1024);
                String line = null;
                // Reading stops at end of file or at the first empty line; lines after an empty
                // line are never compared.
                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    if (!historyLines.contains(line)) {
                        newLines.add(line);
                    }
                }

            } catch (Exception e) {
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

            if (newLines.size() > 0) {
                // 删除上次上传的记录文件
                deleteUploadedLog(context);

                FileStore.saveLines(context, newLines, "o_c_y_u");

                FileStore.saveLines(context, newLines, "o_c_y_h");
            }
        }
    }

    public static void deleteUploadedLog(Context context) {
        // The file lies in the files directory, where saveLines writes it.
        File logFile = new File(context.getFilesDir(), "o_c_y_u");
        if (logFile.exists()) {
            logFile.delete();
        }
    }

    public static void deleteScanState(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath();

        File cloudLog = new File(rootPath, "o_c_y_s");
        if (cloudLog.exists()) {
            cloudLog.delete();
        }
    }
}
