/*
 * Turns a tap or an upward drag on the cloud view into opening the upload list. If the transport
 * status bar already shows the all-succeeded text, its preference flag is cleared and the bar
 * hidden first. The start of each gesture is kept in downX/downY between events.
 */
package com.qihoo.explorer.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AccountPreferences;

final class BrowseCloudTouchListener implements View.OnTouchListener {
    final BrowseCloudFragment fragment;
    float downX = 0;
    float downY = 0;

    BrowseCloudTouchListener(BrowseCloudFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        float mX = event.getX();
        float mY = event.getY();
        switch (event.getAction()) {
            // 0 is MotionEvent.ACTION_DOWN: remember where the gesture began.
            case 0:
                this.downX = mX;
                this.downY = mY;
                break;
            case 1:
                // 1 is ACTION_UP; a start at exactly 0 on either axis counts as no recorded down,
                // so nothing opens.
                if (this.downX != 0.0f && this.downY != 0.0f) {
                    // Pull up means more than 200 px upward, e.g. down at y=500 and up at y=250; a
                    // click stays under 50 px on both axes.
                    boolean isPullUp = this.downY - mY > 200.0f;
                    boolean isClick = Math.abs(mX - this.downX) < 50.0f && Math.abs(this.downY - mY) < 50.0f;
                    if (!isPullUp && !isClick) {
                        break;
                    } else {
                        if (this.fragment.transportStatus.getLeftText().equals(this.fragment.getString(R.string.upload_status_allsuc))) {
                            AccountPreferences.getInstance().putBoolean("need_show_upload_status", (Boolean) false);
                            this.fragment.transportStatus.setVisibility(View.GONE);
                        }
                        this.fragment.activity.openUploadList();
                        break;
                    }
                }
                break;
        }
        // Every event is consumed, whatever its action.
        return true;
    }
}
