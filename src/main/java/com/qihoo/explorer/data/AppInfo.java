package com.qihoo.explorer.data;

import java.util.ArrayList;

/**
 * One tool app of the app list (ExToolsActivity.parseAppList); installed is set from the package
 * manager, not from the list.
 */
public final class AppInfo {
    public String iconUrl;
    public String name;
    public String packageName;
    public String md5;
    public String downloadUrl;
    public String description;
    public String version;
    public boolean installed;
    /**
     * Per-CPU downloads ("urls"); only read for com.qihoo.yunpanplayer.
     */
    public ArrayList<DownloadUrl> variants;
}
