/*
 * Handles a tap on a tool row. It reads the row's holder from the view tag, then launches the app
 * if it is marked installed, or else starts its download or install.
 */
package com.qihoo.explorer;

import android.view.View;

import com.qihoo.explorer.adapter.FunctionViewHolder;
import com.qihoo.explorer.data.AppInfo;

final class ExToolsItemClickListener implements View.OnClickListener {
    final ExToolsActivity activity;

    ExToolsItemClickListener(ExToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FunctionViewHolder evh = (FunctionViewHolder) v.getTag();
        // Views without a tag are ignored.
        if (evh != null) {
            AppInfo appInfo = evh.item;
            if (appInfo.installed) {
                this.activity.launchApp(appInfo);
            } else {
                this.activity.startDownloadOrInstall(appInfo);
            }
        }
    }
}
