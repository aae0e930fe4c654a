/*
 * Turns the codes sent by AppListLoadThread into screen states on the handler's thread: 0 shows
 * the network error view, 1 the empty view and 2 the list, and any other code is ignored.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.data.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

final class ExToolsHandler extends Handler {
    final ExToolsActivity activity;

    ExToolsHandler(ExToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.showViewState(ExToolsState.NetError);
                return;
            case 1:
                activity.showViewState(ExToolsState.Empty);
                return;
            case 2:
                // Each app is copied into a new list and flagged when its package is already on
                // the device, which lets a tap choose between launching it and downloading it.
                ArrayList<AppInfo> appList = (ArrayList) msg.obj;
                activity.showViewState(ExToolsState.List);
                ArrayList<AppInfo> newList = new ArrayList();
                Iterator it = appList.iterator();
                while (it.hasNext()) {
                    AppInfo app = (AppInfo) it.next();
                    if (activity.isPackageInstalled(app.packageName)) {
                        app.installed = true;
                    }
                    newList.add(app);
                }
                activity.adapter.setItems(newList);
                return;
            default:
                return;
        }
    }
}
