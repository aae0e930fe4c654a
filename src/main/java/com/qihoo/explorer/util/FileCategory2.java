/*
 * Enumerates the ten categories a file can be assigned.
 */
package com.qihoo.explorer.util;

public enum FileCategory2 {
	IMAGE,
	AUDIO,
	VIDEO,
	DOCUMENT,
	ARCHIVE,
	APK,
	OTHER,
	DOWNLOAD,
	APPFILE,
	APPFILE_SUB
}
