/*
 * An IOException subtype with only two constructors: a public one with no message and a private
 * one taking one.
 */
package org.norvatro.util;

import java.io.IOException;

public final class CommandException extends IOException {

	private static final long serialVersionUID = 8337358201589488409L;

	public CommandException() {}

	/**
	 * Private, so only code inside this class can attach a message.
	 */
	private CommandException(String s) {super(s);}
}
