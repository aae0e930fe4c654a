/*
 * Holds a found update's version name and download URL, carried as a handler message's object.
 */
package com.qihoo.explorer.update;

final class UpdateInfo {
    public String versionName;
    public String downloadUrl;

    UpdateInfo() {
    }
}
