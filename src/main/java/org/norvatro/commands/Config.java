package org.norvatro.commands;

/**
 * Library switches.
 */
public final class Config {

	/**
	 * When set, DebugLog writes its verbose, debug and info output.
	 */
	public static boolean debug = false;

	private Config() {
	}
}
