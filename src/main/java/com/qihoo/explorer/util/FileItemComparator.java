/*
 * Base comparator for FileItem lists. A directory sorts before a regular file, and pairs of the
 * same kind go to the subclass's compareByField. DESCENDING then negates the result, which also
 * puts directories after files. compare and the private compareItems hold the same logic, and
 * compare is the one a sort calls.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileItem;

import java.util.Comparator;

public abstract class FileItemComparator implements Comparator {

	protected SortDirection order;

	public FileItemComparator(SortDirection order) {
		this.order = order;
	}

	private int compareItems(FileItem lhs, FileItem rhs) {
		int retVal = 0;
		// A path that is neither directory nor file, such as a missing one, fails both tests and
		// goes to compareByField.
		if (lhs.getFile().isDirectory() && rhs.getFile().isFile()) {
			retVal = -1;
		} else if (rhs.getFile().isDirectory() && lhs.getFile().isFile()) {
			retVal = 1;
		} else {
			retVal = compareByField(lhs, rhs);
		}
		switch (order) {
		case ASCENDING:
			break;
		case DESCENDING:
			retVal = -retVal;
			break;
		}
		return retVal;
	}

	protected abstract int compareByField(FileItem lhs, FileItem rhs);

	/**
	 * Both arguments are cast to FileItem, so any other element type throws ClassCastException.
	 */
	public int compare(Object lhs, Object rhs) {
		int retVal = 0;
		if (((FileItem) lhs).getFile().isDirectory() && ((FileItem) rhs).getFile().isFile()) {
			retVal = -1;
		} else if (((FileItem) rhs).getFile().isDirectory() && ((FileItem) lhs).getFile().isFile()) {
			retVal = 1;
		} else {
			retVal = compareByField((FileItem) lhs, (FileItem) rhs);
		}
		switch (order) {
		case ASCENDING:
			break;
		case DESCENDING:
			retVal = -retVal;
			break;
		}
		return retVal;
	}

}
