/*
 * Click handler for a view inside a cloud item row: it finds the bound path's index with the
 * adapter's indexOfFile and toggles selection for that item, passing the clicked view's parent as
 * the row view.
 */
package com.qihoo.explorer.fragment;

import android.view.View;

final class CloudPathClickListener implements View.OnClickListener {
    final BrowseCloudFragment fragment;
    private final String path;

    CloudPathClickListener(BrowseCloudFragment browsecloudfragment, String str) {
        this.fragment = browsecloudfragment;
        this.path = str;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onItemSelectToggle(this.fragment.getAdapter().getItems(), this.fragment.getAdapter().indexOfFile(this.path), (View) v.getParent());
    }
}
