/*
 * Holds only a private method that does nothing.
 */
package com.qihoo.explorer.debug;

public final class NoOpHelper {
	private static void doNothing() {
	}
}
