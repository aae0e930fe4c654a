/*
 * Collects scan results for the manager: each item found while the scan is not cancelled is handed
 * to the manager and added to running size totals, and completion is passed on to the manager.
 * Shared state is touched under the manager's lock.
 */
package com.qihoo.cleandroid.sdk;

import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashScan;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

final class TrashScanCallback implements ICallbackTrashScan {
	final TrashManager manager;
	long selectedSize;

	long totalSize;

	TrashScanCallback(TrashManager manager) {
		this.manager = manager;
		selectedSize = 0;
		totalSize = 0;
	}

	@Override
	public final void onFinished(int arg1) {

		synchronized (manager.lock) {
			if (!manager.isScanCancelled()) {
				manager.onScanFinished();
			}
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public final void onFoundItem(TrashInfo trashInfo) {
		synchronized (manager.lock) {
			if (!manager.isScanCancelled()) {

				manager.addTrashInfo(trashInfo);
				switch (trashInfo.type) {
				case 34:
				case 35:
					// overlapping entries are not counted in the sizes
					String parentPath = trashInfo.bundle.getString("overlapPath");
					if (parentPath != null) {
						return;
					}
				}
				// An item marked selected of 10 bytes plus an unselected one of 5 gives
				// selectedSize 10 and totalSize 15.
				if (trashInfo.isSelected) {
					selectedSize += trashInfo.size;
				}
				totalSize += trashInfo.size;
				if (manager.listener != null) {
					// the listener is not notified here
				}
			}
		}
	}

	@Override
	public final void onProgress(int progress, int max, String currentScanPath) {

		synchronized (manager.lock) {
			if (!manager.isScanCancelled()) {
				if (manager.listener != null) {
					// the listener is not notified here
				}
			}

		}

	}

	@Override
	public final void onStart() {

		// Totals restart at zero for each new scan.
		selectedSize = 0;
		totalSize = 0;
	}

}
