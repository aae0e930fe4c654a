package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Line files of the engine. Errors are swallowed: a read gives the lines read so far, a write may
 * leave the file partly written.
 */
public class FileStore {

    /**
     * @return every line of the file, an empty list when the file is missing
     */
    public static List<String> readLines(String path) {
        return read(path, false);
    }

    /**
     * Like readLines, but stops at the first empty line.
     */
    public static List<String> readLineList(String path) {
        return read(path, true);
    }

    private static List<String> read(String path, boolean stopAtEmpty) {
        List<String> lines = new ArrayList<String>();
        File file = new File(path);
        if (!file.exists()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file), 1024);
            String line;
            while ((line = reader.readLine()) != null) {
                if (stopAtEmpty && line.length() == 0) {
                    break;
                }
                lines.add(line);
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return lines;
    }

    /**
     * Replaces the file with the lines, each ended by '\n'.
     */
    public static void writeLines(String path, List<String> lines) {
        write(new File(path), lines, false);
    }

    /**
     * Appends the lines to the file "name" in the files directory. A null or empty list leaves the
     * file untouched.
     */
    public static void writeLines(Context context, List<String> lines, String name) {
        if (lines == null || lines.size() == 0) {
            return;
        }
        write(new File(context.getFilesDir(), name), lines, true);
    }

    /**
     * Same as writeLines(Context, List, String).
     */
    public static void saveLines(Context context, List<String> lines, String name) {
        writeLines(context, lines, name);
    }

    private static void write(File file, List<String> lines, boolean append) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append)));
            for (String line : lines) {
                writer.write(line + "\n");
            }
            writer.flush();
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * @return true when the path starts with one of the prefixes; false for null prefixes or an
     *         empty path
     */
    public static boolean containsPath(List<String> prefixes, String path) {
        if (prefixes == null || TextUtils.isEmpty(path)) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
