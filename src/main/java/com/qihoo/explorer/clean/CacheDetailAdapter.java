/*
 * Backs the cache detail list with ApkItem rows showing a title, an app icon, a tip with file
 * count and size, and a selection mark. The list is private and replaced as a whole through
 * setItems, which also relabels the activity's select-all button. selectAll and deselectAll only
 * flip flags. The getters recreate the list if it is null, and out-of-range positions yield null.
 */
package com.qihoo.explorer.clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public final class CacheDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ApkItem> items = new ArrayList<ApkItem>();
    /**
     * Icon edge length in pixels, computed once from 48 dp and applied to each newly inflated row.
     */
    private int iconSize = AndroidUtils.dpToPx(48.0F);

    final CleanDetailCacheActivity activity;

    public CacheDetailAdapter(CleanDetailCacheActivity cleandetailcacheactivity, Context context) {
        super();
        activity = cleandetailcacheactivity;
        inflater = LayoutInflater.from(context);
    }
    
    public final ApkItem getItemAt(int position) {
        if (items == null) {
            items = new ArrayList<ApkItem>();
        }
        ApkItem item = null;
        // Both bounds are checked; for example, with 2 items, positions 2 and -1 both give null.
        if (items.size() > position && position >= 0) {
            item = items.get(position);
        }
        return item;
    }

    public final List<ApkItem> getItems() {
        if (items == null) {
            items = new ArrayList<ApkItem>();
        }
        return items;
    }

    public final void setItems(List<ApkItem> list) {
        if (items == null) {
            items = new ArrayList<ApkItem>();
        }
        // The entries are copied into the adapter's own list, so later adds or removes on the
        // caller's list do not change the rows until setItems runs again.
        items.clear();
        items.addAll(list);
        
        // Any unselected item makes the button offer "select all"; only when every item is
        // selected, or the list is empty, does it offer "select nothing".
        List<ApkItem> all = activity.adapter.getItems();
        for (ApkItem item : all) {
            if (!item.selected) {
                activity.selectAllButton.setText(R.string.select_all);
                return;
            }
        }        
        activity.selectAllButton.setText(R.string.select_nothing);
    }

    /**
     * Neither this method nor deselectAll notifies the list, so visible rows keep their old marks
     * until the adapter is refreshed.
     */
    public final void selectAll() {
        for (final ApkItem item : items) {
            item.selected = true;
        }
    }

    public final void deselectAll() {
        for (final ApkItem item : items) {
            item.selected = false;
        }
    }

    @Override
    public final int getCount() {
        if (items == null) {
            items = new ArrayList<ApkItem>();
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GarbageItemHolder holder;
        // A row is inflated only when no recycled view is offered; its child views are looked up
        // once and kept in a holder stored as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.garbage_item, null);
            holder = new GarbageItemHolder(activity);

            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            holder.tipView = (TextView) convertView.findViewById(R.id.item_tip);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            holder.iconView.setLayoutParams(lp);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.item_selected);
            convertView.setTag(holder);
        } else {
            holder = (GarbageItemHolder) convertView.getTag();
        }

        final ApkItem item = getItemAt(position);
        // Null comes back only for a position outside the list.
        if (item == null) {
            return null;
        }
        holder.titleView.setText(item.title);
        holder.path = item.path;
        holder.selectedView.setVisibility(View.VISIBLE);
        holder.selectedView.setImageResource(item.selected ? R.drawable.blue_selected
                : R.drawable.blue_unselected);
        holder.iconView.setImageDrawable(AndroidUtils.getAppIcon(item.path));
        // The tip shows how many files the entry covers, for example 3 when files holds three
        // paths, together with the formatted size.
        holder.tipView.setText(activity.getString(R.string.garbage_tip_app_cache, item.files.size(), item.getSizeText()));

        return convertView;
    }

}
