/*
 * Callback that receives a set of content values together with an integer progress type.
 */
package com.qihoo.explorer.callback;

import android.content.ContentValues;

public interface ContentCallback {
	void onContent(ContentValues values, int progressType);
}
