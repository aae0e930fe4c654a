/*
 * Adapts a list of AppInfo to list rows, showing each app's icon, label, description, formatted
 * size and version. setItems swaps the backing list, and callers must then call
 * notifyDataSetChanged, as AppFileList.refreshList does. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.qihoo.explorer.appfile;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;

import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {
	private ArrayList<AppInfo> items = new ArrayList();
	private Context context;
	private LayoutInflater inflater;

	public AppListAdapter(Context ctx) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(this.context);
	}

	public final void setItems(ArrayList<AppInfo> apps) {
		// A null list is ignored, leaving the previous items in place.
		if (apps != null)
			this.items = apps;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setItems reorders the list.
		return position;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup vg) {
		// On a recycled view this fresh holder is replaced by the one in the tag.
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			view = this.inflater.inflate(R.layout.app_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.name = ((TextView) view.findViewById(R.id.app_name));
			holder.desc = ((TextView) view.findViewById(R.id.app_desc));
			holder.size = ((TextView) view.findViewById(R.id.app_size));
			holder.version = ((TextView) view.findViewById(R.id.app_version));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AppInfo item = this.items.get(position);
		holder.desc.setText(item.desc);
		holder.icon.setImageDrawable(item.icon);
		holder.name.setText(item.label);
		// Size is in bytes and rendered by formatFileSize into units such as KB or MB before going
		// into the app_size format string.
		holder.size.setText(this.context.getString(R.string.app_size,
				new Object[] { Formatter.formatFileSize(this.context,
						item.size) }));
		holder.version.setText(this.context.getString(R.string.app_version,
				new Object[] { item.version }));
		return view;
	}
}
