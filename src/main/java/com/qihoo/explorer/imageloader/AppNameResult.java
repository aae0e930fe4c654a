/*
 * Carries one lookup result from a pool thread to AppNameHandler: the package name, the name found
 * or null, and the listener to call.
 */
package com.qihoo.explorer.imageloader;

public final class AppNameResult {
    public String appName;
    public AppNameCallback listener;
    final AppNameLoader loader;
    public String packageName;

    public AppNameResult(AppNameLoader loader, String packageName, String appName, AppNameCallback listener) {
        this.loader = loader;
        this.packageName = packageName;
        this.appName = appName;
        this.listener = listener;
    }
}
