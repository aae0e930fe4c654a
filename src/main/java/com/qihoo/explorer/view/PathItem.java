/*
 * A text with a count, tied to a QAccountEditText host.
 */
package com.qihoo.explorer.view;

public final class PathItem {
	final QAccountEditText host;
	public String text;
	public int count;

	public PathItem(QAccountEditText host, String text, int count) {
		this.host = host;
		this.text = text;
		this.count = count;
	}
}
