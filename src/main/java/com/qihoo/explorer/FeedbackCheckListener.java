package com.qihoo.explorer;

import android.widget.CompoundButton;

final class FeedbackCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity$FeedbackActivity activity;

    FeedbackCheckListener(SettingActivity$FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Only the icon changes here. FeedbackTask reads isChecked at submit time to decide
        // whether the crash log is sent.
        activity.agreeCheckBox.setButtonDrawable(flag ? R.drawable.selected : R.drawable.unselected);
    }
}
