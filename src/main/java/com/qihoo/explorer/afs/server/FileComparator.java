package com.qihoo.explorer.afs.server;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator<File> {
	final FileHttpHandler fileHandler;
	
	FileComparator(FileHttpHandler handler) {
		fileHandler = handler;
	}
	
	@Override
	public final int compare(File f1, File f2) {
		// compare by dir first, to separate files and dirs
		int diff = compareDirFirst(f1, f2);
		if(diff != 0) {
			return diff;
		} else { // same kind, compare by path ignoring case
			return f1.toString().compareToIgnoreCase(f2.toString());
		}
	}
	
	private static int compareDirFirst(File f1, File f2) {
		int diff = 0;
		// directories go first, files follow
		if (f1.isDirectory() && !f2.isDirectory()) {
			diff = -1;
		} else if (!f1.isDirectory() && f2.isDirectory()) {
			diff = 1;
		}
		return diff;
	}
}
