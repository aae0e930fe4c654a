package com.qihoo.explorer;

/**
 * Told when the user goes on with an open-with choice (on mobile data after confirming).
 */
interface OpenWayCallback {
	void onConfirm();
}
