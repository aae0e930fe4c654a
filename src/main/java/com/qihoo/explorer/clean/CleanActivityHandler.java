/*
 * Turns scan-thread messages into UI updates for FileCleanActivity. Its codes 1 to 4 match the
 * activity's msgScanProgress, msgCacheDone, msgBigFileAdded and msgGarbageRefresh fields, and
 * unknown codes are dropped.
 */
package com.qihoo.explorer.clean;

import android.os.Handler;
import android.os.Message;

final class CleanActivityHandler extends Handler {
	final FileCleanActivity activity;
	CleanActivityHandler(FileCleanActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: { // scan progress
			activity.updateProgress();
			break;
		}

		case 2: { // scan done
			activity.updateAllFragments();
			break;
		}
		case 3: // big file added
			activity.bigFileFragment.refreshView();
			break;
		case 4: // garbage refresh
			activity.garbageFragment.updateView();
			break;
		default:
			break;
		}

	}

	
}
