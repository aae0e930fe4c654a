/*
 * Streams one file as an HTTP entity body by passing the file and the response stream to
 * ZipRequestHandler.access$800 on the owning handler.
 */
package com.qihoo.explorer.afs.server;

import java.io.File;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

final class FileContentProducer implements ContentProducer {
	final ZipRequestHandler owner;
	private final File file;

	FileContentProducer(ZipRequestHandler owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public final void writeTo(OutputStream out) {
		ZipRequestHandler.access$800(owner, this.file, out);
	}
}
