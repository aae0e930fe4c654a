/*
 * Collects every output line of an ExecCommand into one string; the constructor and both getters
 * are private, so only this class can use them.
 */
package org.norvatro.base;

import android.content.Context;

public final class ExecOutputCommand extends ExecCommand {

	private ExecOutputCommand(Context context, String path, String args) {super(context, path, args);}

	/**
	 * Each line is appended with a trailing '\n'; lines "a" and "b" yield "a\nb\n".
	 */
	private StringBuilder output = new StringBuilder();

	@Override
	public void onLine(String line) {output.append(line).append('\n');}

	@Override
	public void onDone() {}

	private String getOutput() {return output.toString();}

	/**
	 * exitCode isn't declared here, so it is the field inherited through ExecCommand.
	 */
	private int getExitCode() {return exitCode;}
}
