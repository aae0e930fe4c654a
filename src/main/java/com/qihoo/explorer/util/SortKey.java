/*
 * Sort keys name, size and date, the same three fields the FileItem comparators here cover.
 */
package com.qihoo.explorer.util;

public enum SortKey {

	NAME,
	SIZE,
	DATE
}
