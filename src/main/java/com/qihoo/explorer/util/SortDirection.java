/*
 * Direction used by FileItemComparator and StringComparator, where DESCENDING negates the result.
 */
package com.qihoo.explorer.util;

public enum SortDirection {
	ASCENDING, DESCENDING
}
