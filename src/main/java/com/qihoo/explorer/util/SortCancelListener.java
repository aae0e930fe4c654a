/*
 * Cancel listener for the sort dialog whose handler does nothing.
 */
package com.qihoo.explorer.util;

import android.content.DialogInterface;

final class SortCancelListener implements DialogInterface.OnCancelListener {


	@Override
	public final void onCancel(DialogInterface dialog) {
	}

}
