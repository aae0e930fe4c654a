/*
 * Shows the six junk categories of the cleaning screen as list rows, one GarbageGroup per
 * category, built from parallel arrays of title and icon resources. The row at index i matches
 * index i of every array, and the fixed getters for recycle bin, app cache, installed APKs, logs,
 * empty folders and media cache depend on that order. Row text, checkbox and enabled state all
 * follow the fragment's activity scanFinished flag together with each group's count.
 */
package com.qihoo.explorer.clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;

import java.util.ArrayList;
import java.util.List;

public final class GarbageAdapter extends BaseAdapter {

	/**
	 * Parallel resource arrays: titleIds sets the row count, and iconIds, tipIds and emptyTipIds
	 * are read at the same index, so all four must keep the same length and order or reading past
	 * a shorter one throws.
	 */
	private final Integer[] titleIds;
	private final Integer[] tipIds;
	private final Integer[] emptyTipIds;
	private final Integer[] iconIds;

	private LayoutInflater inflater;
	private List<GarbageGroup> items;
	
	/**
	 * Supplies string formatting and the activity whose scanFinished flag drives every row's
	 * state.
	 */
	final CleanGarbageFragment fragment;

	public GarbageAdapter(CleanGarbageFragment fragment, Context context) {
		this.titleIds = new Integer[] {
				R.string.garbage_title_recycle_bin,
				R.string.garbage_title_app_cache,
				R.string.garbage_title_installed_apk,
				R.string.garbage_title_log,
				R.string.garbage_title_empty_dir,
				R.string.garbage_title_media_cache
		};
		
		this.tipIds = new Integer[] {
				R.string.garbage_tip_recycle_bin,
				R.string.garbage_tip_app_cache,
				R.string.garbage_tip_installed_apk,
				R.string.garbage_tip_log,
				R.string.garbage_tip_empty_dir,
				R.string.garbage_tip_media_cache
		};
		
		this.emptyTipIds = new Integer[] {
				R.string.garbage_no_recycle_bin,
				R.string.garbage_no_app_cache,
				R.string.garbage_no_apk,
				R.string.garbage_no_log,
				R.string.garbage_no_empty_dir,
				R.string.garbage_no_media_cache
		};
		
		this.iconIds = new Integer[] {
				R.drawable.garbage_recycle_bin,
				R.drawable.garbage_app_cache,
				R.drawable.garbage_installed_apk,
				R.drawable.garbage_log,
				R.drawable.garbage_empty_dir,
				R.drawable.garbage_media_cache
		};
		
		this.items = new ArrayList<GarbageGroup>();
		this.inflater = LayoutInflater.from(context);
		
		this.fragment = fragment;
		
		// Each group gets only its title and icon here; the tip strings stay in the adapter and
		// are picked per position in getView.
		final int N = this.titleIds.length;
		for (int index = 0; index < N; ++index) {
			this.items.add(new GarbageGroup(this.fragment, this.titleIds[index], this.iconIds[index]));
		}		
	}

	/**
	 * Indexes 0 to 5 mirror the array order set in the constructor; reordering the arrays means
	 * updating these getters.
	 */
	public final GarbageGroup getRecycleBinItem() {
		return this.items.get(0);
	}
	
	public final GarbageGroup getAppCacheItem() {
		return this.items.get(1);
	}
	
	public final GarbageGroup getInstalledApkItem() {
		return this.items.get(2);
	}
	
	public final GarbageGroup getLogItem() {
		return this.items.get(3);
	}
	
	public final GarbageGroup getEmptyDirItem() {
		return this.items.get(4);
	}
	
	public final GarbageGroup getMediaCacheItem() {
		return this.items.get(5);
	}
	
	public final List<GarbageGroup> getItems() {
		return this.items;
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
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// A recycled row keeps its ItemViewHolder in the view tag, so the child views are looked
		// up only once per inflated row.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.garbage_item, null);
			holder = new ItemViewHolder(this.fragment);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.sizeView = (TextView) convertView
					.findViewById(R.id.item_tip);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.selectedView = (ImageView) convertView
					.findViewById(R.id.item_selected);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		GarbageGroup root = (GarbageGroup) getItem(position);
		// Position is rewritten on every bind because a recycled holder may have shown another row
		// before.
		holder.position = position;
		holder.titleView.setText(root.title);
		holder.iconView.setImageDrawable(root.icon);
		// For a non-empty group the tip is a format string filled with the file list size and the
		// size text, so tipIds[3] is formatted with the log group's file count and size.
		if (root.getCount() > 0) {
			holder.sizeView.setText(fragment.getString(this.tipIds[position],
					root.getFiles().size(), root.getSizeText()));
		} else {
			// With no files the row says scanning until the scan finishes, then shows that
			// category's empty message.
			holder.sizeView
					.setText(fragment.activity.scanFinished ? this.emptyTipIds[position]
							: R.string.garbage_scanning_tip);
		}

		// The checkbox appears only after the scan and for a non-empty group, and a new listener
		// bound to this position replaces the one a recycled row carried.
		if (fragment.activity.scanFinished && root.getCount() > 0) {
			holder.selectedView.setVisibility(View.VISIBLE);
			holder.selectedView
					.setImageResource(root.isSelected() ? R.drawable.blue_selected
							: R.drawable.blue_unselected);
			holder.selectedView
					.setOnClickListener(new GarbageItemClickListener(this, position));
		} else {
			holder.selectedView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Flips the selection of the group at position and returns its new state; an out-of-range
	 * position changes nothing and returns false, the same value as a deselect, and the list is
	 * not redrawn here.
	 */
	public final boolean toggleItem(int position) {
		boolean checked = false;
		if (position >= 0 && position < getCount()) {
			final GarbageGroup item = (GarbageGroup) getItem(position);
			checked = !item.isSelected();
			item.setSelected(checked);
		}
		return checked;
	}

	@Override
	public final boolean isEnabled(int position) {
		// Rows are disabled during the scan and when their group is empty, matching when getView
		// shows the checkbox.
		if (!this.fragment.activity.scanFinished) {
			return false;
		}
		
		return ((GarbageGroup) getItem(position)).getCount() > 0;
	}
}
