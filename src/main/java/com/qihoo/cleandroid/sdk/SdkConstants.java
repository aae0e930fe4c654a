/*
 * SDK-wide constants: a version string, a debug switch and a permission name.
 */
package com.qihoo.cleandroid.sdk;

public final class SdkConstants {

	public static final String VERSION = "3.1.4" + ".1002";
	public static final boolean DEBUG = false;
	public static final String CLEAR_PERMISSION = "com.qihoo.antivirus.update.permission.clear_sdk";
	
}
