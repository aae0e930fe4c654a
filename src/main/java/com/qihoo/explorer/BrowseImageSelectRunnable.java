/*
 * Applies a pending gallery selection only if the activity's current index still matches the
 * position it was created for. It then marks the selection as applied, updates the selection info
 * and makes the adapter rebuild its views.
 */
package com.qihoo.explorer;

final class BrowseImageSelectRunnable implements Runnable {
    private final int position;
    final BrowseImageActivity activity;

    BrowseImageSelectRunnable(BrowseImageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        if (activity.currentIndex == position) {
            activity.gallery.setSelection(position);
            activity.selectionApplied = true;
            activity.updateSelectionInfo();
            activity.imageAdapter.notifyDataSetChanged();
        }
    }
}
