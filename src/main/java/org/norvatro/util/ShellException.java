package org.norvatro.util;

/**
 * A generic signal that something has gone wrong
 *
 */
public final class ShellException extends Exception {

	/**
	 * This is a checked exception but not an IOException, so callers must catch or declare it
	 * separately.
	 */
	private static final long serialVersionUID = 7826528799780001655L;

	public ShellException() {}

	private ShellException(String msg) {super(msg);}
}
