/*
 * Dialog button listener that closes its dialog and then starts the download through
 * FeichuanLauncher.downloadFeichuan, using the context given at construction.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	
	private final Context context;
	
	DownloadConfirmListener(Context ctx) {
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		FeichuanLauncher.downloadFeichuan(context);
	}
}
