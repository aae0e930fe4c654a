/*
 * Placeholder type whose only method does nothing.
 */
package com.qihoo360.mobilesafe.opti.dex;

public class EmptyClearCallback {

	public void noOp() {
	}

}
