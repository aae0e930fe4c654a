/*
 * Mutable holder for an update's version, download URL, checksum and size.
 */
package com.qihoo.appupdate;

public final class UpdateInfo {

    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String checksum;
    public int fileSize;

    public UpdateInfo() {
    }

}
