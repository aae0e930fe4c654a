/*
 * Lists the folders of one remote directory for the path chooser. setFolderItems keeps only the
 * items whose YunFile type is 1. getView binds each kept folder to a cached FileItemHolder with
 * the folder icon, the display name, the modify date, and the remote name for later lookup.
 */
package com.qihoo.explorer.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.util.ArrayList;
import java.util.List;

final class YunFileAdapter extends BaseAdapter {
	
	final ChoosePathActivity activity;
	private List<YunFile> items = new ArrayList<YunFile>();
	private LayoutInflater inflater;

	public YunFileAdapter(final ChoosePathActivity activity, Context context) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Private accessor for the same list instance that the adapter reads.
	 */
	private List<YunFile> getItems() {
		return items;
	}

	public final void clear() {
		items.clear();
	}

	// keep only the folder items.
	public final void setFolderItems(final List<YunFileItem> itemList) {
		// The filtered list is built before items is cleared, so items is replaced in one step
		// after the loop.
		final List<YunFile> folders = new ArrayList<YunFile>();

		for (YunFileItem item : itemList) {
			// Only entries of type 1 are kept, and all of them are shown with the folder icon.
			if (1 == item.getYunFile().type) {
				folders.add(item.getYunFile());
			}
		}
		items.clear();
		items.addAll(folders);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(final int position) {
		// Out-of-range positions return null instead of throwing.
		return (position >= 0 && position < getCount()) ? items.get(position) : null;
	}

	@Override
	public final long getItemId(final int position) {
		// Ids are plain positions.
		return position;
	}

	// fill in the holder's views
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final FileItemHolder holder;
		View rowView = convertView;
		// Inflation and view lookups happen only for new rows. Recycled rows bring their holder in
		// the tag.
		if (null == rowView) {
			rowView = inflater.inflate(R.layout.file_item, null);
			holder = new FileItemHolder(this.activity);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon);
			holder.nameView = (TextView) rowView.findViewById(R.id.file_name);
			holder.dateView = (TextView) rowView.findViewById(R.id.file_date);
			rowView.setTag(holder);
		} else {
			holder = (FileItemHolder) convertView.getTag();
		}

		if (position >= 0 && position < items.size()) {
			final YunFile file = items.get(position);
			holder.icon.setImageResource(R.drawable.folder);
			holder.nameView.setText(file.getFname());
			// modify_time is multiplied by 1000 before it is passed to formatDate. For example, 1
			// becomes 1000 and 1700 becomes 1700000.
			holder.dateView.setText(FileUtils.formatDate(file.modify_time * 1000L));
			// The holder keeps the raw remote name beside the display name from getFname.
			holder.remoteName = file.name;
		} else {
			// For an out-of-range position, null is returned instead of a row.
			rowView = null;
		}
		return rowView;
	}

}
