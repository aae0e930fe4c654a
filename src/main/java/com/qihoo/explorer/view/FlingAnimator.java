/*
 * Scrolls a ZoomImageView vertically as one self-reposting step on the view's handler, which runs
 * until v milliseconds have passed. The shared owner.scrollOffset, reset to zero by startFling,
 * holds the total offset reached so far.
 */
package com.qihoo.explorer.view;

final class FlingAnimator implements Runnable {

    final ZoomImageView owner;
    private final float v;
    private final float dV;
    private final long startTime;

    FlingAnimator(ZoomImageView that, float v, long startTime, float dV) {
        owner = that;
        this.v = v;
        this.startTime = startTime;
        this.dV = dV;
    }

    @Override
    public final void run() {

        final long now = System.currentTimeMillis();
        final float currentMs = Math.min(this.v, (now - this.startTime));
        // Moves only by the change since the last step. For example, with dV = 2 and 150 ms
        // elapsed the target is 300; if the offset was 200, it moves by 100.
        owner.translate(0, this.dV * currentMs - owner.scrollOffset);
        owner.scrollOffset = this.dV * currentMs;
        
        if (currentMs < this.v) {
            owner.handler.post(this);
        }
    }

}
