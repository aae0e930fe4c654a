package com.qihoo.cleandroid.sdk.plugins;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.plugins.IUpdate;

/**
 * The host's update of the plug-in's data; one per application (QihooApplication.clearSdkUpdater).
 */
public class ClearSDKUpdateImpl implements IUpdate {

	private final Context context;

	public ClearSDKUpdateImpl(Context context) {
		this.context = context;
	}
}
