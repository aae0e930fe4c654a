/*
 * Holds one recommended-app row's views and the item bound to it. A tap opens the item's url in
 * whatever app can view it, or shows a toast if none can.
 */
package com.qihoo.explorer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ItemInfo;

/**
 * The views of one recommended-apps row; its button opens the app's page to get it.
 */
final class OpenWayItemHolder implements View.OnClickListener {
	final RecommendOpenWay activity;
	ImageView icon;
	TextView appName;
	TextView button;
	ItemInfo item;

	OpenWayItemHolder(RecommendOpenWay activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The item is null until the adapter binds a row.
		if (item == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AndroidUtils.showToast(activity, R.string.sys_not_suport);
		}
	}
}
