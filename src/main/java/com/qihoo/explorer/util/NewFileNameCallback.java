/*
 * Input callback that creates a file in the directory fragment's current path, shows a toast with
 * the result and re-registers the media receiver.
 */
package com.qihoo.explorer.util;

import android.content.Context;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.view.InputCallback;

final class NewFileNameCallback implements InputCallback {

	private final Context context;

	NewFileNameCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onInput(String input) {
		// The path is read when the input arrives, and the name is appended with no separator
		// added.
		int message = FileUtils.createFile(FileUtils.fromPhoneDisplayPath(BrowseDirFragment.currentPath + input)) ?
				R.string.create_suc : R.string.create_fail;

		AndroidUtils.showToast(context,message);
		((MainActivity) context).dirFragment.registerMediaReceiver();
	}
	
}
