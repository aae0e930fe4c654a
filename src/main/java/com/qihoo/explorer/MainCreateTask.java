/*
 * Sets up the main activity's transferManager, settingsStore and updateChecker fields with new
 * helpers. It then signals an SD card change and initialises storage info. Finally it starts
 * MainScanTask on a new thread, so the category scan runs off the current thread.
 */
package com.qihoo.explorer;

import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.operation.FileDeleteHelper;
import com.qihoo.explorer.operation.FileRenameHelper;
import com.qihoo.explorer.util.SdCardUtils;

final class MainCreateTask implements Runnable {
	
	final MainActivity activity;

	MainCreateTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void run() {
        this.activity.transferManager = new FileCopyHelper();
        this.activity.settingsStore = new FileDeleteHelper();
        this.activity.updateChecker = new FileRenameHelper();
        SdCardUtils.notifySdChanged();
        MainActivity.initStorageInfo(this.activity);
        new Thread(new MainScanTask(this)).start();
    }
}
