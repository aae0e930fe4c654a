/*
 * Callback that receives a set of content values along with an integer total.
 */
package com.qihoo.explorer.callback;

import android.content.ContentValues;

public interface ContentValuesCallback {
	void onValues(ContentValues values, int total);
}
