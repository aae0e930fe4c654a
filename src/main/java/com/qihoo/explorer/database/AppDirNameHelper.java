package com.qihoo.explorer.database;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a directory on the storage to the installed app that owns it. No table of known app
 * folders ships with the app, so only the per-app folders Android itself names after the package
 * are recognised: Android/data/&lt;package&gt;/ and Android/obb/&lt;package&gt;/.
 */
public final class AppDirNameHelper {

    private static AppDirNameHelper instance = null;

    private AppDirNameHelper() {
    }

    public static AppDirNameHelper getInstance() {
        if (instance == null) {
            instance = new AppDirNameHelper();
        }
        return instance;
    }

    /**
     * dirName is relative to the storage root, with separators, e.g. "/Android/data/com.a.b/cache/".
     * Returns one entry with the keys "package" and "name" (the app label) when the folder is the
     * cache folder of an installed package, otherwise an empty list. The package's other folders
     * (files, obb) hold its data, not cache.
     */
    public final List<ContentValues> queryByDirName(String dirName) {
        List<ContentValues> result = new ArrayList<ContentValues>();
        String packageName = TextUtils.isEmpty(dirName) || !"cache".equals(new File(dirName).getName())
                ? null : packageOf(new File(dirName).getParent());
        String label = loadLabel(packageName);
        if (label != null) {
            ContentValues values = new ContentValues(2);
            values.put("package", packageName);
            values.put("name", label);
            result.add(values);
        }
        return result;
    }

    /**
     * Returns the label of the installed app owning the absolute directory path, or null.
     */
    public final String getDirName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String root = SdCardUtils.findVolumeRoot(path);
        String relative = TextUtils.isEmpty(root) ? path : path.substring(root.length());
        return loadLabel(packageOf(relative));
    }

    /** "Android/data/com.a.b" or "/Android/obb/com.a.b/" gives "com.a.b"; anything else null. */
    private static String packageOf(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return null;
        }
        String[] parts = dirName.split(File.separator);
        List<String> names = new ArrayList<String>();
        for (String part : parts) {
            if (part.length() > 0) {
                names.add(part);
            }
        }
        if (names.size() == 3 && "Android".equalsIgnoreCase(names.get(0))
                && ("data".equalsIgnoreCase(names.get(1)) || "obb".equalsIgnoreCase(names.get(1)))) {
            return names.get(2);
        }
        return null;
    }

    private static String loadLabel(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = QihooApplication.getAppContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
