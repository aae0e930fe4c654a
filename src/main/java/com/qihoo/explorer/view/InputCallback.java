/*
 * Receives the text a dialog accepted, such as CreateFileDialog's trimmed name.
 */
package com.qihoo.explorer.view;

public interface InputCallback {

	void onInput(String input);
}
