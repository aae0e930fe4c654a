/*
 * Receives SelectionManager's mode changes (1 enter, 2 exit, 3 select all) and per-item selection
 * changes.
 */
package com.qihoo.explorer;

public interface SelectionCallback {
	public void onSelectionModeChange(int mode);
	
	public void onSelectionChange();
}
