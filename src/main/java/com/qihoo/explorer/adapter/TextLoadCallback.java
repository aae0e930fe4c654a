/*
 * Text-load callback that writes the loaded string into the text view captured at construction and
 * then clears the row from the adapter's pendingAppNames.
 */
package com.qihoo.explorer.adapter;

import android.widget.TextView;

import com.qihoo.explorer.imageloader.StringLoadCallback;

final class TextLoadCallback implements StringLoadCallback {
    private final TextView textView;
    private final int position;
    final FileListAdapter owner;

    TextLoadCallback(FileListAdapter adapter, TextView v, int index) {
        this.owner = adapter;
        this.textView = v;
        this.position = index;
    }

    @Override
    public final void onLoaded(String view, String surface) {
        // A null view or a null result leaves the row pending and the text unchanged.
        if (this.textView == null || view == null) {
            return;
        }
        this.textView.setText(view);
        this.owner.pendingAppNames.remove(Integer.valueOf(this.position));
    }
}
