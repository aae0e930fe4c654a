/*
 * Opens the download list when the user taps or swipes up on the transport status view; if its
 * left text equals the download_status_allsuc string, the view is first hidden (8 is View.GONE)
 * and need_show_download_status is stored as false.
 */
package com.qihoo.explorer.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AccountPreferences;

final class SwipeTouchListener
implements View.OnTouchListener {
    /**
     * Coordinates of the last press (action 0, ACTION_DOWN); a press at 0 on either axis counts as
     * none recorded.
     */
    float downX = 0.0f;
    float downY = 0.0f;
    final BrowseDirFragment context;

    SwipeTouchListener(BrowseDirFragment browseDirFragment) {
        this.context = browseDirFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            default: {
                return true;
            }
            case 0: {
                this.downX = x;
                this.downY = y;
                return true;
            }
            case 1: 
        }
        // Example: press at (100, 500), release (action 1) at (110, 250) rises 250 px, over 200,
        // so it opens; release at (180, 480) moves 80 px sideways, so it is ignored.
        if (this.downX == 0 || this.downY == 0) return true;
        // Only an upward swipe or a tap opens the download list
        if (this.downY - y <= 200.0f && (Math.abs(x - this.downX) >= 50.0f || Math.abs(this.downY - y) >= 50.0f)) return true;
        if (this.context.transportStatus.getLeftText().equals((Object)this.context.getString(R.string.download_status_allsuc))) {
            AccountPreferences.getInstance().putBoolean("need_show_download_status", false);
            this.context.transportStatus.setVisibility(8);
        }
        this.context.activity.openDownloadList();
        return true;
    }
}
