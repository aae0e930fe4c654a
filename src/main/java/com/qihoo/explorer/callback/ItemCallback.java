/*
 * Callback that reports either a source and destination path pair or a single target path, each
 * with a progress type.
 */
package com.qihoo.explorer.callback;

public interface ItemCallback {
	void onItemPair(String src, String dest, int progressType);
	void onItem(String target, int progressType);
}
