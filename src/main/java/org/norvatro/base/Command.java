package org.norvatro.base;

/**
 * A command line run by a Shell. The shell passes every output line to onLine, sets exitCode and
 * then calls onDone.
 */
public abstract class Command {

	private final String command;

	/**
	 * Exit status of the command, -1 until the shell has run it.
	 */
	protected int exitCode = -1;

	/**
	 * The parts are joined with single spaces into one shell command line.
	 */
	public Command(String... command) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < command.length; i++) {
			if (i > 0) {
				line.append(' ');
			}
			line.append(command[i]);
		}
		this.command = line.toString();
	}

	public final String getCommand() {
		return command;
	}

	public final void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	public abstract void onLine(String line);

	public abstract void onDone();
}
