/*
 * Adapts a folder to HttpCore's ContentProducer, so the zip is written only while the response
 * entity is sent. It does this by passing the response output stream to the handler's zipFile.
 */
package com.qihoo.explorer.afs.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

final class FolderZipProducer implements ContentProducer {
    private final File file;
    final FolderZipHandler handler;

    FolderZipProducer(FolderZipHandler handler, File file) {
        this.handler = handler;
        this.file = file;
    }

    @Override
    public final void writeTo(OutputStream output) throws IOException {
        this.handler.zipFile(this.file, output);
    }
}
