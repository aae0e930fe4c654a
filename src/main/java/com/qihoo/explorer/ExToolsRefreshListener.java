/*
 * Reloads the tool list by calling fetchAppList on the activity whenever the bound view is
 * clicked.
 */
package com.qihoo.explorer;

import android.view.View;

final class ExToolsRefreshListener implements View.OnClickListener {
    final ExToolsActivity activity;

    ExToolsRefreshListener(ExToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.fetchAppList();
    }
}
