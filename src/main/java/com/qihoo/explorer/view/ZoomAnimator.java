/*
 * Animates a zoom on a ZoomImageView over 200 ms as a step that reposts itself on the view's
 * handler. Each step zooms to z + dZoom × elapsed around (cX, cY). animateZoomTo sets dZoom to
 * (target − start) / 200, so going from 1 to 3 gives 2.0 at 100 ms and exactly 3 on the final
 * step.
 */
package com.qihoo.explorer.view;

final class ZoomAnimator implements Runnable {

    final ZoomImageView owner;

    private final float v;

    private final long startTime;

    private final float z;

    private final float dZoom;

    private final float cX;

    private final float cY;

    ZoomAnimator(ZoomImageView that, long startTime, float z, float dZoom, float cX, float cY) {
        owner = that;
        // Must equal the 200 used by animateZoomTo to compute dZoom, or the animation ends short
        // of or past its target.
        this.v = 200f;
        this.startTime = startTime;
        this.z = z;
        this.dZoom = dZoom;
        this.cX = cX;
        this.cY = cY;
    }

    @Override
    public final void run() {

        final long now = System.currentTimeMillis();
        final float currentMs = Math.min(v, (now - this.startTime));

        final float mZoom = this.z + (this.dZoom * currentMs);
        owner.zoomTo(mZoom, this.cX, this.cY);

        if (currentMs < v) {
            owner.handler.post(this);
        }
    }
}
