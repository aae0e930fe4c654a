/*
 * Captcha result whose image is transient and not serialized, while sc is kept.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import android.graphics.Bitmap;

public class CaptchaInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public transient Bitmap captcha = null;
	public String sc = null;
}
