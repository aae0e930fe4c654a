/*
 * Shows one kind of cleaning whitelist, chosen by the integer "type" extra of the launching
 * intent. onCreate maps that extra to a list kind for the SDK factory and to a matching title,
 * then gives the list's entries to a WhiteListAdapter on the ListView.
 */
package com.qihoo.explorer.clean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo360.mobilesafe.opti.i.whitelist.IUserBWList;

/**
 * 清理白名单
 */
public class TrashClearWhiteListActivity extends Activity {

    /** 用来筛选垃圾项的Key */
    public static final String TYPE_KEY = "type";

    public static final boolean DEBUG = false;
    public static final String TAG = TrashClearWhiteListActivity.class
            .getSimpleName();

    /**
     * Created in onCreate from the SDK factory. Its getList() result is what the adapter displays.
     */
    IUserBWList whiteList;
    private WhiteListAdapter whiteListAdapter;
    Context context;
    PackageManager packageManager;
    private ListView listView;
    private TextView titleView;
    int listType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_trash_whitelist);
        context = getApplicationContext();
        packageManager = getPackageManager();
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);
        Intent i = getIntent();
        // A missing extra reads as 0 and, like any value other than 34 or 32, falls through to the
        // last branch.
        listType = i.getIntExtra(TYPE_KEY, 0);
        // 34 selects list kind 3 and 32 selects kind 2, with matching titles. Every other value
        // selects kind 4 with the remaining title.
        if (listType == 34) {
        	whiteList = com.qihoo.cleandroid.sdk.ClearSdkFactory.createUserBWList(context, 3);
        	titleView.setText(R.string.clear_sdk_apk_white_list);
        } else if (listType == 32) {
        	whiteList = com.qihoo.cleandroid.sdk.ClearSdkFactory.createUserBWList(context, 2);
        	titleView.setText(R.string.clear_sdk_cache_white_list);
        } else {
        	whiteList = com.qihoo.cleandroid.sdk.ClearSdkFactory.createUserBWList(context, 4);
            titleView.setText(R.string.clear_sdk_uninstalled_white_list);
        }
        // The adapter receives both this activity and the application context, together with the
        // entries read once here.
        whiteListAdapter = new WhiteListAdapter(this, context, whiteList.getList());
        listView.setAdapter(whiteListAdapter);
    }
}
