package com.qihoo.cleandroid.sdk;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The trash clear screen's view of the SDK: runs a scan or a clear on the caller's thread, tells
 * the callbacks, and sums and groups what was found.
 */
public class TrashClearHelper {

	private final Context context;
	private TrashManager manager;
	private TrashTaskCallback scanCallback;
	private TrashTaskCallback clearCallback;
	private volatile boolean scanning;

	public TrashClearHelper(Context context) {
		this.context = context;
	}

	/**
	 * Loads the plug-in's trash clear; throws a RuntimeException when the plug-in can not be had.
	 */
	public void load() {
		manager = new TrashManager(context);
	}

	public void setCallbacks(TrashTaskCallback scanCallback, TrashTaskCallback clearCallback) {
		this.scanCallback = scanCallback;
		this.clearCallback = clearCallback;
	}

	/**
	 * True once a scan has run to its end and none is running.
	 */
	public boolean isScanFinished() {
		return !scanning && manager.isScanFinished();
	}

	/**
	 * True when no scan is running and none has finished: nothing started yet, or it was stopped.
	 */
	public boolean isScanIdle() {
		return !scanning && !manager.isScanFinished();
	}

	/**
	 * Stops the running scan; the scan thread returns once the plug-in has stopped.
	 */
	public void cancelScan() {
		manager.cancelScan();
	}

	/**
	 * Scans and returns when the scan has ended.
	 */
	public void scan() {
		scanning = true;
		if (scanCallback != null) {
			scanCallback.onStart();
		}
		try {
			manager.scan();
		} finally {
			scanning = false;
			if (scanCallback != null) {
				scanCallback.onFinished();
			}
		}
	}

	/**
	 * Clears the selected items and returns when the clear has ended.
	 */
	public void clear() {
		if (clearCallback != null) {
			clearCallback.onStart();
		}
		try {
			manager.clear();
		} finally {
			if (clearCallback != null) {
				clearCallback.onFinished();
			}
		}
	}

	/**
	 * Total and selected size. An APK or item that lies inside another found item (bundle
	 * "overlapPath") is not counted again, as in the scan callback.
	 */
	public TrashSummary getSummary() {
		TrashSummary summary = new TrashSummary();
		for (TrashInfo trashInfo : manager.getTrashInfos()) {
			if (isOverlapped(trashInfo)) {
				continue;
			}
			summary.totalSize += trashInfo.size;
			if (trashInfo.isSelected) {
				summary.selectedSize += trashInfo.size;
			}
		}
		return summary;
	}

	/**
	 * The items grouped by category, in the order their first item was found. A category is
	 * selected when all its items are.
	 */
	public List<TrashClearCategory> getCategories() {
		Map<Integer, TrashClearCategory> categories = new LinkedHashMap<Integer, TrashClearCategory>();
		for (TrashInfo trashInfo : manager.getTrashInfos()) {
			int id = categoryOf(trashInfo.type);
			TrashClearCategory category = categories.get(id);
			if (category == null) {
				category = new TrashClearCategory(id);
				category.isSelected = true;
				categories.put(id, category);
			}
			category.trashInfoList.add(trashInfo);
			if (!trashInfo.isSelected) {
				category.isSelected = false;
			}
			if (!isOverlapped(trashInfo)) {
				category.size += trashInfo.size;
				if (trashInfo.isSelected) {
					category.selectedSize += trashInfo.size;
				}
			}
		}
		return new ArrayList<TrashClearCategory>(categories.values());
	}

	/**
	 * An item's selection was changed: the items under it (bundle "subList") follow it.
	 */
	public void applySelection(TrashInfo trashInfo) {
		ArrayList<TrashInfo> subList = trashInfo.bundle == null ? null : trashInfo.bundle.<TrashInfo>getParcelableArrayList("subList");
		if (subList != null) {
			for (TrashInfo sub : subList) {
				sub.isSelected = trashInfo.isSelected;
			}
		}
	}

	/**
	 * A category's selection was changed: all its items follow it.
	 */
	public void applySelection(TrashClearCategory category) {
		for (TrashInfo trashInfo : category.trashInfoList) {
			trashInfo.isSelected = category.isSelected;
			applySelection(trashInfo);
		}
	}

	/**
	 * Three-digit types belong to the category of their first two digits (321 app cache, 322
	 * system cache and 323 ad plug-in to 32); the others are their own category.
	 */
	private static int categoryOf(int type) {
		return type >= 100 ? type / 10 : type;
	}

	private static boolean isOverlapped(TrashInfo trashInfo) {
		if (trashInfo.type != 34 && trashInfo.type != 35) {
			return false;
		}
		Bundle bundle = trashInfo.bundle;
		return bundle != null && bundle.getString("overlapPath") != null;
	}
}
