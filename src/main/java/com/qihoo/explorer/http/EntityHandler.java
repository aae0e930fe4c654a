/*
 * Processes an HTTP response entity, and may throw IOException while reading it.
 */
package com.qihoo.explorer.http;

import java.io.IOException;

import org.apache.http.HttpEntity;

public interface EntityHandler {

	void handleEntity(HttpEntity entity) throws IOException;

}
