/*
 * Holds one public string constant that names a permission, and nothing else.
 */
package com.qihoo.explorer;

public final class ClearSdkPermission {
	public static final String clearSdkPermission = "com.qihoo.antivirus.update.permission.clear_sdk";
}
