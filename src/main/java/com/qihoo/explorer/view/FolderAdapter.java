/*
 * Backs SelectPathDialog's folder list in two modes picked from the dialog's current path: at the
 * virtual-root string it shows one row per storage volume, loaded once in the constructor, and
 * elsewhere it shows the entries the dialog passes to setFileItems. Both modes use the same row
 * layout and a FolderViewHolder kept in the row's tag. Each call re-checks the mode, so the dialog
 * changes currentPath and then calls notifyDataSetChanged for the list to switch.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.DirCategory;
import com.qihoo.explorer.model.FileInfo;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.util.ArrayList;
import java.util.List;

final class FolderAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<FileInfo> fileItems = new ArrayList<FileInfo>();
    private List<DirCategory> categories = new ArrayList<DirCategory>();

    final SelectPathDialog owner;

    public FolderAdapter(SelectPathDialog dialog, Context context) {
        this.owner = dialog;
        inflater = LayoutInflater.from(context);
        loadCategories();
    }

    /**
     * Fills a volume row; a recycled row reuses the holder stored in its tag, otherwise the row is
     * inflated and its new holder attached.
     */
    private View bindCategoryView(int position, View convertView) {
        FolderViewHolder holder = new FolderViewHolder(owner);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        DirCategory category = categories.get(position);
        holder.icon.setImageResource(category.getIcon());
        holder.nameView.setText(category.getName());
        return convertView;
    }

    private ArrayList<FileInfo> getFileItems() {
        if (fileItems == null) {
            fileItems = new ArrayList<FileInfo>();
        }
        return fileItems;
    }

    private View bindFileView(int position, View convertView) {
        FolderViewHolder holder = new FolderViewHolder(owner);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        // getItem returns null outside the current count, and in that case no view is returned.
        FileInfo item = (FileInfo) getItem(position);
        if (item == null) {
            return null;
        }
        String name = item.getName();
        // fullPath joins the entry's path and name with no separator added between them.
        holder.fullPath = item.getPath() + name;
        holder.nameView.setText(name);
        // Names starting with a dot draw their icon at alpha 180 of 255, about 70% opaque; others
        // stay fully opaque.
        boolean hidden = name.startsWith(".");
        int alpha = hidden ? 180 : 255;
        holder.icon.setAlpha(alpha);
        return convertView;
    }

    /**
     * The volume list is a static field of BrowseCategoryFragment, fetched only while still null
     * and so shared with that class; each load refreshes every volume's stats.
     */
    private void loadCategories() {
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }
        categories.clear();
        for (StorageVolume record : BrowseCategoryFragment.storageVolumes) {
            record.refreshStats();
            // The last argument is total minus used, so a volume with 32,000 bytes total and
            // 12,000 used gives 20,000.
            DirCategory category = new DirCategory(record.path, record.label, R.drawable.dir_sdcard,
                    record.totalBytes, record.totalBytes - record.usedBytes);
            categories.add(category);
        }
    }

    public final void setFileItems(ArrayList<FileInfo> fileItems) {
        // Copies the entries into the adapter's own list, so the caller may reuse its list;
        // nothing is notified here, so callers follow with notifyDataSetChanged.
        this.fileItems.clear();
        this.fileItems.addAll(fileItems);
        // An empty result swaps the list for the dialog's empty-folder layout.
        if (this.fileItems.isEmpty()) {
            owner.emptyLayout.setVisibility(View.VISIBLE);
            owner.listView.setVisibility(View.GONE);
        } else {
            owner.emptyLayout.setVisibility(View.GONE);
            owner.listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getCount() {
        boolean homeDirectory = "\u6211\u7684\u624b\u673a/".equals(owner.currentPath);
        return homeDirectory ? categories.size() : fileItems.size();
    }

    @Override
    public final Object getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        boolean homeDirectory = "\u6211\u7684\u624b\u673a/".equals(owner.currentPath);
        return homeDirectory ? categories.get(position) : fileItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The type follows the mode, not the position, so the ListView recycles volume rows and
        // file rows separately; getViewTypeCount must stay at 2 to allow types 0 and 1.
        boolean homeDirectory = "\u6211\u7684\u624b\u673a/".equals(owner.currentPath);
        return (homeDirectory ? 0 : 1);
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean homeDirectory = "\u6211\u7684\u624b\u673a/".equals(owner.currentPath);
        return homeDirectory ? bindCategoryView(position, convertView) : bindFileView(
                position, convertView);
    }
}
