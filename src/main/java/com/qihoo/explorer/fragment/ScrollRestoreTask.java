/*
 * Runnable that scrolls the fragment's list back to a saved row and pixel offset. In the Cloud tab
 * it goes through pullListView, and in any other tab through the plain listView; when the chosen
 * view is null nothing happens.
 */
package com.qihoo.explorer.fragment;

import android.widget.ListView;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;

final class ScrollRestoreTask implements Runnable {
    final BrowseBaseFragment fragment;
    private final int offset;
    private final int position;

    /**
     * The arguments come in the order position, then offset, the reverse of the field order;
     * setSelectionFromTop places that row offset pixels below the top.
     */
    ScrollRestoreTask(BrowseBaseFragment browsebasefragment, int i, int i2) {
        this.fragment = browsebasefragment;
        this.position = i;
        this.offset = i2;
    }

    @Override
    public final void run() {
        if (MainActivity.currentTab == NavigationMode.Cloud) {
            if (this.fragment.pullListView != null) {
                ((ListView) this.fragment.pullListView.k()).setSelectionFromTop(this.position, this.offset);
            }
        } else if (this.fragment.listView != null) {
            this.fragment.listView.setSelectionFromTop(this.position, this.offset);
        }
    }
}
