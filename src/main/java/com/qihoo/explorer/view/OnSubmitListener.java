package com.qihoo.explorer.view;

public interface OnSubmitListener {

	/**
	 * Called when an account is submitted with the Enter key or picked from the suggestions.
	 */
	void onSubmit();
}
