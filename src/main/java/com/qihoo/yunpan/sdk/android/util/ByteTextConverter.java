package com.qihoo.yunpan.sdk.android.util;

import android.util.Base64;

/**
 * Turns bytes (DES output, serialized objects) into text and back: Base64, one line, no wrapping.
 */
public final class ByteTextConverter {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
