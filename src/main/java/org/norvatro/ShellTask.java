package org.norvatro;

public abstract class ShellTask {

	final Shell shell;
	public ShellTask(Shell shell) {this.shell = shell;}
	/**
	 * This method is package-private, so only subclasses inside org.norvatro can implement it.
	 */
	abstract void run();
	
}
