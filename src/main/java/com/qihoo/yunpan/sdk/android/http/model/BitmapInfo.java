/*
 * Result with a transient bitmap, lost on serialization, plus a preview flag.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import android.graphics.Bitmap;

public class BitmapInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public transient Bitmap bt = null;
	public boolean preview = false;
}
