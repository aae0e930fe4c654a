/*
 * Two cleaning modes, each mapped to one pager page in FileCleanActivity.
 */
package com.qihoo.explorer.clean;

public enum CleanType {
	CLEAN_BIG_FILE, CLEAN_GARBAGE
}
