/*
 * Supplies the proxy host and port for update requests. The system default host is returned only
 * while the active network is mobile, otherwise null. The port is always the system default.
 */
package com.qihoo.appupdate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

final class SystemProxyProvider implements ProxyConfig {
    final UpdateManager updateManager;

    SystemProxyProvider(UpdateManager manager) {
        updateManager = manager;
    }

    @Override
    public final String getProxyHost() {
        ConnectivityManager connectivityManager = (ConnectivityManager) updateManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, so no proxy is used.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return android.net.Proxy.getDefaultHost();
        } else {
            return null;
        }
    }

    @Override
    public final int getProxyPort() {
        return android.net.Proxy.getDefaultPort();
    }
}
