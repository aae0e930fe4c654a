/*
 * Receives the dialog's type when a progress dialog goes to the background or is cancelled.
 */
package com.qihoo.explorer.view;

public interface ProgressListener {

	void onBackground(int type);

	void onCancel(int type);
}
