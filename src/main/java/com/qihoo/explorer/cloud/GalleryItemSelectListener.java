/*
 * Reacts to a new gallery selection: makes it the current image, loads it unless its bitmap is
 * cached, prefetches uncached neighbours on both sides, then updates the file name, the position
 * title and the adapter.
 */
package com.qihoo.explorer.cloud;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.view.YPGallery;

final class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
    final GalleryActivity gallery;

    GalleryItemSelectListener(GalleryActivity gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View selectedView, int index, long id) {
        // The first selection only runs handleFirstShow; nothing below happens for it.
        if (this.gallery.firstShow) {
            this.gallery.handleFirstShow();
            return;
        }
        // Progress restarts from 0 only when the position really changes, so reselecting the same
        // image keeps its count.
        if (this.gallery.position != index) {
            this.gallery.progress = 0;
        }
        this.gallery.position = index;
        this.gallery.retryView.setVisibility(View.GONE);
        String currentUrl = this.gallery.getPathAt(this.gallery.position);
        // A cached bitmap needs no load, so only the selection is reapplied.
        if (GalleryActivity.getCachedBitmap(currentUrl) == null) {
            this.gallery.setProgressVisible(View.VISIBLE);
            this.gallery.loadImage(currentUrl, this.gallery.position);
        } else {
            this.gallery.gallery.setSelection(this.gallery.position);
        }
        // index is reused for the neighbours; each loads only if it is inside the gallery's range
        // and not cached.
        index = this.gallery.gallery.getPreviousPosition(this.gallery.position);
        String previousUrl = this.gallery.getPathAt(index);
        if (index >= YPGallery.getInitialPosition() && GalleryActivity.getCachedBitmap(previousUrl) == null) {
            this.gallery.loadImage(previousUrl, index);
        }
        index = this.gallery.gallery.getNextPosition(this.gallery.position);
        String nextUrl = this.gallery.getPathAt(index);
        if (index <= this.gallery.gallery.getLastPosition() && GalleryActivity.getCachedBitmap(nextUrl) == null) {
            this.gallery.loadImage(nextUrl, index);
        }
        if (!this.gallery.imagePaths.isEmpty()) {
            this.gallery.fileNameView.setText(FileUtils.getFileName(this.gallery.imagePaths.get(this.gallery.position)));
        }
        // The title is 1-based: position 0 of 12 paths shows 1 and 12.
        this.gallery.folderInfoView.setText(this.gallery.getString(R.string.show_item_title, new Object[]{Integer.valueOf(this.gallery.position + 1), Integer.valueOf(this.gallery.imagePaths.size())}));
        this.gallery.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
