package com.qihoo.explorer;

/**
 * Opens the chosen app (for a recommended app, its download page) once the user goes on.
 */
final class AppChoiceCallback implements OpenWayCallback {
	final FileOpenWayActivity activity;
	final OpenWayItem way;

	AppChoiceCallback(FileOpenWayActivity activity, OpenWayItem way) {
		this.activity = activity;
		this.way = way;
	}

	@Override
	public void onConfirm() {
		activity.openWith(way);
	}
}
