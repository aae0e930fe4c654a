/*
 * Callback that receives a single path string.
 */
package com.qihoo.explorer.callback;

public interface PathCallback {
	void onPath(String path);
}
