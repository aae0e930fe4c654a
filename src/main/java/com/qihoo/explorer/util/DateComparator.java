/*
 * Orders file items by last-modified time. The directory-first grouping and the sort direction
 * come from FileItemComparator.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileItem;

import java.util.Date;

final class DateComparator extends FileItemComparator {

	public DateComparator(SortDirection order) {
		super(order);
	}

	@Override
	protected int compareByField(FileItem lhs, FileItem rhs) {
		// Compares the millisecond timestamps. A missing file reports 0 from lastModified, so it
		// sorts as the oldest.
		return new Date(lhs.getFile().lastModified()).compareTo(new Date(rhs.getFile()
				.lastModified()));
	}

}
