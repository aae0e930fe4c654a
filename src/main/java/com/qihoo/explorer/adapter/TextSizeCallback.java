/*
 * Child-count callback that writes to the text view captured at construction instead of looking
 * one up by tag. It clears the row from pendingChildCounts, shows the count and stores it through
 * updateChildCount.
 */
package com.qihoo.explorer.adapter;

import android.widget.TextView;

import com.qihoo.explorer.imageloader.LongLoadCallback;

final class TextSizeCallback implements LongLoadCallback {
    private final TextView textView;
    private final int position;
    final FileListAdapter owner;

    TextSizeCallback(FileListAdapter adapter, TextView v, int index) {
        this.owner = adapter;
        this.textView = v;
        this.position = index;
    }

    @Override
    public final void onLoaded(long count) {
        if (this.textView != null) {
            this.owner.pendingChildCounts.remove(Integer.valueOf(this.position));
            this.owner.setFolderItemCount(this.textView, count);
            this.owner.updateChildCount(this.position, count);
        }
    }
}
