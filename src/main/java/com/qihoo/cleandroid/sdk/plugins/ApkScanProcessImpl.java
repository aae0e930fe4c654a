package com.qihoo.cleandroid.sdk.plugins;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.plugins.IApkScanProcess;

/**
 * The host's APK scan processing handed to the plug-in; a new one per query.
 */
public class ApkScanProcessImpl implements IApkScanProcess {

	private final Context context;

	public ApkScanProcessImpl(Context context) {
		this.context = context;
	}
}
