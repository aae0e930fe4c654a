/*
 * Argument-free callback that signals an event has happened.
 */
package com.qihoo.explorer.callback;

public interface EventCallback {
	void onEvent();
}
