/*
 * Wraps a parsed barcode result together with the activity that scanned it and exposes its display
 * text with carriage returns removed.
 */
package com.qihoo.explorer.transport.zxing.result;

import android.app.Activity;

public class ScanResultText {

	public final String tag = ScanResultText.class.getSimpleName();
	
	public static final int TEXT_MODE = 4;

	private final com.google.zxing.client.result.ParsedResult result;
	private final Activity activity;
	
	public ScanResultText(Activity activity, com.google.zxing.client.result.ParsedResult result) {
		this.result = result;
		this.activity = activity;
	}
	
	private com.google.zxing.client.result.ParsedResult getResult() {
		return result;
	}
	
	private Activity getActivity() {
		return activity;
	}
	
	private static boolean isSupported() {
		return false;
	}
	
	public final CharSequence getText() {
		// Deleting every "\r" turns Windows-style "a\r\nb" into "a\nb", so only line feeds remain
		// as line breaks.
		return getResult().getDisplayResult().replace("\r", "");
	}

}
