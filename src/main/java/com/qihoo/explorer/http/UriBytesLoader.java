/*
 * Loads the bytes at a URL through a single HttpGetTask that every load call reuses. An unparsable
 * URL is caught in the constructor, which leaves the task's URI null.
 */
package com.qihoo.explorer.http;

import java.net.URI;
import java.util.Map;

public final class UriBytesLoader extends BytesLoader {

	private HttpGetTask fetcher = new HttpGetTask((byte) 0);

	public UriBytesLoader(String url) {
		super();
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (Exception e) {
		}
		fetcher.setUri(uri);
	}

	private void setUrl(String url) {
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (Exception e) {
		}
		fetcher.setUri(uri);
	}

	private Map<String, String> getResponseHeaders() {
		return fetcher.getResponseHeaders();
	}

	/**
	 * Returns the same task each time, so the response headers and cookies gathered by earlier
	 * loads stay on it.
	 */
	@Override
	public final HttpTask createTask() {
		return fetcher;
	}

}
