package com.qihoo.appupdate;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asks the update server once and reports to the observer: onUpdateFound for a version newer than
 * the installed one, onNoUpdate for an answer that is not newer, onCheckFinished when no answer
 * could be had. A cancelled check reports nothing.
 */
final class CheckThread extends Thread {

    private static final String TAG = "UpdateManager";

    private final UpdateManager manager;
    private final UpdateCheckObserver observer;
    private final Map<String, String> params;
    private volatile boolean cancelled = false;

    CheckThread(UpdateManager manager, UpdateCheckObserver observer, Map<String, String> params) {
        super("CheckThread-" + (++UpdateManager.threadCounter));
        this.manager = manager;
        this.observer = observer;
        this.params = params;
    }

    void cancel() {
        cancelled = true;
    }

    /**
     * The extra params are appended to the configured URL as a query; without params the
     * manager's own client is used as it is.
     */
    private UpdateChecker buildClient() {
        if (params == null || params.isEmpty()) {
            return manager.apiClient;
        }
        StringBuilder url = new StringBuilder(manager.apiClient.getUrl());
        char separator = url.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            separator = '&';
        }
        UpdateChecker client = new UpdateChecker();
        client.setProxy(manager.apiClient.proxy);
        client.setUrl(url.toString());
        return client;
    }

    @Override
    public void run() {
        UpdateInfo2 info = buildClient().checkUpdate(manager.context.getPackageName());
        if (cancelled) {
            return;
        }
        PrefUtil.putLong(manager.context, UpdateManager.PREF_LAST_CHECK, System.currentTimeMillis());

        if (info == null) {
            if (UpdateManager.DEBUG) {
                Log.w(TAG, "Check update got no answer");
            }
            if (observer != null) {
                observer.onCheckFinished();
            }
        } else if (info.versionCode <= manager.versionCode) {
            if (UpdateManager.DEBUG) {
                Log.d(TAG, "Server version " + info.versionCode + " is not newer than " + manager.versionCode);
            }
            if (observer != null) {
                observer.onNoUpdate();
            }
        } else {
            manager.downloadUrl = info.downloadUrl;
            manager.latestUpdate = info;
            manager.saveUpdateInfo(info);
            if (observer != null) {
                observer.onUpdateFound(info.versionCode, info.versionName, info.description, info.minVersionCode);
            }
        }
    }
}
