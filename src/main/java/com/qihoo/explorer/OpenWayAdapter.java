/*
 * Binds open-with items to chooser rows and keeps one selected index that decides which row's
 * radio button is checked. setSelectedIndex is the only way to move that index, and it redraws the
 * whole list.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

/**
 * The chooser's rows with one selected app; the saved default, when listed, starts selected,
 * else the first row. A tap on a row goes to the given listener with the row's position as tag.
 */
final class OpenWayAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	final FileOpenWayActivity activity;
	private final List<OpenWayItem> items;
	private final View.OnClickListener itemClickListener;
	private int selectedIndex = 0;

	OpenWayAdapter(Context context, FileOpenWayActivity activity, List<OpenWayItem> items,
			View.OnClickListener itemClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.items = items;
		this.itemClickListener = itemClickListener;
		// Only the first default item counts. With no default the index stays 0, which on an empty
		// list matches no row, so getItem(0) returns null.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isDefault()) {
				selectedIndex = i;
				break;
			}
		}
	}

	final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * There is no range check here. An out-of-range index leaves every radio unchecked, and
	 * getItem then returns null.
	 */
	final void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The click listener is set only when the view is inflated, and recycled views keep it.
		// The position tag is reset on every bind, so a reused row reports its current position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_open_way_item, parent, false);
			convertView.setOnClickListener(itemClickListener);
		}
		OpenWayItem item = items.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.open_way_icon);
		icon.setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.open_way_name)).setText(item.getLabel());
		((RadioButton) convertView.findViewById(R.id.open_way_radio)).setChecked(position == selectedIndex);
		convertView.setTag(Integer.valueOf(position));
		return convertView;
	}
}
