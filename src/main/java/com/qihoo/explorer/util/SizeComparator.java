/*
 * Orders file items by size in bytes, except that two directories are ordered by name.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileItem;

import java.text.Collator;
import java.util.Locale;

final class SizeComparator extends FileItemComparator {

	public SizeComparator(SortDirection order) {
		super(order);
	}

	@Override
	protected int compareByField(FileItem lhs, FileItem rhs) {
		int retVal = 0;
		// Directory pairs are ordered by a Locale.CHINA collator on their names. Other pairs
		// reduce the long byte difference to its sign, so 5000 vs 200 gives 1 and a large
		// difference is never truncated to int.
		if (lhs.getFile().isDirectory() && rhs.getFile().isDirectory()) {
			try {
				retVal = Collator.getInstance(Locale.CHINA).compare(lhs.getFile().getName(),
						rhs.getFile().getName());
			} catch (Exception e) {
			}
		} else {
			long diff = lhs.getFile().length() - rhs.getFile().length();
			retVal = diff > 0 ? 1 : (diff < 0 ? -1 : 0);
		}
		return retVal;
	}

}
