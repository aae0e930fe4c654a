/*
 * Reads the contact and the feedback text, both trimmed, and starts a FeedbackTask unless the
 * feedback is empty.
 */
package com.qihoo.explorer;

import android.view.View;

import com.qihoo.explorer.util.AndroidUtils;

final class FeedbackSubmitListener implements View.OnClickListener {
    final SettingActivity$FeedbackActivity activity;

    FeedbackSubmitListener(SettingActivity$FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String contact = activity.contactEdit.getText().toString().trim();
        String content = activity.contentEdit.getText().toString().trim();
        // Because the text is trimmed first, feedback made only of whitespace also counts as empty
        // and shows the no-content toast; an empty contact is allowed.
        if (content.equals("")) {
            AndroidUtils.showToast(activity, R.string.feedback_tip_no_content);
        } else {
            new FeedbackTask(activity, contact, content).execute("");
        }
    }
}
