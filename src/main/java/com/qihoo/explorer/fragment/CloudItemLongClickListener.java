/*
 * Handles long presses on cloud items. While neither the list nor the grid is refreshing, it maps
 * the position to an adapter index as a tap does, shows the downloading toast for an item in
 * selectedCountMap, and otherwise passes the item to the fragment's onItemClick unless selection
 * mode is already on.
 */
package com.qihoo.explorer.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.model.FileShowStyle;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.util.AndroidUtils;

import java.util.List;

final class CloudItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BrowseCloudFragment fragment;

    CloudItemLongClickListener(BrowseCloudFragment browsecloudfragment) {
        this.fragment = browsecloudfragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (!this.fragment.pullListView.isRefreshing() && !this.fragment.pullGridView.isRefreshing()) {
            List<YunFileItem> items = this.fragment.getAdapter().getItems();
            int realPosition = FileShowStyle.checkCurShowIsList() ? position - 1 : position;
            if (realPosition >= 0 && items != null && items.size() >= 0 && items.size() > realPosition) {
                YunFileItem yunFileItem = items.get(realPosition);
                String filePath = yunFileItem.getYunFile().name;
                if (this.fragment.selectedCountMap.containsKey(filePath)) {
                    AndroidUtils.showToast(this.fragment.activity, R.string.cloud_file_downloading);
                } else if (!BrowseCloudFragment.isSelecting()) {
                    this.fragment.onItemClick(this.fragment.getAdapter().getItems(), realPosition, view);
                }
            }
        }
        // true is returned in every case, so the long press is consumed even when nothing was done
        // and no ordinary click follows it.
        return true;
    }
}
