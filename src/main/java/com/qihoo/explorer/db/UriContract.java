package com.qihoo.explorer.db;

import android.net.Uri;

/**
 * Addresses of NodeListProvider: the authority its URI matcher serves and the node list table.
 */
public final class UriContract {
	public static final String AUTHORITY = "com.qihoo.explorer.db.nodelistprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/NodeList");

	private UriContract() {
	}
}
