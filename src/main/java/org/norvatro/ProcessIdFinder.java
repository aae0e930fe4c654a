package org.norvatro;

import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.norvatro.base.Command;
import org.norvatro.util.DebugLog;

/**
 * Finds the PIDs of processes whose ps line ends with a given name
 *
 */
final class ProcessIdFinder extends Command {
	final Shell shell;
	private ArrayList<String> pids;

	private String pidPatternText;
	private Pattern pidPattern;
	private String processName;

	/**
	 * A {@link Command} for finding PIDs of processes with names containing the
	 * substring
	 *
	 * @param processName a sequence of characters to be matched
	 */
	public ProcessIdFinder(Shell shell, String processName) {
		super("ps");
		this.shell = shell;
		this.processName = processName;

		// onLine fills this list. It stays empty when no ps line matches.
		pids = new ArrayList<String>();

		// Group 1 is the second whitespace-separated column, which must be all digits, and the
		// line must end with processName. Pattern.quote makes dots and other regex characters in
		// the name match literally. For "root  1234  1 ... /system/bin/foo" and the name "foo" the
		// PID is "1234". A line ending in "barfoo" also matches "foo".
		pidPatternText = "^\\S+\\s+([0-9]+).*" + Pattern.quote(processName) + "$";
		pidPattern = Pattern.compile(pidPatternText);
	}

	/**
	 * Get PIDs matching the substring
	 *
	 * @return ArrayList<String> matching PIDs
	 */
	public final ArrayList<String> getPids() {
		// Returns the internal list itself, so changes made by the caller also show up here and in
		// joinPids.
		return pids;
	}

	/**
	 * Join all collected PIDs into a string
	 *
	 * @return String containing PIDS separated by spaces
	 */
	public final String joinPids() {
		// Each PID is followed by one space, so two PIDs give "12 34 " with a trailing space, and
		// an empty list gives "".
		StringBuilder pidBuilder = new StringBuilder();
		for (String pid : pids) {
			pidBuilder.append(pid);
			pidBuilder.append(" ");
		}
		return pidBuilder.toString();
	}

	@Override
	public final void onLine(String line) {
		// A cheap substring test comes first, so the regex runs only on lines that mention the
		// name somewhere.
		if (line.contains(processName)) {
			Matcher m = pidPattern.matcher(line);
			try {
				if (m.find()) {
					String pid = m.group(1);
					pids.add(pid);
					DebugLog.debug("RootCommands", "Found pid: " + pid);
				} else {
					// This is reached when the name appears but not at the end of the line, or
					// when the second column is not all digits.
					DebugLog.debug("RootCommands", "Matching in ps command failed!");
				}
			} catch (Exception e) {
				Log.e("RootCommands", "Error with regex!", e);
			}
		}
	}

	/**
	 * Nothing is left to do at the end, because onLine records each PID as its line arrives.
	 */
	@Override
	public final void onDone() {
	}
}
