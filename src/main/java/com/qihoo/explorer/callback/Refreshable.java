/*
 * Callback that asks an implementer to clear its contents.
 */
package com.qihoo.explorer.callback;

public interface Refreshable {
	void onClear();
}
