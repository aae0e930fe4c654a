/*
 * Child-count callback that finds the list row's text view by the tag given at construction. When
 * found, it clears the row from pendingChildCounts, shows the count and stores it through
 * updateChildCount.
 */
package com.qihoo.explorer.adapter;

import android.widget.TextView;

import com.qihoo.explorer.imageloader.LongLoadCallback;

final class TagTextSizeCallback implements LongLoadCallback {
    private final int position;
    private final String tag;
    final FileListAdapter owner;

    TagTextSizeCallback(FileListAdapter adapter, String str, int index) {
        this.owner = adapter;
        this.tag = str;
        this.position = index;
    }

    @Override
    public final void onLoaded(long count) {
        TextView tv = (TextView) this.owner.fragment.listView.findViewWithTag((Object) this.tag);
        // A missing view leaves the row pending.
        if (tv != null) {
            this.owner.pendingChildCounts.remove(Integer.valueOf(this.position));
            this.owner.setFolderItemCount(tv, count);
            this.owner.updateChildCount(this.position, count);
        }
    }
}
