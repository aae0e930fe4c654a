/*
 * Four named operation kinds; the enum has no fields or methods.
 */
package com.qihoo.explorer.constants;

public enum OperationType {
	APK, CLEAN, REMOTE, DRAGONFLY,
}
