/*
 * Gathers helpers for the cloud listing: per-user cache directory paths, saving and loading
 * bitmaps under those directories, and cache staleness checks against the local file and the
 * download database. It also formats and parses task keys, validates names, makes names unique
 * against the cloud list database, and keeps static listener lists. The three directory fields are
 * computed at class load from the current user qid, and only refreshCacheDirs makes them follow a
 * different qid. saveThumb and loadThumb share thumbDir, savePreview and loadPreview share
 * previewDir, and each appends the given name directly after the directory path.
 */
package com.qihoo.explorer.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.callback.ActionCallback;
import com.qihoo.explorer.callback.EventCallback;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.database.DownloadDbHelper;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.TransportTaskInfo.Type;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.yunpan.sdk.android.config.UserInfoStore;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils2 {

    /**
     * Per-user cache directories, each ending in a separator; set in the static block and by
     * refreshCacheDirs.
     */
    public static String imageDir;

    public static String thumbDir;

    public static String previewDir;

    private static final String DOT = ".";

    private final static String TEMP_SUFFIX = ".temp";

    /**
     * Both listener lists are created on the first add and stay null until then, which is why the
     * notify and remove methods check for null.
     */
    private static List<EventCallback> clearListeners = null;

    private static List<ActionCallback> refreshListeners = null;
    
    public static final String PREFS_NAME = "SettingInfos";
    public static final String NAME_KEY = "NAME";
    public static final String PASSWORD_KEY = "PASSWORD";
    public static final String QID_KEY = "QID";

    static {
        // Runs once when the class is first used, so the paths reflect whichever qid UserHelper
        // returns at that moment.
        previewDir = getPreviewDir();
        thumbDir = getThumbDir();
        imageDir = getImageDir();
    }

    public static boolean isLoggedIn(Context context) {
        // Mode 0 opens the private preferences file; a missing QID is passed on as an empty
        // string.
        SharedPreferences preferenceSettings = context.getSharedPreferences(PREFS_NAME, 0);
        return UserInfoStore.restoreUser(preferenceSettings.getString(QID_KEY, ""));
    }

    // 将text中所有partten替换为replacement
    private static String replaceAllText(String text, String partten, String replacement) {
        // Scans left to right without rescanning inserted text, so "a-b-c" with "-" replaced by
        // "+" becomes "a+b+c"; a null text gives null.
        if (text != null) {
            StringBuffer result = new StringBuffer();
            int len = text.length();
            int partten_len = partten.length();
            int lastpostion = 0;
            while (true) {
                int position = text.indexOf(partten, lastpostion);
                if (position < 0) {
                    if (lastpostion < len) {
                        result.append(text.substring(lastpostion));
                    }
                    break;
                }
                result.append(text.substring(lastpostion, position));
                result.append(replacement);
                // Resuming after the whole match skips overlaps: "aaa" with "aa" replaced by "b"
                // gives "ba".
                lastpostion = position + partten_len;
            }
            return result.toString();
        }
        return null;
    }

    private static String escapeHtml(String text) {

        String result;
        result = text;
        // The ampersand goes first so the entities produced by later steps are not escaped a
        // second time.
        result = replaceAllText(result, "&", "&amp;");
        result = replaceAllText(result, "<", "&lt;");
        result = replaceAllText(result, ">", "&gt;");
        result = replaceAllText(result, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        // Windows line endings collapse to one newline before newlines become <br>, so "\r\n"
        // yields a single <br>.
        result = replaceAllText(result, "\r\n", "\n");
        result = replaceAllText(result, "\n", "<br>");
        // Runs after the tab step; pairs of spaces become two &nbsp;, so "   " gives "&nbsp;&nbsp;
        // " with the third space left plain.
        result = replaceAllText(result, "  ", "&nbsp;&nbsp;");
        result = replaceAllText(result, "'", "&#39;");
        result = replaceAllText(result, "\\", "&#92;");
        // A null input stays null through every step above and ends here as an empty string.
        if (result == null) {
            result = "";
        }

        if (result == null || result.equals("")) {
            return result;
        }

        // Trimming removes only plain leading and trailing whitespace; spaces already turned into
        // &nbsp; stay.
        result = result.trim();

        return result;
    }

    private static String unescapeHtml(String text) {
        String result;
        result = text;
        // The "&amp;" step runs first here, so "&amp;lt;" becomes "<", not "&lt;". &#92; and tab
        // sequences are not reversed, so the two methods are not exact inverses.
        result = replaceAllText(result, "&amp;", "&");
        result = replaceAllText(result, "&nbsp;", " ");
        result = replaceAllText(result, "&#39;", "'");
        result = replaceAllText(result, "&lt;", "<");
        result = replaceAllText(result, "&gt;", ">");
        result = replaceAllText(result, "<br>", "\n");
        // "?D"替换为破折号
        result = replaceAllText(result, "?D", "—");
        return result;
    }
    
    public static String getTaskFailMessage(int errno, TransportTaskInfo.Type type) {
        // Upload gets the upload base message; any other type, including null, gets the download
        // one.
        int id = (type == TransportTaskInfo.Type.Upload) ? R.string.upload_fail : R.string.download_fail;
        Context context = QihooApplication.getAppContext();
        String message = context.getString(id);
        // The listed codes get only the base message; every other code appends a comma and the
        // text ErrnoMessages finds for it, or its unknown-error string.
        switch (errno) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 100:
            case 200:
            case 300:
            case 400:
            case 500:
                // do nothing
                break;
            default:
            	message += context.getString(R.string.comma) + ErrnoMessages.getErrorMessage(errno);
                break;
        }

        return message;
    }

    /**
     * 获得文件缓存名，不带文件后缀
     */
    public static String getCacheFileName(String remoteName) {
        // Example: "/dir/a.jpg?x=1" gives "a.jpg?x=1", then "a.jpg" after the query is cut, then
        // the name without its extension from FileUtils.removeExtension. A path whose last
        // separator is at index 0 or absent leaves the result empty.
        String result = "";
        if (!TextUtils.isEmpty(remoteName)) {
            int index = remoteName.lastIndexOf(File.separator);
            if (index > 0) {
                result = remoteName.substring(index + 1, remoteName.length());
                index = result.lastIndexOf("?");
                if (index > 0) {
                    result = result.substring(0, index);
                }

                result = FileUtils.removeExtension(result);
            }
        }

        return result;
    }

    public static String buildSuffixedName(String path, String format) {
        // An empty path or format gives an empty string.
        String result = "";
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(format)) {
            // The format goes between base name and extension, so "a.jpg" with "_s" gives
            // "a_s.jpg".
            String extension = FileUtils.extractExtension(path);
            // With no extension the format is simply appended, so "a" with "_s" gives "a_s".
            result = FileUtils.removeExtension(path) + format
                    + (extension != null ? DOT + extension : "");
        }
        return result;
    }

    public static String formatTaskKey(String localPath, String remotePath, Type type) {
        // Upload keys start with the local path, download keys with the remote path; the type is
        // the third field via %s, which parseTransportType reads back. Any other type, including
        // null, gives an empty key.
        String formatedKey = "";
        if (Type.Upload == type) {
            formatedKey = String.format("%s|%s|%s", localPath, remotePath, type);
        } else if (Type.Download == type) {
            formatedKey = String.format("%s|%s|%s", remotePath, localPath, type);
        }

        return formatedKey;
    }

    public static void refreshCacheDirs() {
        // Recomputes all three directories from the current qid; the static fields keep their old
        // values until this runs.
        thumbDir = getThumbDir();
        previewDir = getPreviewDir();
        imageDir = getImageDir();
    }

    // 云盘根目录下没有名为"image"的文件时，将本地image目录改名为缩略图目录
    public static void moveImageDirToThumbDir() {
        // Lists the cloud root's children; a null or empty listing leaves the local directory
        // untouched.
        List<YunFileItem> items = CloudListDatabase.getInstance().listChildren(File.separator);
        if (items != null && !items.isEmpty()) {
            for (YunFileItem item : items) {
                // Any child named "image" at the cloud root stops the rename.
                if ("image".equals(item.getYunFile().getFname())) {
                    return;
                }
            }

            File file = new File(imageDir);
            if (file.exists()) {
                // The boolean result of renameTo is ignored.
                file.renameTo(new File(thumbDir));
            }
        }
    }

    public static void savePreview(Bitmap bitmap, String filePath) {
        // A null bitmap or empty path does nothing; IOExceptions are printed and swallowed.
        if (bitmap != null && !TextUtils.isEmpty(filePath)) {
            try {
                saveBitmapToDir(bitmap, filePath, previewDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static void saveThumb(Bitmap bitmap, String filePath) {
        if (bitmap != null && !TextUtils.isEmpty(filePath)) {
            try {
                saveBitmapToDir(bitmap, filePath, thumbDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    static void saveBitmapToDir(Bitmap bitmap, String bitName, String dir)
            throws IOException {
        // Creates the missing directory tree first; the mkdirs result is not checked.
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // No separator is inserted, so dir must end with one, as every getCacheDir result does.
        File bitFile = new File(dir + bitName);
        try {
            bitFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bitFile);
            // The stream is flushed only when compress succeeds; JPEG at quality 100.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // FileUtils.closeQuietly gets the stream on every path, including when compress
            // returns false and the success branch is skipped.
            FileUtils.closeQuietly(fos);
        }
    }

    public static void addRefreshListener(ActionCallback listener) {
        // Null listeners are ignored; the same listener added twice is stored and notified twice.
        if (listener != null) {
            if (refreshListeners == null) {
                refreshListeners = new ArrayList<ActionCallback>();
            }
            refreshListeners.add(listener);
        }
    }

    public static void addClearListener(EventCallback listener) {
        if (listener != null) {
            if (clearListeners == null) {
                clearListeners = new ArrayList<EventCallback>();
            }
            clearListeners.add(listener);
        }
    }

    public static void sortFileLists(List<YunFileItem> dirs, List<YunFileItem> files) {
        // Stored values 1 to 3 pick name, size and date descending, and 4 to 6 pick the same
        // fields ascending. The default "-1" and any other number fall back to name ascending.
        int lastSortType = Integer.valueOf(CommonPreferences.getInstance().getString("last_sort_type", "-1"));
        if (lastSortType == 1) {
            FileSorter2.sort(dirs, SortKey.NAME, SortOrder2.DESCENDING);
            FileSorter2.sort(files, SortKey.NAME, SortOrder2.DESCENDING);
        } else if (lastSortType == 2) {
            FileSorter2.sort(dirs, SortKey.SIZE, SortOrder2.DESCENDING);
            FileSorter2.sort(files, SortKey.SIZE, SortOrder2.DESCENDING);
        } else if (lastSortType == 3) {
            FileSorter2.sort(dirs, SortKey.DATE, SortOrder2.DESCENDING);
            FileSorter2.sort(files, SortKey.DATE, SortOrder2.DESCENDING);
        } else if (lastSortType == 4) {
            FileSorter2.sort(dirs, SortKey.NAME, SortOrder2.ASCENDING);
            FileSorter2.sort(files, SortKey.NAME, SortOrder2.ASCENDING);
        } else if (lastSortType == 5) {
            FileSorter2.sort(dirs, SortKey.SIZE, SortOrder2.ASCENDING);
            FileSorter2.sort(files, SortKey.SIZE, SortOrder2.ASCENDING);
        } else if (lastSortType == 6) {
            FileSorter2.sort(dirs, SortKey.DATE, SortOrder2.ASCENDING);
            FileSorter2.sort(files, SortKey.DATE, SortOrder2.ASCENDING);
        } else {
            FileSorter2.sort(dirs, SortKey.NAME, SortOrder2.ASCENDING);
            FileSorter2.sort(files, SortKey.NAME, SortOrder2.ASCENDING);
        }
    }

    private static boolean checkFileName(Context context, String fileName, boolean isDirectory) {
        // 文件名限制在255个字节以内（UTF-8）
        boolean result = false;
        // Rejects empty names, names of 255 or more UTF-8 bytes, names starting with a dot, and
        // names with any listed character, showing a toast naming the file or folder for each
        // rejection.
        String type = context.getString((isDirectory) ? R.string.folder : R.string.file);

        if (TextUtils.isEmpty(fileName)) {
            result = false;
            AndroidUtils.showToast(context, type + context.getString(R.string.name_cant_empty));
        } else {
            try {
                // Bytes are counted, not chars: a 100-character name of three-byte Chinese
                // characters is 300 bytes and is rejected.
                int length = fileName.getBytes("UTF-8").length;
                if (length >= 255) {
                    AndroidUtils.showToast(context, type + context.getString(R.string.name_too_long));
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                AndroidUtils.showToast(context, type + context.getString(R.string.name_illegal));
                return false;
            }

            // A dot is allowed anywhere but the start, so "a.txt" passes while ".a" fails.
            if (fileName.startsWith(DOT) || fileName.contains("|") || fileName.contains("/")
                    || fileName.contains("\\") || fileName.contains("*") || fileName.contains("<")
                    || fileName.contains(">") || fileName.contains("?") || fileName.contains("\"")
                    || fileName.contains(":")) {
                result = false;
                AndroidUtils.showToast(context, type + context.getString(R.string.name_illegal));
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * 判断缓存是否过期
     * 
     * @param path // 缓存路径
     * @param size // 对比文件大小
     * @param modificationTime // 对比修改时间
     * @return false: 可用; true 已过期
     * */
    private static boolean isCacheStale(String path, long size, long modificationTime) {
        boolean result = false;
        File file = new File(path);
        // A missing file or a size mismatch counts as stale on every file system.
        if (!file.exists() || file.length() != size) {
            result = true;
        } else {
            // Timestamps are compared only when the volume holding YUNPAN_PATH is vfat; elsewhere
            // an existing file of the right size counts as fresh. Example: on vfat with equal
            // sizes, mtimes 1000 and 2000 give stale.
            StorageVolume volume = SdCardUtils.findVolume(AppConstants.YUNPAN_PATH);
            if (volume != null && volume.fsType == FsType.vfat) {
                result = file.lastModified() == modificationTime ? false : true;
            }
        }

        return result;
    }

    /**
     * 判断缓存否需要更新
     * 
     * @param remoteName 云盘文件名
     * @param cachePath 缓存文件路径
     * @param hash 对比云盘文件哈希值
     * @param modificationTime 对比云盘修改时间
     * @param size 对比云盘文件大小
     * @return 是否需要更新 true：需要更新 false:不需要更新
     */
    public static boolean needsUpdate(String remoteName, String cachePath, String hash,
            long modificationTime, long size) {
        boolean needUpdate;

        // An empty name, cache path or hash forces an update.
        if (!TextUtils.isEmpty(remoteName) && !TextUtils.isEmpty(cachePath)
                && !TextUtils.isEmpty(hash)) {
            // 本地缓存是否不存在或已被删除
            needUpdate = isCacheStale(cachePath, size, modificationTime);
            // 本地数据库是否不存在此缓存记录
            if (!needUpdate) {
                ContentValues values = DownloadDbHelper.getInstance().findValuesByRemoteName(
                        remoteName);
                // A missing database row, or any difference in hash, modify_time or size from the
                // stored values, means the cache needs refreshing.
                needUpdate = (values == null || !hash.equals(values.getAsString("hash"))
                        || modificationTime != values.getAsLong("modify_time") || size != values
                        .getAsLong("size"));
            }
        } else {
            needUpdate = true;
        }

        return needUpdate;
    }

    public static String getTempFileName(String name) {
        String fileName = FileUtils.getFileName(name);
        // Example: name "a.txt" becomes ".a.txt.temp" after the parent path from
        // FileUtils.getParentDirectory, which getFileNameFromTemp reverses.
        return FileUtils.getParentDirectory(name) + DOT + fileName + TEMP_SUFFIX;
    }

    public static String getFileNameFromTemp(String name) {
        String pureName = FileUtils.getFileName(name);
        if (pureName.startsWith(DOT) && pureName.endsWith(TEMP_SUFFIX)) {
            // Drops the five characters of ".temp", then the leading dot, so ".a.txt.temp" gives
            // "a.txt", prefixed with its parent directory.
            pureName = pureName.substring(0, pureName.length() - 5);
            pureName = pureName.substring(1);
            pureName = FileUtils.getParentDirectory(name) + pureName;
        }

        // A name not in temp form comes back as the bare file name, without its parent.
        return pureName;
    }

    public static Bitmap loadThumb(String cacheFileName) {
        return decodeCachedBitmap(cacheFileName, thumbDir);
    }

    public static Bitmap loadPreview(String cacheFileName) {
        return decodeCachedBitmap(cacheFileName, previewDir);
    }

    private static Bitmap decodeCachedBitmap(String cacheFileName, String cacheDir) {
        Bitmap result = null;
        // cacheDir must end with a separator, as the thumb and preview directories do.
        cacheDir += cacheFileName;
        File file = new File(cacheDir);
        if (file.exists()) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution.
                opt.inSampleSize = 1;
                // The stream is closed after decoding.
                InputStream is = new FileInputStream(cacheDir);
                try {
                    result = BitmapFactory.decodeStream(is, null, opt);
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null when the file is missing or decoding fails.
        return result;
    }

    private static String getPreviewDir() {
        return getCacheDir(".yunpan_cache_preview");
    }

    private static String getThumbDir() {
        return getCacheDir(".yunpan_cache_thumb");
    }

    private static String getImageDir() {
        return getCacheDir("image");
    }

    public static String getCacheDir(String subDir) {
        // Example: subDir "image" gives YUNPAN_PATH + qid + "/image/", while a subDir equal to the
        // separator gives YUNPAN_PATH + qid + "/".
        String cacheDir = AppConstants.YUNPAN_PATH + UserHelper.getUserQid();
        if (!File.separator.equals(subDir)) {
            cacheDir += File.separator + subDir;
        }

        return cacheDir + File.separator;
    }

    public static boolean isHashDifferent(String name, String hash) {
        String storedHash = CloudListDatabase.getInstance().getChildNodeHash(name);
        // An empty or missing stored hash counts as different.
        return (TextUtils.isEmpty(storedHash) || !hash.equals(storedHash));
    }

    public static void createRemoteFolders(String name, String rootDir) {
        // Walks the part of name after rootDir one level at a time. Example: root "/r/" and name
        // "/r/a/b" check "/r/a/" and then "/r/a/b/".
        String relValue = StringUtil.replaceFirst(name, rootDir, "");

        if (!TextUtils.isEmpty(relValue)) {
            List<String> remoteNames = new ArrayList<String>();
            String[] remoteSubNames = relValue.split(File.separator);
            String remoteName = rootDir;
            int length = remoteSubNames.length;
            for (int i = 0; i < length; i++) {
                remoteName += remoteSubNames[i] + File.separator;

                // Only paths with no row in the cloud list database are queued, so existing levels
                // are not added again.
                if (CloudListDatabase.getInstance().countByRemoteName(remoteName) == 0) {
                    remoteNames.add(remoteName);
                }
            }

            if (!remoteNames.isEmpty()) {
                for (String each : remoteNames) {
                    YunFile child = new YunFile();
                    // Times are in seconds, as in newYunFile.
                    child.create_time = System.currentTimeMillis() / 1000;
                    child.modify_time = System.currentTimeMillis() / 1000;
                    child.name = each;
                    // Same type value that newYunFile sets.
                    child.type = 1;
                    CloudListDatabase.getInstance().addValue(
                            CloudListDatabase.toContentValues(child));
                }
                // One flush after all rows are added.
                CloudListDatabase.getInstance().flush();
            }
        }
    }
    
    public static void notifyRefreshListeners() {
        if (refreshListeners != null) {
            // Listeners run in the order they were added, on the calling thread.
            for (ActionCallback listener : refreshListeners) {
                listener.onAction();
            }
        }
    }

    public static void notifyClearListeners() {
        if (clearListeners != null) {
            for (EventCallback listener : clearListeners) {
                listener.onEvent();
            }
        }
    }

    public static void removeRefreshListener(ActionCallback listener) {
        if (refreshListeners != null && listener != null) {
            // ArrayList.remove drops only the first occurrence of a listener added more than once.
            refreshListeners.remove(listener);
        }
    }

    public static void removeClearListener(EventCallback listener) {
        if (clearListeners != null && listener != null) {
            clearListeners.remove(listener);
        }
    }

    public static String toRemotePath(String localPath) {
        // replaceFirst takes a regex; with "/" as the separator, only the first slash is swapped
        // for the remote root prefix, and fromRemotePath swaps it back.
        return localPath.replaceFirst(File.separator, "我的云盘/");
    }

    public static String fromRemotePath(String remotePath) {
        return remotePath.replaceFirst("我的云盘/", File.separator);
    }

    public static String getUniqueName(String filePath) {
        String result = "";

        if (!TextUtils.isEmpty(filePath)) {
            result = filePath;
            // A name with no row in the database is returned unchanged.
            if (CloudListDatabase.getInstance().countByRemoteName(result) == 0) {
                // preferrable name is unique in cloud list database, so we
                // return itself
            } else {
                String extension = FileUtils.extractExtension(result);
                int counter = 1;
                // Counts up from 1 until the database has no row for the candidate: "/d/b.txt"
                // tries "/d/b(1).txt", then "/d/b(2).txt". When no extension is found, a path
                // ending in a separator gets the counter before it, so "/d/x/" gives "/d/x(1)/".
                do {
                    if (extension != null) {
                        result = FileUtils.removeExtension(filePath) + "(" + counter + ")"
                                + DOT + extension;
                    } else {
                        if (filePath.endsWith(File.separator)) {
                            String truePath = filePath.substring(0, filePath.length() - 1);
                            result = truePath + "(" + counter + ")" + File.separator;
                        } else {
                            result = filePath + "(" + counter + ")";
                        }
                    }

                    counter++;
                } while (CloudListDatabase.getInstance().countByRemoteName(result) > 0);
            }
        }

        return result;
    }

    public static TransportTaskInfo.Type parseTransportType(String key) {
        TransportTaskInfo.Type type = null;
        if (!TextUtils.isEmpty(key)) {
            // Expects exactly three |-separated fields, as formatTaskKey builds them; a third
            // field other than "Upload" means Download, and an empty key or any other field count
            // gives null.
            String[] vars = key.split("\\|");
            if (vars != null && vars.length == 3) {
                type = ("Upload".equals(vars[2])) ? TransportTaskInfo.Type.Upload
                        : TransportTaskInfo.Type.Download;
            }
        }

        return type;
    }

    public static YunFile newYunFile(String name) {
        YunFile result = new YunFile();
        result.type = 1;
        result.name = name;
        result.count_size = 0;
        // Times are seconds since the epoch, not milliseconds.
        result.modify_time = System.currentTimeMillis() / 1000;
        result.create_time = System.currentTimeMillis() / 1000;
        return result;
    }

    // 取出url参数中"d"的值
    public static String getDParamFromUrl(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            // Takes the text after the last "?", or the whole url when there is none, since
            // lastIndexOf gives -1. Only two-part pairs count, so "d=" and "d=a=b" are skipped,
            // and the first matching "d" pair wins.
            String[] params = url.substring(url.lastIndexOf("?") + 1, url.length()).split("&");
            for (String param : params) {
                String[] pair = param.split("=");
                if (pair.length == 2 && "d".equals(pair[0])) {
                    return pair[1];
                }
            }
        }

        return result;
    }
}
