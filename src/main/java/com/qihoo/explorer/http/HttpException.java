/*
 * Checked exception for HTTP failures that carries an integer code, either an HTTP status or one
 * of the HttpTask error constants.
 */
package com.qihoo.explorer.http;

public final class HttpException extends Exception {

	private static final long serialVersionUID = 7698630310529292336L;

	private int errorCode;

	public HttpException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	private int getErrorCode() {
		return errorCode;
	}

}
