/*
 * Orders AppInfo objects by label with a Collator for Locale.CHINA, so labels sort by that
 * locale's collation rules rather than by raw character codes.
 */
package com.qihoo.explorer.appfile;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class LabelComparator implements Comparator {
	final AppFileList owner;

	LabelComparator(AppFileList listobj) {
		this.owner = listobj;
	}

	private static int compareLabels(AppInfo app1, AppInfo app2) {
		String label1 = app1.label;
		String label2 = app2.label;
		Collator collator = Collator.getInstance(Locale.CHINA);
		return collator.compare(label1, label2);
	}

	@Override
	public final int compare(Object o1, Object o2) {
		AppInfo app1 = (AppInfo) o1;
		AppInfo app2 = (AppInfo) o2;
		Collator collator = Collator.getInstance(Locale.CHINA);
		return collator.compare(app1.label, app2.label);
	}
}
