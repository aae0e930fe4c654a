/*
 * Lists the apps recommended for opening a file. onCreate reads the file path from the intent's
 * data URI, loads RecommendedApps and asks getAppsByExt for entries for that path. If there are
 * none, it shows a toast and finishes. Otherwise it fills the list with those apps and adds a
 * footer row.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ItemInfo;
import com.qihoo.explorer.util.RecommendedApps;

import java.util.ArrayList;
import java.util.List;

public class RecommendOpenWay extends Activity{
    ListView listView;
    /**
     * Replaced in onCreate by the lookup result, which may be null.
     */
    private List<ItemInfo> openWays = new ArrayList<ItemInfo>();
    public OpenWayAdapter2 adapter;
    /**
     * Stays empty when the starting intent has no data URI.
     */
    String filePath = "";
    public AsyncImageLoader taskRunner;

    /**
     * Starts this screen with the URI set as the intent data, which is where onCreate reads the
     * file path from.
     */
    private static void launch(Context context, Uri uri) {
        Intent intent = new Intent(context, RecommendOpenWay.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 设置为无标题栏模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.open_way);

        RecommendedApps recommemdedApps = new RecommendedApps();
        recommemdedApps.load();
        taskRunner = new AsyncImageLoader();

        findViewById(R.id.btnClose).setOnClickListener(new CloseClickListener(this));

        if (getIntent().getData() != null) {
            filePath = getIntent().getData().getPath();
        }
        openWays = RecommendedApps.getAppsByExt(filePath);
        if (openWays == null || openWays.size() == 0) {
            AndroidUtils.showToast(R.string.file_not_support);
            finish();
        } else {
            listView = (ListView) findViewById(R.id.listView);

            // The footer row is built by hand. Its icon and action button are hidden, only the
            // system-support label shows, and a click on it goes to OpenWayItemClickListener.
            View v = getLayoutInflater().inflate(R.layout.open_way_item, null);
            v.setOnClickListener(new OpenWayItemClickListener(this));
            OpenWayItemHolder holder = new OpenWayItemHolder(this);
            holder.icon = (ImageView) v.findViewById(R.id.image);
            holder.icon.setVisibility(View.GONE);
            holder.appName = (TextView) v.findViewById(R.id.tv_app_name);
            holder.appName.setText(R.string.open_file_sys_support);
            holder.button = (TextView) v.findViewById(R.id.button);
            holder.button.setVisibility(View.GONE);
            // Stores the holder as the button's tag, so code that is given the button can reach
            // the row's views.
            holder.button.setTag(holder);
            listView.addFooterView(v);

            adapter = new OpenWayAdapter2(this,this,openWays);
            listView.setAdapter(adapter);
        }
    }
}
