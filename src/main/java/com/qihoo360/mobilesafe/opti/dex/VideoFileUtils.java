package com.qihoo360.mobilesafe.opti.dex;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Recognizes cached video files, by extension or, for cache files without one, by the container
 * signature at the start of the file.
 */
public class VideoFileUtils {

    /** getFileType: not a known video format. */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_MP4 = 1;
    public static final int TYPE_3GP = 2;
    public static final int TYPE_FLV = 3;
    public static final int TYPE_AVI = 4;
    public static final int TYPE_MKV = 5;
    public static final int TYPE_RM = 6;
    public static final int TYPE_WMV = 7;
    public static final int TYPE_MOV = 8;
    public static final int TYPE_MPEG = 9;
    public static final int TYPE_TS = 10;

    /** The video format of a file name by its extension, TYPE_UNKNOWN when it is none. */
    public static int getFileType(String name) {
        String ext = MediaTypes.getExtension(name);
        if ("mp4".equals(ext) || "m4v".equals(ext) || "f4v".equals(ext)) {
            return TYPE_MP4;
        } else if ("3gp".equals(ext) || "3gpp".equals(ext) || "3g2".equals(ext)) {
            return TYPE_3GP;
        } else if ("flv".equals(ext)) {
            return TYPE_FLV;
        } else if ("avi".equals(ext)) {
            return TYPE_AVI;
        } else if ("mkv".equals(ext) || "webm".equals(ext)) {
            return TYPE_MKV;
        } else if ("rm".equals(ext) || "rmvb".equals(ext)) {
            return TYPE_RM;
        } else if ("wmv".equals(ext) || "asf".equals(ext)) {
            return TYPE_WMV;
        } else if ("mov".equals(ext)) {
            return TYPE_MOV;
        } else if ("mpg".equals(ext) || "mpeg".equals(ext) || "vob".equals(ext)) {
            return TYPE_MPEG;
        } else if ("ts".equals(ext) || "m2ts".equals(ext)) {
            return TYPE_TS;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * True when the file is a video: a video extension, or a video container signature in its
     * first bytes.
     */
    public static boolean isVideoCache(String filePath) {
        if (filePath == null) {
            return false;
        }
        if (getFileType(filePath) != TYPE_UNKNOWN) {
            return true;
        }
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int r;
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return n >= 12 && isVideoSignature(head);
    }

    private static boolean isVideoSignature(byte[] h) {
        // ISO base media (mp4, 3gp, mov): size, then "ftyp"
        if (h[4] == 'f' && h[5] == 't' && h[6] == 'y' && h[7] == 'p') {
            return true;
        }
        // Flash video
        if (h[0] == 'F' && h[1] == 'L' && h[2] == 'V') {
            return true;
        }
        // AVI: "RIFF" .... "AVI "
        if (h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F'
                && h[8] == 'A' && h[9] == 'V' && h[10] == 'I') {
            return true;
        }
        // Matroska / WebM (EBML)
        if ((h[0] & 0xff) == 0x1a && (h[1] & 0xff) == 0x45 && (h[2] & 0xff) == 0xdf
                && (h[3] & 0xff) == 0xa3) {
            return true;
        }
        // RealMedia
        if (h[0] == '.' && h[1] == 'R' && h[2] == 'M' && h[3] == 'F') {
            return true;
        }
        // ASF / WMV header object
        if ((h[0] & 0xff) == 0x30 && (h[1] & 0xff) == 0x26 && (h[2] & 0xff) == 0xb2
                && (h[3] & 0xff) == 0x75) {
            return true;
        }
        // MPEG program stream pack header
        if (h[0] == 0 && h[1] == 0 && (h[2] & 0xff) == 0x01 && (h[3] & 0xff) == 0xba) {
            return true;
        }
        return false;
    }
}
