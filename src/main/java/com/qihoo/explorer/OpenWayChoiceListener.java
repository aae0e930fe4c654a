package com.qihoo.explorer;

import android.view.View;

/**
 * Selects the tapped row of the chooser; "set default" is offered only for an installed app that
 * is not the default yet.
 */
final class OpenWayChoiceListener implements View.OnClickListener {
	final FileOpenWayActivity activity;

	OpenWayChoiceListener(FileOpenWayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int position = ((Integer) v.getTag()).intValue();
		activity.adapter.setSelectedIndex(position);
		boolean usable = FileOpenWayActivity.isUsableOpenWay((OpenWayItem) activity.adapter.getItem(position));
		if (!usable) {
			activity.setDefaultCheckBox.setChecked(false);
		}
		activity.setDefaultCheckBox.setEnabled(usable);
		activity.setDefaultText.setEnabled(usable);
	}
}
