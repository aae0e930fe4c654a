/*
 * Input callback for the new-folder dialog: in the Dir tab it creates the directory under the
 * current path, shows a toast with the result and re-registers the media receiver; in other tabs
 * it hands the name to the cloud fragment.
 */
package com.qihoo.explorer.util;

import android.content.Context;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.view.InputCallback;

final class NewFolderNameCallback implements InputCallback {

	private final Context context;

	NewFolderNameCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onInput(String input) {
		// The tab is checked when the name arrives, not when the dialog opened.
		if (MainActivity.currentTab == NavigationMode.Dir) {

			int message = FileUtils.createDirectory(FileUtils.fromPhoneDisplayPath(BrowseDirFragment.currentPath + input)) ?
						R.string.create_suc : R.string.create_fail;
				AndroidUtils.showToast(context,message);

			((MainActivity) context).dirFragment.registerMediaReceiver();

		} else {
			((MainActivity) context).cloudFragment.createCloudFolder(input);
		}
	}
	
}
