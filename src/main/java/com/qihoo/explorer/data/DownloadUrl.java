package com.qihoo.explorer.data;

/**
 * One per-CPU download of an app: cpu is the ABI variant (v6, v7, v7neon, x86) as
 * ExToolsActivity.getCpuAbiVariant names it.
 */
public final class DownloadUrl {
    public String cpu;
    public String url;
    public String md5;
    /**
     * The app list carries no version per download, so this stays null unless set.
     */
    public String version;
}
