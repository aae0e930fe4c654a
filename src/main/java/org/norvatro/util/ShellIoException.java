/*
 * An IOException subtype whose two constructors are both public, one taking a message and one
 * without.
 */
package org.norvatro.util;

import java.io.IOException;

public final class ShellIoException extends IOException {

	/**
	 * Fixed serialVersionUID, as the class is Serializable through Throwable.
	 */
	private static final long serialVersionUID = 9088998884166225540L;

	public ShellIoException(String message) {super(message);}

	public ShellIoException() {}
}
