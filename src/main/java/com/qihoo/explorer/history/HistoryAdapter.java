/*
 * Adapter over HistoryModel records read from HistoryDbHelper.queryVisible, 200 on the first load.
 * The selectionMode flag gates every selection operation: when it is off, counts are zero, lists
 * are empty and setters do nothing. Each change to the list reports emptiness through
 * activity.setEmptyState, and selection changes report their count through updateSelectionTitle.
 * refreshItems asks for as many records as are currently shown.
 */
package com.qihoo.explorer.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.cache.HistoryDbHelper;
import com.qihoo.explorer.model.HistoryModel;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HistoryAdapter extends BaseAdapter {
    final HistoryActivity activity;

    /**
     * Public because HistoryActivity switches it on and off directly.
     */
    public boolean selectionMode = false;
    private List<HistoryModel> items = new ArrayList();
    private LayoutInflater inflater = null;

    public HistoryAdapter(HistoryActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        HistoryDbHelper instance = HistoryDbHelper.getInstance();
        items.addAll(instance.queryVisible(200));
        // Needs the activity's views to exist already, since setEmptyState changes their
        // visibility.
        activity.setEmptyState(items.isEmpty());
    }

    private static void removeMissingItems(List<HistoryModel> models) {
        // Walks backwards so that removing an element does not skip the one after it.
        for (int i = models.size() - 1; i >= 0; --i) {
            if (!new File(models.get(i).getAbsoluteCodedPath()).exists())
                models.remove(i);
        }
    }

    private int countSelected() {
        int count = 0;
        if (selectionMode) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                HistoryModel item = (HistoryModel) iter.next();
                if (item.getSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    private List<HistoryModel> getSelectedItems() {
        List selectedItems = new ArrayList();
        if (selectionMode) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                HistoryModel item = (HistoryModel) iter.next();
                if (item.getSelected()) {
                    selectedItems.add(item);
                }
            }
        }
        return selectedItems;
    }

    private boolean hasSelectedItems() {
        boolean r = false;
        if (selectionMode) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                HistoryModel item = (HistoryModel) iter.next();
                if (item.getSelected()) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    private List<HistoryModel> getItems() {
        return items;
    }

    /**
     * Deletes the records of the selected rows (the files stay) and empties the list, which
     * reloadItems then fills again.
     */
    final void deleteSelected() {
        HistoryDbHelper instance = HistoryDbHelper.getInstance();
        // getSelectedItems is empty outside selection mode, so no records are deleted then.
        for (HistoryModel item : getSelectedItems()) {
            instance.addPendingPath(item.getCodedName());
        }
        // The queued names are written to the database in one call after the loop.
        instance.flushPendingPaths();
        items.clear();
    }

    /**
     * Appends to the current list rather than replacing it, so it expects the empty list that
     * deleteSelected leaves behind.
     */
    void reloadItems() {
        HistoryDbHelper instance = HistoryDbHelper.getInstance();
        List item = instance.queryVisible(200);
        items.addAll(item);
        activity.setEmptyState(items.isEmpty());
    }

    public final void selectAll() {
        if (selectionMode) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                HistoryModel item = (HistoryModel) iter.next();
                item.setSelected(true);
            }
            // Every item is now selected, so the count passed is the full item count.
            activity.updateSelectionTitle(getCount());
        }
    }

    /**
     * Toggles one row and recounts the selection. If that leaves nothing selected, selection mode
     * ends: with one row selected, toggling it gives a count of 0, selectionMode becomes false and
     * the title is restored.
     */
    public final void toggleSelection(int pos) {
        if (selectionMode) {
            HistoryModel item = items.get(pos);
            item.setSelected(!item.getSelected());
            int count;
            if (!selectionMode) {
                count = 0;
            } else {
                count = 0;
                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    item = (HistoryModel) iter.next();
                    if (item.getSelected()) {
                        count++;
                    }
                }
            }
            if (count <= 0) {
                selectionMode = false;
            }
            activity.updateSelectionTitle(count);
        }
    }

    public final void clearSelection() {
        if (selectionMode) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                HistoryModel item = (HistoryModel) iter.next();
                item.setSelected(false);
            }
            selectionMode = false;
            // Reports zero so the activity restores its title and hides the toolbar.
            activity.updateSelectionTitle(0);
        }
    }

    public final boolean isItemSelected(int pos) {
        boolean r = false;
        if (selectionMode) {
            r = items.get(pos).getSelected();
        }
        return r;
    }

    public final void refreshItems() {
        HistoryDbHelper instance = HistoryDbHelper.getInstance();
        // Keeps the visible count, for example 200 after the first load, then replaces the list
        // with fresh rows.
        List refreshedItems = instance.queryVisible(items.size());
        items.clear();
        items.addAll(refreshedItems);
        activity.setEmptyState(items.isEmpty());
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int pos) {
        return items == null ? null : items.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    @Override
    public final View getView(int pos, View currentView, ViewGroup parent) {
        View result = null;
        ViewHolder holder = new ViewHolder(activity);
        if (currentView == null) {
            View newView = inflater.inflate(R.layout.file_item, null);
            holder.icon = (ImageView) newView.findViewById(R.id.icon);
            holder.nameView = (TextView) newView.findViewById(R.id.file_name);
            holder.sizeView = (TextView) newView.findViewById(R.id.file_size);
            holder.dateView = (TextView) newView.findViewById(R.id.file_date);
            holder.selectedIcon = (ImageView) newView.findViewById(R.id.file_selected_icon);

            newView.setTag(holder);
            currentView = newView;
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
        // Clearing the tag first means a recycled row never keeps an old icon tag.
        holder.icon.setTag(null);
        if ((pos >= 0) && (pos < items.size())) {
            HistoryModel item = items.get(pos);
            String name = item.getName();

            holder.nameView.setText(name);

            // The date shown comes from getDeleteTime.
            holder.dateView.setText(FileUtils.formatDate(item.getDeleteTime()));

            if (!item.isDirectory()) {
                // Files show their size with two decimals; directories hide the size field.
                holder.sizeView.setText(FileUtils.formatSizeWithDigits(item.length(), 2));
                holder.sizeView.setVisibility(View.VISIBLE);
            } else {
                holder.sizeView.setVisibility(View.GONE);
            }

            // The selection icon shows only in selection mode; toggleItemSelection updates its image
            // directly.
            holder.selectedIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            holder.selectedIcon.setImageResource(item.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);

            // The full path is used by HistoryActivity.onItemClick to open the file.
            holder.path = item.getPath() + item.getName();
            holder.icon.setTag(holder.path + pos);
            if (item.isDirectory()) {
                holder.icon.setImageResource(R.drawable.folder);
            } else {
                Bitmap bm = FileUtils.getFileIcon(holder.path);
                if (bm != null) {
                    holder.icon.setImageBitmap(bm);
                } else {
                    holder.icon.setImageResource(R.drawable.default_fileicon);
                }
            }
            // Names starting with "." are dimmed to alpha 180 of 255.
            holder.icon.setAlpha(name.startsWith(".") ? 180 : 255);

            result = currentView;
        }
        return result;
    }
}
