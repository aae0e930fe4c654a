/*
 * Callback with no arguments, invoked when some action occurs.
 */
package com.qihoo.explorer.callback;

public interface ActionCallback {
	void onAction();
}
