/*
 * Two modes share one list and are chosen by showingCategories. loadCategories fills categories
 * and sets the flag, and setFileItems clears it and swaps in a new list. getCount, getItem and
 * getView all branch on the flag, so the two lists never mix. Neither method calls
 * notifyDataSetChanged. File rows start a thumbnail load whose SendIconCallback finds the row
 * again by the tag path + position.
 */
package com.qihoo.explorer.transport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.util.ArrayList;

/**
 * Lists either the storage locations under "我的手机/" (loadCategories) or the items of one
 * directory (setFileItems). Row names are the display names the activity appends to currentPath.
 */
final class SendFileAdapter extends BaseAdapter {

    final SendFileActivity activity;
    private final LayoutInflater inflater;
    /**
     * setFileItems stores the list by reference, and getFileItems returns that same list, so
     * changes made through it change the rows.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
    private final ArrayList<String> categories = new ArrayList<String>();
    /**
     * Starts in file mode with an empty list, so getCount returns 0.
     */
    private boolean showingCategories = false;

    SendFileAdapter(Context context, SendFileActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    final ArrayList<FileItem> getFileItems() {
        return fileItems;
    }

    final void setFileItems(ArrayList<FileItem> items) {
        showingCategories = false;
        fileItems = items;
    }

    /**
     * One row per storage volume, by its label, plus the system directory when the setting shows
     * it; "我的手机/" + name + "/" maps back to the volume root through
     * FileUtils.fromPhoneDisplayPath.
     */
    final void loadCategories() {
        // The volume list is built once and cached in BrowseCategoryFragment's static field. Later
        // calls reuse it unchanged.
        if (BrowseCategoryFragment.storageVolumes == null) {
            BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
        }
        // Cleared first so that repeated calls do not add duplicate rows.
        categories.clear();
        for (StorageVolume volume : BrowseCategoryFragment.storageVolumes) {
            categories.add(volume.label);
        }
        // The preference defaults to false. With two volumes and the option on, the list has three
        // rows.
        if (CommonPreferences.getInstance().getBoolean("need_show_system_dir_option", false)) {
            categories.add(AppConstants.SYSTEM_DIR_NAME);
        }
        showingCategories = true;
    }

    @Override
    public final int getCount() {
        return showingCategories ? categories.size() : fileItems.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns a String label in category mode and a FileItem otherwise.
        return showingCategories ? categories.get(position) : fileItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SendViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dragonfly_send_file_item, null);
            holder = new SendViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.size = (TextView) convertView.findViewById(R.id.file_size);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.file_selected_icon);
            convertView.setTag(holder);
        } else {
            holder = (SendViewHolder) convertView.getTag();
        }
        // A late thumbnail finds its row by this tag, so a recycled row drops the old one first.
        holder.icon.setTag(null);
        if (showingCategories) {
            // Category rows have no path, show the folder icon, and hide both the size and the
            // select icon.
            holder.path = null;
            holder.isDirectory = true;
            holder.name.setText(categories.get(position));
            holder.icon.setImageResource(R.drawable.folder);
            holder.size.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
            return convertView;
        }
        FileItem item = fileItems.get(position);
        holder.path = item.getFile().getAbsolutePath();
        holder.isDirectory = item.getFile().isDirectory();
        holder.name.setText(item.getFile().getName());
        // The selection mark follows FileItem.getSelected each time the row is bound.
        holder.selectIcon.setImageResource(item.getSelected() ? R.drawable.blue_selected
                : R.drawable.blue_unselected);
        holder.selectIcon.setVisibility(View.VISIBLE);
        if (holder.isDirectory) {
            holder.icon.setImageResource(R.drawable.folder);
            // Directories get no size and no icon tag, so no thumbnail callback can reach them.
            holder.size.setVisibility(View.GONE);
        } else {
            holder.size.setText(FileUtils.formatSizeWithDigits(item.getFileSize(), 2));
            holder.size.setVisibility(View.VISIBLE);
            // For example, position 3 of "/sdcard/a.jpg" gets the tag "/sdcard/a.jpg3".
            // SendIconCallback looks up exactly this string.
            holder.icon.setTag(holder.path + position);
            Drawable thumbnail = activity.thumbLoader.loadImage(position, holder.path,
                    new SendIconCallback(activity, position));
            // A drawable returned at once is shown. Otherwise the type icon stays until the
            // callback replaces it, provided the tag still matches.
            if (thumbnail != null) {
                holder.icon.setImageDrawable(thumbnail);
            } else {
                holder.icon.setImageBitmap(FileUtils.getFileIcon(holder.path));
            }
        }
        return convertView;
    }
}
