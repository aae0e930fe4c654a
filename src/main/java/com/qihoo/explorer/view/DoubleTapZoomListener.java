/*
 * On a double tap over a ZoomImageView, makes it the gallery's selected item, animates its zoom
 * about the gallery's center and clears the scroll lock; the tap always counts as handled.
 */
package com.qihoo.explorer.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class DoubleTapZoomListener extends GestureDetector.SimpleOnGestureListener {

    final YPGallery gallery;

    private DoubleTapZoomListener(YPGallery gallery) {
        this.gallery = gallery;
    }

    DoubleTapZoomListener(YPGallery gallery, byte unused) {
        this(gallery);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        View child = gallery.getSelectedView();
        if (child instanceof ZoomImageView) {
            gallery.selectedItem = (ZoomImageView) child;
            // Past the fit scale the image animates back down to fit; at or below it, the image
            // animates to scale 1.
            if (gallery.selectedItem.getScale() > gallery.selectedItem.getFitScale()) {
                gallery.selectedItem.animateZoomTo(gallery.selectedItem.getFitScale(),
                        gallery.viewWidth / 2, gallery.viewHeight / 2);
            } else {
                gallery.selectedItem.animateZoomTo(1, gallery.viewWidth / 2, gallery.viewHeight / 2);
            }
            gallery.scrollLocked = false;
        }
        return true;
    }
}
