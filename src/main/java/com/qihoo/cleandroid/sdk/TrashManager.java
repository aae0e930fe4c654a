package com.qihoo.cleandroid.sdk;

import android.content.Context;

import com.qihoo.cleandroid.sdk.internal.CleanSdk;
import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashClear;
import com.qihoo360.mobilesafe.opti.i.trashclear.ICallbackTrashScan;
import com.qihoo360.mobilesafe.opti.i.trashclear.ITrashClear;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the plug-in's trash scan and clear and keeps what the scan found. The callbacks read and
 * change the state under lock; after a cancel they drop whatever the plug-in still reports.
 */
public class TrashManager {

	final Object lock = new Object();
	CleanListener listener;

	private final ITrashClear trashClear;
	private final ICallbackTrashScan scanCallback = new TrashScanCallback(this);
	private final ICallbackTrashClear clearCallback = new TrashClearCallback(this);

	private final List<TrashInfo> trashInfos = new ArrayList<TrashInfo>();
	private List<TrashInfo> clearing = new ArrayList<TrashInfo>();
	private boolean scanCancelled;
	private boolean clearCancelled;
	private boolean scanFinished;
	private boolean clearFinished;

	public TrashManager(Context context) {
		trashClear = CleanSdk.getModule(context).getTrashClearImpl(context);
	}

	public void setListener(CleanListener listener) {
		this.listener = listener;
	}

	/**
	 * A new scan drops the items of the last one.
	 */
	public void scan() {
		synchronized (lock) {
			trashInfos.clear();
			scanCancelled = false;
			scanFinished = false;
		}
		trashClear.scan(scanCallback);
	}

	public void cancelScan() {
		synchronized (lock) {
			scanCancelled = true;
		}
		trashClear.cancelScan();
	}

	/**
	 * Clears the selected items that are not in a white list; they leave the list once the clear
	 * has finished.
	 */
	public void clear() {
		List<TrashInfo> selected = new ArrayList<TrashInfo>();
		synchronized (lock) {
			for (TrashInfo trashInfo : trashInfos) {
				if (trashInfo.isSelected && !trashInfo.isInWhiteList) {
					selected.add(trashInfo);
				}
			}
			clearing = selected;
			clearCancelled = false;
			clearFinished = false;
		}
		trashClear.clear(selected, clearCallback);
	}

	public void cancelClear() {
		synchronized (lock) {
			clearCancelled = true;
		}
		trashClear.cancelClear();
	}

	public void destroy() {
		trashClear.destroy();
	}

	public List<TrashInfo> getTrashInfos() {
		synchronized (lock) {
			return new ArrayList<TrashInfo>(trashInfos);
		}
	}

	public boolean isScanFinished() {
		synchronized (lock) {
			return scanFinished;
		}
	}

	public boolean isClearFinished() {
		synchronized (lock) {
			return clearFinished;
		}
	}

	/*
	 * Called by the callbacks while they hold lock.
	 */

	boolean isScanCancelled() {
		return scanCancelled;
	}

	boolean isClearCancelled() {
		return clearCancelled;
	}

	void addTrashInfo(TrashInfo trashInfo) {
		trashInfos.add(trashInfo);
	}

	void onScanFinished() {
		scanFinished = true;
	}

	void onClearFinished() {
		trashInfos.removeAll(clearing);
		clearing = new ArrayList<TrashInfo>();
		clearFinished = true;
	}
}
