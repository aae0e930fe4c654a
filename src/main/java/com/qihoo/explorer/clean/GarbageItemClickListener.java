/*
 * Click handler for one garbage row's check image. It toggles that adapter item, swaps the image
 * to match the new state and passes the state to CleanGarbageFragment.setAllSelected for the same
 * position.
 */
package com.qihoo.explorer.clean;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.explorer.R;

final class GarbageItemClickListener implements View.OnClickListener {
	final GarbageAdapter adapter;
	
	private final int position;
	GarbageItemClickListener(GarbageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		final boolean selected = adapter.toggleItem(position);
        ((ImageView)v).setImageResource(selected ? R.drawable.blue_selected : R.drawable.blue_unselected);
        CleanGarbageFragment.setAllSelected(position, selected);
	}
}
