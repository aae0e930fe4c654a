/*
 * Reads a whole response body into memory and stores the bytes in the owning loader's data field.
 */
package com.qihoo.explorer.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

final class EntityReader implements EntityHandler {

	final BytesLoader owner;

	EntityReader(BytesLoader owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEntity(HttpEntity entity) throws IOException {
		InputStream input = entity.getContent();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1. owner.data is assigned only after the
		// full body is read, so an OutOfMemoryError leaves it as it was.
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = input.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            owner.data = outStream.toByteArray();
		} catch (OutOfMemoryError e) {
			// 数据过大时放弃读取
		}
	}

}
