/*
 * Version, download link and checksum details describing one available update.
 */
package com.qihoo.appupdate;

public final class UpdateInfo2 {
    public String description;
    public String downloadUrl;
    public String md5;

    public int minVersionCode = 0;
    public String versionName;
    public int versionCode;
}
