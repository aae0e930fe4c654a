package org.norvatro.util;

import android.util.Log;

import org.norvatro.commands.Config;

/**
 * Debug Log - uses Log.* from android.util; verbose, debug and info output
 * is only written when Config.debug is set
 *
 */
public final class DebugLog {
	/**
	 * Only debug(String, String) is public. The other levels can only be reached from inside this
	 * class.
	 */
	@SuppressWarnings("unused")
	private static void verbose(String tag, String msg) {
		if (Config.debug) {
			Log.v(tag, msg);
		}
	}

	@SuppressWarnings("unused")
	private static void verbose(String tag, String msg, Throwable tr) {
		if (Config.debug) {
			Log.v(tag, msg, tr);
		}
	}

	@SuppressWarnings("unused")
	public static void debug(String tag, String msg) {
		// Config.debug is read on every call, so changing it takes effect at once. The caller
		// still builds the message string even when nothing gets logged.
		if (Config.debug) {
			Log.d(tag, msg);
		}
	}

	@SuppressWarnings("unused")
	private static void debug(String tag, String msg, Throwable tr) {
		if (Config.debug) {
			Log.d(tag, msg, tr);
		}
	}

	@SuppressWarnings("unused")
	private static void info(String tag, String msg) {
		if (Config.debug) {
			Log.i(tag, msg);
		}
	}

	@SuppressWarnings("unused")
	private static void info(String tag, String msg, Throwable tr) {
		if (Config.debug) {
			Log.i(tag, msg, tr);
		}
	}

	/**
	 * Warnings and errors skip the Config.debug check, so they are logged whether or not debugging
	 * is on.
	 */
	@SuppressWarnings("unused")
	private static void warn(String tag, String msg) {
		// no Config.debug guard, always log warnings
		Log.w(tag, msg);
	}

	@SuppressWarnings("unused")
	private static void warn(String tag, String msg, Throwable tr) {
		// no Config.debug guard, always log warnings
		Log.w(tag, msg, tr);
	}

	@SuppressWarnings("unused")
	private static void warn(String tag, Throwable tr) {
		// no Config.debug guard, always log warnings
		Log.w(tag, tr);
	}

	@SuppressWarnings("unused")
	private static void error(String tag, String msg) {
		// no Config.debug guard, always log errors
		Log.e(tag, msg);
	}

	@SuppressWarnings("unused")
	private static void error(String tag, String msg, Throwable tr) {
		// no Config.debug guard, always log errors
		Log.e(tag, msg, tr);
	}
}
