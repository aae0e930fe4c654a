/*
 * Keeps the user-experience checkbox and its stored setting in step: each change swaps the
 * checkbox drawable to selected or unselected and saves the boolean under is_join_user_experience.
 */
package com.qihoo.explorer;

import android.widget.CompoundButton;

final class ExperienceCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity$ExperiencePlanActivity activity;

	ExperienceCheckListener(SettingActivity$ExperiencePlanActivity activity) {
		this.activity = activity;
	}

	@Override public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		activity.attendCheckBox.setButtonDrawable(isChecked ? R.drawable.selected : R.drawable.unselected);
		activity.prefs.putBoolean("is_join_user_experience", Boolean.valueOf(isChecked));
	}
}
