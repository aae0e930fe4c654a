/*
 * Tapping any gallery item only calls toggleBars; the clicked position, view and id are not used.
 */
package com.qihoo.explorer.cloud;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final GalleryActivity gallery;

    GalleryItemClickListener(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.gallery.toggleBars();
    }
}
