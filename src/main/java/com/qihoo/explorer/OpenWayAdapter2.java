/*
 * Shows recommended apps in a list. Each row is bound through a holder that caches the row's views
 * and also acts as the click listener for the row's button.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.qihoo.explorer.util.ItemInfo;

/**
 * The recommended apps for the file: icon, name and a button to get the app.
 */
final class OpenWayAdapter2 extends BaseAdapter {
	private final LayoutInflater inflater;
	final RecommendOpenWay activity;
	private final List<ItemInfo> items;

	OpenWayAdapter2(Context context, RecommendOpenWay activity, List<ItemInfo> items) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenWayItemHolder holder;
		// A new row gets its own holder, stored as the view's tag. Recycled rows reuse that
		// holder, so the button's listener is attached only once.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.open_way_item, parent, false);
			holder = new OpenWayItemHolder(activity);
			holder.icon = (ImageView) convertView.findViewById(R.id.image);
			holder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.button = (TextView) convertView.findViewById(R.id.button);
			holder.button.setOnClickListener(holder);
			convertView.setTag(holder);
		} else {
			holder = (OpenWayItemHolder) convertView.getTag();
		}
		// Rebinding replaces the holder's item, so a tap on a reused row acts on the app now
		// shown. The icon is the same package image for every row.
		holder.item = items.get(position);
		holder.icon.setImageResource(R.drawable.iapk);
		holder.appName.setText(holder.item.title);
		holder.button.setTag(holder);
		return convertView;
	}
}
