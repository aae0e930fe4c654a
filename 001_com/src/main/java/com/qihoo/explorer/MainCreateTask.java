package com.qihoo.explorer;

import com.qihoo.explorer.extra.FileCopyHelper;
import com.qihoo.explorer.extra.FileDeleteHelper;
import com.qihoo.explorer.extra.FileRenameHandler;
import com.qihoo.explorer.util.SdCardUtils;

/**
 * Creates the helpers and the storage info first, then starts the scan thread, which relies on
 * them.
 */
final class MainCreateTask implements Runnable {
	
	final MainActivity activity;

	MainCreateTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void run() {
        this.activity.transferManager = new FileCopyHelper();
        this.activity.settingsStore = new FileDeleteHelper();
        this.activity.updateChecker = new FileRenameHandler();
        SdCardUtils.notifySdChanged();
        MainActivity.initStorageInfo(this.activity);
        new Thread(new MainScanTask(this)).start();
    }
}
