/*
 * Input filter that rejects any inserted text containing a character that needs more than one
 * UTF-8 byte.
 */
package com.qihoo.explorer.view;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public final class PasswordInputFilter implements InputFilter {

	final QPasswordEditText editText;
	public PasswordInputFilter(QPasswordEditText editText) {
		this.editText = editText;
	}

	private static boolean containsMultiByte(String input) {
		boolean containsMultiByte = false;
		try {
			// ASCII maps to one byte per char, so "abc" gives 3 bytes for 3 chars; "é" gives 2
			// bytes for 1 char and counts as multi-byte.
			if (input.getBytes("UTF-8").length != input.length()) {
				containsMultiByte = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return containsMultiByte;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (containsMultiByte(source.toString())) {//不支持多字节字符
        	// The whole insertion is dropped, including any ASCII parts, and the cursor returns to
        	// the insertion point.
        	editText.input.setSelection(dstart);
        	return "";
        }
        return source;
	}

}
