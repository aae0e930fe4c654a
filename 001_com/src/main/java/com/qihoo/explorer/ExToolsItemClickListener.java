package com.qihoo.explorer;

import android.view.View;

import com.qihoo.explorer.adapter.AppViewHolder;
import com.qihoo.explorer.data.AppInfo;

final class ExToolsItemClickListener implements View.OnClickListener {
    final ExToolsActivity activity;

    ExToolsItemClickListener(ExToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppViewHolder evh = (AppViewHolder) v.getTag();
        if (evh != null) {
            AppInfo appInfo = evh.item;
            if (appInfo.installed) {
                this.activity.openApp(appInfo);
            } else {
                this.activity.downloadApp(appInfo);
            }
        }
    }
}
