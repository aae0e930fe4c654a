/*
 * Reads the row's path from the ReceiveViewHolder that ReceiveFileAdapter set as the view tag, and
 * opens it as a one-item list.
 */
package com.qihoo.explorer.transport;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileUtils;

import java.util.ArrayList;

/**
 * Opens a received file; rows still receiving (progress below 100) do nothing.
 */
final class ReceiveItemClickListener implements AdapterView.OnItemClickListener {

    final ReceiveFileActivity activity;

    ReceiveItemClickListener(ReceiveFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReceiveViewHolder holder = (ReceiveViewHolder) view.getTag();
        Integer progress = ReceiveFileActivity.fileProgressMap.get(holder.path);
        // A missing map entry counts as still receiving. Any value of 100 or more opens the file.
        if (progress != null && progress.intValue() >= 100) {
            ArrayList<FileItem> files = new ArrayList<FileItem>();
            files.add(new FileItem(holder.path));
            FileUtils.openFiles(activity, files);
        }
    }
}
