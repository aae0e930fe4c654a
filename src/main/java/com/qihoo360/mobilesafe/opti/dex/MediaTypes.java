package com.qihoo360.mobilesafe.opti.dex;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types of media files by file extension. Cleaning keeps media files (pictures, music,
 * videos) unless told otherwise.
 */
public class MediaTypes {

    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        String[][] table = {
                { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" },
                { "gif", "image/gif" }, { "bmp", "image/bmp" }, { "webp", "image/webp" },
                { "heic", "image/heic" }, { "heif", "image/heif" }, { "wbmp", "image/vnd.wap.wbmp" },
                { "dng", "image/x-adobe-dng" },
                { "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" }, { "amr", "audio/amr" },
                { "awb", "audio/amr-wb" }, { "ogg", "audio/ogg" }, { "oga", "audio/ogg" },
                { "aac", "audio/aac" }, { "m4a", "audio/mp4" }, { "wma", "audio/x-ms-wma" },
                { "flac", "audio/flac" }, { "mid", "audio/midi" }, { "midi", "audio/midi" },
                { "ape", "audio/x-ape" }, { "opus", "audio/ogg" }, { "imy", "audio/imelody" },
                { "mp4", "video/mp4" }, { "m4v", "video/mp4" }, { "3gp", "video/3gpp" },
                { "3gpp", "video/3gpp" }, { "3g2", "video/3gpp2" }, { "avi", "video/avi" },
                { "mkv", "video/x-matroska" }, { "webm", "video/webm" }, { "flv", "video/x-flv" },
                { "f4v", "video/mp4" }, { "mov", "video/quicktime" }, { "wmv", "video/x-ms-wmv" },
                { "asf", "video/x-ms-asf" }, { "rm", "video/vnd.rn-realvideo" },
                { "rmvb", "video/vnd.rn-realvideo" }, { "mpg", "video/mpeg" }, { "mpeg", "video/mpeg" },
                { "ts", "video/mp2ts" }, { "m2ts", "video/mp2ts" }, { "vob", "video/mpeg" },
        };
        for (String[] row : table) {
            MIME_TYPES.put(row[0], row[1]);
        }
    }

    /** The lower-case extension of a file name without the dot, or "" when it has none. */
    static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf(File.separatorChar);
        int dot = name.lastIndexOf('.');
        if (dot <= slash + 1 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The MIME type for the file name's extension, or null when it is not a known media type. */
    static String getMimeType(String name) {
        return MIME_TYPES.get(getExtension(name));
    }

    /** True for a picture, audio or video file (by extension). */
    public static boolean isMediaFile(File file) {
        return file != null && getMimeType(file.getName()) != null;
    }
}
