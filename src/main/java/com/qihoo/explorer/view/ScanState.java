/*
 * Progress of a directory scan, set by ScanRunnable around its scanning.
 */
package com.qihoo.explorer.view;

public enum ScanState {

	NoScan,
	
	Scanning,

	Scanned
}
