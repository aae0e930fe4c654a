/*
 * Sorts string lists and file-item lists in place. Each method copies the list into an array,
 * sorts the array with a comparator built from the direction, then clears the list and refills it
 * in sorted order. Exceptions are caught, so callers never see an error.
 */
package com.qihoo.explorer.util;

import android.util.Log;

import com.qihoo.explorer.model.FileItem;

import java.util.Arrays;
import java.util.List;

public final class FileSorter {

	private static void sortStringsAscending(List<String> names) {
		// The direction is fixed to ascending, and any failure is dropped without a log.
		SortDirection order = SortDirection.ASCENDING;
		try {
			String[] data = names.toArray(new String[names.size()]);
			Arrays.sort(data, new StringComparator(order));
			names.clear();
			for (String item : data) {
				names.add(item);
			}
		} catch (Exception e) {
		}
	}

	public static void	sortStrings(List< String>	names,	SortDirection	order){
		try {
			String[] data = names.toArray(new String[names.size()]);
			// The sort runs before clear, so if the comparator throws, the list keeps its original
			// order.
			Arrays.sort(data, new StringComparator(order));
			names.clear();
			for (String item : data) {
				names.add(item);
			}
		} catch (Exception e) {
			Log.e("FileSorter", "sortStrings failed", e);
		}
	}

	public static void sortFileItems(List<FileItem> items, SortKey key, SortDirection order) {
		try {
			FileItem[] data = items.toArray(new FileItem[items.size()]);
			// A null key throws here, and the catch logs it and leaves the list unchanged. Any key
			// other than SIZE or DATE sorts by name.
			switch (key) {
			case NAME:
				Arrays.sort(data, new NameComparator(order));
				break;
			case SIZE:
				Arrays.sort(data, new SizeComparator(order));
				break;
			case DATE:
				Arrays.sort(data, new DateComparator(order));
				break;
			default:
				Arrays.sort(data, new NameComparator(order));
			}
			items.clear();
			for (FileItem item : data) {
				items.add(item);
			}
		} catch (Exception e) {
			Log.e("FileSorter", "sortFileItems failed", e);
		}
	}

}
