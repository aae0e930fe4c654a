/*
 * Toggles the soft keyboard when a Timer fires it, so the toggle can be delayed; toggleSoftInput
 * flips the current state rather than forcing the keyboard open.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {
	
	private final Context context;
	
	ShowKeyboardTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
