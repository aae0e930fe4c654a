/*
 * Fetches the tool list on a background thread, parses its "apps" array, and reports the outcome
 * to the activity's handler as a message code: 2 with the parsed list attached, 1 for an empty or
 * unparseable list, and 0 when the fetch yields nothing.
 */
package com.qihoo.explorer;

import android.os.Message;

import com.qihoo.explorer.data.AppInfo;
import com.qihoo.explorer.http.AppListParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class AppListLoadThread extends Thread {
    final ExToolsActivity activity;

    AppListLoadThread(ExToolsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // When fetch returns null, the getJSONArray call below throws NullPointerException, which
        // is caught and reported as code 0.
        JSONObject appList = AppListParser.fetch(activity.appListUrl);
        try {
            ArrayList<AppInfo> apps = ExToolsActivity.parseAppList(appList.getJSONArray("apps"));
            if (apps == null) {
                activity.handler.sendEmptyMessage(1);
            } else if (apps.isEmpty()) {
                activity.handler.sendEmptyMessage(1);
            } else {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = apps;
                activity.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(1);
        } catch (NullPointerException e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(0);
        }
    }
}
