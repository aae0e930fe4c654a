/*
 * Click handler that finishes the feedback activity passed to its constructor, whatever view was
 * clicked.
 */
package com.qihoo.explorer;

import android.view.View;

final class FeedbackCloseListener implements View.OnClickListener {
    /**
     * Set once in the constructor and never reassigned.
     */
    final SettingActivity$FeedbackActivity activity;

    FeedbackCloseListener(SettingActivity$FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Closes the feedback screen without submitting anything.
        activity.finish();
    }
}
