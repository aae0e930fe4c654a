package com.qihoo.explorer.service;

/**
 * Told when the floating clipboard entry of ClipboardService is tapped.
 */
public interface ClipboardCallback {
	void onClipboardClick();
}
