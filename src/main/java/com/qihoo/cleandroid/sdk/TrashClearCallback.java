/*
 * Receives trash-clear events and, under the manager's lock, tells the manager the clear has
 * finished unless it was cancelled; start and progress events change nothing.
 */
package com.qihoo.cleandroid.sdk;

import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashClear;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

final class TrashClearCallback implements ICallbackTrashClear {
	final TrashManager manager;

	TrashClearCallback(TrashManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onFinished(int trashClearedSize) {

		// Holding the lock keeps the cancel check and the finish call atomic.
		synchronized (manager.lock) {
			if (!manager.isClearCancelled()) {
				manager.onClearFinished();
			}
		}
	}

	@Override
	public final void onProgress(int fileCount, int clearedFileCount, TrashInfo trash) {

		synchronized (manager.lock) {
			if (!manager.isClearCancelled()) {

			}
		}
	}

	@Override
	public final void onStart() {

	}

}
