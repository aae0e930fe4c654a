/*
 * Packs a single file, or the direct children of a directory, into a new zip archive. Any existing
 * archive at the target is replaced, and parent directories are created when needed. Each method
 * returns false on bad arguments or on any exception, whose stack trace is printed. Data is copied
 * in 1 KB chunks through buffered streams.
 */
package com.qihoo.explorer.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    /**
     * Used for both buffered streams and the copy buffer.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * The single entry is named with the file's base name only, so no directory path is stored.
     */
    public static boolean zipFile(File fileToZip, File zipFile) {
        if (fileToZip == null || !fileToZip.exists() || zipFile == null) {
            return false;
        }

        boolean isZiped = false;
        ZipOutputStream zipOut = null;
        BufferedInputStream in = null;

        try {
            // An existing target is deleted; parent directories are created only when the target
            // is absent. A target with no parent path makes getParentFile null, which lands in the
            // catch and returns false.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            else if (!zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdirs();
            }
            zipFile.createNewFile();

            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;
            in = new BufferedInputStream(new FileInputStream(fileToZip), BUFFER_SIZE);
            zipOut.putNextEntry(new ZipEntry(fileToZip.getName()));

            while ((len = in.read(buf)) != -1) {
                zipOut.write(buf, 0, len);
            }
            zipOut.flush();
            zipOut.closeEntry();
            // Closing and nulling zipOut on success stops the finally block from closing it again.
            // That block only closes streams left open by a failure.
            zipOut.close();
            zipOut = null;
            isZiped = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (zipOut != null) {
                    // closeEntry sits in a try so that close still runs when closeEntry throws.
                    try {
                        zipOut.closeEntry();
                    }
                    finally {
                        zipOut.close();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isZiped;
    }

    /**
     * Each direct child of the directory becomes one top-level entry under its name. A
     * subdirectory cannot be opened as a FileInputStream, so one makes the whole call fail. A null
     * listFiles result also lands in the catch.
     */
    private static boolean zipDirectory(File dirToZip, File zipFile) {
        if (dirToZip == null || !dirToZip.exists() || !dirToZip.isDirectory() || zipFile == null) {
            return false;
        }

        boolean isZiped = false;
        ZipOutputStream zipOut = null;
        BufferedInputStream in = null;

        try {
            if (zipFile.exists()) {
                zipFile.delete();
            }
            else if (!zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdirs();
             }
            zipFile.createNewFile();

            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;
            for (File file : dirToZip.listFiles()) {
                zipOut.putNextEntry(new ZipEntry(file.getName()));
                in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
                while ((len = in.read(buf)) != -1) {
                    zipOut.write(buf, 0, len);
                }
                in.close();
            }
            // The archive is finished only by the close in the finally block, after isZiped is
            // already true.
            zipOut.flush();
            isZiped = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (zipOut != null) {
                    zipOut.closeEntry();
                    zipOut.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isZiped;
    }
}
