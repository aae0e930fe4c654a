package com.qihoo.explorer.fragment;

import android.view.View;

/**
 * A click on a row's child view selects that row: the row index is found by looking up path in the
 * object returned by removeBottomPadding, and the clicked view's parent is passed as the row view.
 */
final class ItemClickListener implements View.OnClickListener {
    private final String path;
    final BrowseDirFragment fragment;

    ItemClickListener(BrowseDirFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.fragment.selectItem(this.fragment.removeBottomPadding().indexOfPath(this.path), (View) v.getParent());
    }
}
