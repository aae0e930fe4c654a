package org.norvatro.util;

import android.util.Log;

import org.norvatro.commands.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public final class RootUtils {

	/**
	 * Directories are searched in this order and the first one holding a file named su wins.
	 * Reordering the list can change which binary is used.
	 */
	final static String[] SU_SEARCH_DIRS = {"/data/bin/", "/system/bin/", "/system/xbin/", "/sbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};

	/**
	 * Find su binary to execute commands with root privileges
	 *
	 * @return Location of su binary, or "su" if not found
	 */
	public static String findSu() {
		// check if we can find su in a well-known location
		for (String dir : SU_SEARCH_DIRS) {
			File f = new File(dir, "su");
			if (f.exists()) {
				DebugLog.debug("RootCommands", "su found at: " + dir);
				return f.getAbsolutePath();
			} else {
				String message = "No su in: " + dir;
				// DebugLog.verbose is private, so the same Config.debug guard is written out here.
				if (Config.debug) Log.v("RootCommands", message);
			}
		}
		// if we reach here, we didn't find su in a well-known location
		DebugLog.debug("RootCommands", "No su found in a well-known location, will just use \"su\".");
		// Callers get a bare name and rely on PATH lookup when they run it.
		return "su";
	}

	/**
	 * Execute a command with the current environment plus the given entries
	 *
	 * @param cmd Command with args to execute
	 * @param environment Strings to add to the environment. Pass null for none
	 * @return the started process
	 */
	public static Process exec2(final String cmd, final ArrayList<String> environment) throws IOException {
		final Map<String, String> systemEnvironment = System.getenv();
		int size = systemEnvironment.size();
		// The array is sized to hold exactly every inherited variable plus the extras. For
		// example, 30 inherited and 2 extra entries give 32 slots. A null list counts as zero.
		final String[] envp = new String[(environment != null ? environment.size() : 0) + size];
		int i = 0;
		// inherit the current environment as KEY=value pairs
		for (Map.Entry<String, String> entry : systemEnvironment.entrySet()) {
			envp[i++] = entry.getKey() + "=" + entry.getValue();
		}
		// then append the extra entries unchanged
		if (environment != null) {
			// Extras are not merged by key, so an extra that repeats an inherited name appears
			// twice.
			for (String extra : environment) {
				envp[i++] = extra;
			}
		}
		// A non-null envp replaces the whole environment, which is why the current one is copied
		// in first. A null directory keeps this process's working directory. The command string is
		// split on whitespace, so quoting inside cmd is not honored.
		return Runtime.getRuntime().exec(cmd, envp, null);
	}

}
