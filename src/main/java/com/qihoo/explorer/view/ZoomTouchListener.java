/*
 * Pinch-zooms the gallery's selected ZoomImageView. A press records the image's scale; the first
 * two-finger move records the finger distance, and later moves zoom by the distance ratio and lock
 * scrolling on the current item.
 */
package com.qihoo.explorer.view;

import android.view.MotionEvent;
import android.view.View;

final class ZoomTouchListener implements View.OnTouchListener {

    float startDistance;
    float startScale;

    final YPGallery gallery;

    ZoomTouchListener(YPGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        View child = gallery.getSelectedView();
        if (child instanceof ZoomImageView) {
            gallery.selectedItem = (ZoomImageView) child;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startDistance = 0;
                startScale = gallery.selectedItem.getScale();
                // A press on a different item than the one the lock was taken on releases the
                // lock.
                if (gallery.selectedIndex != gallery.getSelectedItemPosition()) {
                    gallery.scrollLocked = false;
                    gallery.selectedIndex = -1;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
                float deltaX = event.getX(0) - event.getX(1);
                float deltaY = event.getY(0) - event.getY(1);
                float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                if (startDistance == 0) {
                    startDistance = distance;
                    gallery.scrollLocked = false;
                    gallery.selectedIndex = -1;
                } else {
                    gallery.scrollLocked = true;
                    gallery.selectedIndex = gallery.getSelectedItemPosition();
                    // Ratio to the starting distance, applied about the fingers' midpoint: fingers
                    // 200 px apart that spread to 300 px at start scale 1 give scale 1.5.
                    float scale = distance / startDistance;
                    gallery.selectedItem.zoomTo(startScale * scale, event.getX(1) + deltaX / 2,
                            event.getY(1) + deltaY / 2);
                }
            }
        }
        // Returning false lets the gallery process the event too.
        return false;
    }
}
