/*
 * Runs the given command through Command and gathers its output lines, with public getters for the
 * text and the inherited exit code.
 */
package org.norvatro.base;

public final class OutputCollector extends Command {

	public OutputCollector(String... command) {super(command);}

	/**
	 * Starts empty, so getOutput returns "" if no line arrives; otherwise each line ends with
	 * '\n'.
	 */
	private StringBuilder output = new StringBuilder();

	@Override
	public void onLine(String line) {output.append(line).append('\n');}

	@Override
	public void onDone() {}

	public String getOutput() {return output.toString();}

	public int getExitCode() {return exitCode;}
}
