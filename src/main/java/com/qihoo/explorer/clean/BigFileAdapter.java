/*
 * Backs the big-file list with FileItem rows sorted largest first. Each row shows the name, size,
 * modification date and a selection mark whose clicks go to SelectClickListener. Image files get
 * thumbnails from the fragment's fileScanner: the icon view is tagged with its path plus position.
 * ThumbnailLoadListener later finds the view by that same tag and places a thumbnail that finishes
 * loading after the row was bound.
 */
package com.qihoo.explorer.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileSorter;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SortDirection;
import com.qihoo.explorer.util.SortKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class BigFileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FileItem> items = new ArrayList<FileItem>();

    final CleanBigFileFragment fragment;

    public BigFileAdapter(CleanBigFileFragment fragment, Context context) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    private void addItem(FileItem item) {
        items.add(item);
    }

    public final List<FileItem> getItems() {
        return items;
    }
    
    /**
     * Replaces the rows and re-sorts them by size, largest first, so positions follow size order
     * rather than the order of the passed list.
     */
    public final void setItems(List<FileItem> list) {
        items.clear();
        items.addAll(list);        
        FileSorter.sortFileItems(items, SortKey.SIZE, SortDirection.DESCENDING);
    }
    
    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_item, null);
            holder = new FileViewHolder(fragment);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
            holder.dateView = (TextView) convertView.findViewById(R.id.file_date);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.file_selected_icon);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }               
        
        final FileItem fileItem = (FileItem) getItem(position);
        File file = fileItem.getFile();
        String name = file.getName();
        
        // The size is read from the file on disk at bind time, not from the item.
        holder.sizeView.setText(FileUtils.formatSizeWithDigits(file.length(), 2));
        holder.iconView.setTag(null); // 不能删掉，否则来回滚动时会出现图片错乱的情况
        if (!FileUtils.isImageFile(name)) {
            holder.iconView.setImageBitmap(FileUtils.getFileIcon(file.getPath()));
        } else {
            // The tag joins path and position, so "/sdcard/a.jpg" at position 3 becomes
            // "/sdcard/a.jpg3". A row recycled for another position gets another tag, so a late
            // thumbnail for the old row finds no view.
            holder.iconView.setTag(file.getPath() + position);
            // A non-null return is shown at once; otherwise a placeholder stays until the callback
            // delivers the thumbnail.
            Drawable icon = fragment.fileScanner.loadImage(position, file.getPath(), new ThumbnailLoadListener(this, position));
            if (icon != null) {
                holder.iconView.setImageDrawable(icon);
            } else {
                holder.iconView.setImageResource(R.drawable.file_image);
            }
        }
        // Dot-prefixed names, which are hidden on Unix-like systems, are drawn at alpha 180
        // instead of the full 255.
        holder.iconView.setAlpha(name.startsWith(".") ? 180 : 255);        
        holder.nameView.setText(name);
        holder.dateView.setText(FileUtils.formatDate(file.lastModified()));
        holder.selectedView.setImageResource(fileItem.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
        // A new listener on each bind carries the current position, so a recycled row toggles the
        // item it now shows.
        holder.selectedView.setOnClickListener(new SelectClickListener(this, position));
       
        return convertView;
    }
    
}
