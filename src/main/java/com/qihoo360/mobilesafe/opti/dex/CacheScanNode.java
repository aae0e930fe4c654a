/*
 * Holds a path, a label and a count, tied to the ScanRuleManager given at construction.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class CacheScanNode {

	public String path;
	public int count;
	public String label;

	final ScanRuleManager parent;

	public CacheScanNode(ScanRuleManager parent) {
		this.parent = parent;
		count = 0;
	}
}
