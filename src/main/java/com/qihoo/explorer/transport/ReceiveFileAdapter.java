/*
 * getView rebuilds each row from its path, reads that path's percent from the static
 * fileProgressMap, and leaves drawing the progress to the activity's updateItemProgress. setItems
 * only swaps the list reference and does not call notifyDataSetChanged.
 */
package com.qihoo.explorer.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.view.QProgressLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the target paths of the files being received, each with its progress from
 * ReceiveFileActivity.fileProgressMap.
 */
final class ReceiveFileAdapter extends BaseAdapter {

    final ReceiveFileActivity activity;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private List<String> items = new ArrayList<String>();

    ReceiveFileAdapter(Context context, ReceiveFileActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    final void setItems(List<String> items) {
        // The caller's list is kept as is, not copied, so later changes to it show up in the rows.
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ReceiveViewHolder holder;
        if (convertView == null) {
            // The row is inflated with no parent. Its views are found once and cached in the
            // holder, which is stored as the tag.
            convertView = inflater.inflate(R.layout.dragonfly_receive_file_item, null);
            holder = new ReceiveViewHolder();
            holder.progressLayout = (QProgressLayout) convertView.findViewById(R.id.progress_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.okImage = (ImageView) convertView.findViewById(R.id.ok_img);
            convertView.setTag(holder);
        } else {
            holder = (ReceiveViewHolder) convertView.getTag();
        }
        holder.path = items.get(position);
        holder.name.setText(new File(holder.path).getName());
        // This drops any tag left from an earlier row. No new tag is set, so ReceiveIconCallback's
        // findViewWithTag(path + index) cannot match this icon.
        holder.icon.setTag(null);
        holder.icon.setImageBitmap(FileUtils.getFileIcon(holder.path));
        // A path that has no progress entry yet is drawn as 0 percent.
        Integer progress = ReceiveFileActivity.fileProgressMap.get(holder.path);
        activity.updateItemProgress(holder, position, progress == null ? 0 : progress.intValue());
        return convertView;
    }
}
