package com.qihoo.explorer.transport.zxing.result;

import android.app.Activity;

public class ScanResultText {

	public final String tag = ScanResultText.class.getSimpleName();
	
	public static final int TEXT_MODE = 4;

	private final com.a.a.a.a.a_2 result;
	private final Activity activity;
	
	public ScanResultText(Activity activity, com.a.a.a.a.a_2 result) {
		this.result = result;
		this.activity = activity;
	}
	
	private com.a.a.a.a.a_2 getResult() {
		return result;
	}
	
	private Activity getActivity() {
		return activity;
	}
	
	private static boolean isSupported() {
		return false;
	}
	
	public final CharSequence getText() {
		// Carriage returns are stripped, so "a\r\nb" becomes "a\nb".
		return getResult().a().replace("\r", "");
	}

}
