/*
 * Handler bound to a QProgressLayout that adds no message handling of its own.
 */
package com.qihoo.explorer.view;

import android.os.Handler;

final class ProgressLayoutHandler extends Handler {

	final QProgressLayout layout;

	ProgressLayoutHandler(QProgressLayout layout) {
		this.layout = layout;
	}
}
