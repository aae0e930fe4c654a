/*
 * Orders file items by file name using a Locale.CHINA collator.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileItem;

import java.text.Collator;
import java.util.Locale;

final class NameComparator extends FileItemComparator {

	public NameComparator(SortDirection order) {
		super(order);
	}

	@Override
	protected int compareByField(FileItem lhs, FileItem rhs) {
		int retVal = 0;

		try {
			// Any exception during the comparison leaves retVal at 0, so the two names count as
			// equal.
			retVal = Collator.getInstance(Locale.CHINA).compare(lhs.getFile().getName(),
					rhs.getFile().getName());
		} catch (Exception e) {
		}
		return retVal;
	}

}
