/*
 * On each change, sets the checkbox icon to match its checked state and saves that state as a
 * Boolean under is_join_user_experience.
 */
package com.qihoo.explorer;

import android.widget.CompoundButton;

final class ExperiencePlanCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity.ExperiencePlanActivity activity;

    ExperiencePlanCheckListener(SettingActivity.ExperiencePlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        activity.joinCheckBox.setButtonDrawable(flag ? R.drawable.selected : R.drawable.unselected);
        activity.preferences.put("is_join_user_experience", Boolean.valueOf(flag));
    }
}
