package org.norvatro;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.norvatro.base.Command;
import org.norvatro.util.DebugLog;
import org.norvatro.util.RootUtils;
import org.norvatro.util.ShellIoException;

/**
 * A running shell process (su for a root shell) that runs commands one after another. Each
 * command's output, stderr included, goes line by line to the command; an end marker carrying
 * the exit status tells where its output stops.
 */
public final class Shell implements Closeable {

	private static final String END_MARKER = "__norvatro_end__";

	private final Process process;
	private final BufferedReader stdOut;
	private final DataOutputStream stdIn;

	private Shell(String shell) throws IOException {
		DebugLog.debug("RootCommands", "Starting shell: " + shell);
		process = RootUtils.exec2(shell, null);
		stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
		stdIn = new DataOutputStream(process.getOutputStream());
	}

	public static Shell startRootShell() throws IOException {
		return new Shell(RootUtils.findSu());
	}

	public static Shell startShell() throws IOException {
		return new Shell("sh");
	}

	/**
	 * Runs the command and returns when its output is read. Throws ShellIoException when the
	 * shell ends before the command's end marker.
	 */
	public synchronized Command add(Command command) throws IOException {
		stdIn.writeBytes(command.getCommand() + " 2>&1\necho " + END_MARKER + " $?\n");
		stdIn.flush();

		String line;
		while ((line = stdOut.readLine()) != null) {
			int marker = line.indexOf(END_MARKER);
			if (marker < 0) {
				command.onLine(line);
				continue;
			}
			// Output that does not end with a newline shares the marker's line.
			if (marker > 0) {
				command.onLine(line.substring(0, marker));
			}
			String status = line.substring(marker + END_MARKER.length()).trim();
			try {
				command.setExitCode(Integer.parseInt(status));
			} catch (NumberFormatException e) {
				command.setExitCode(-1);
			}
			command.onDone();
			return command;
		}
		throw new ShellIoException("Shell ended before the command finished: " + command.getCommand());
	}

	/**
	 * Ends the shell and waits for its process.
	 */
	@Override
	public void close() throws IOException {
		try {
			stdIn.writeBytes("exit\n");
			stdIn.flush();
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			stdIn.close();
			stdOut.close();
			process.destroy();
		}
	}
}
