/*
 * Shows the result of a big-file deletion. Message 1 carries the list of paths that could not be
 * deleted, the same message DeleteFilesRunnable sends: an empty list gives the completed toast and
 * a non-empty one the not-completed toast with the count. The view is then refreshed and the
 * progress dialog closed, and any other code is ignored.
 */
package com.qihoo.explorer.clean;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

final class BigFileHandler extends Handler {
	final CleanBigFileFragment fragment;
	BigFileHandler(CleanBigFileFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final List<String> failed = (ArrayList<String>) msg.obj;
			if (failed.isEmpty()) {
				AndroidUtils.showToast(fragment.activity, R.string.toast_clean_completed);
			} else {
				AndroidUtils.showToast(fragment.activity, fragment.getString(R.string.toast_clean_not_completed, failed.size()));
			}
			fragment.refreshView();
			
			if (fragment.progressDialog.isShowing()) {
				fragment.progressDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
