/*
 * Serves download requests whose URI ends in the zip suffix. It strips the suffix, decodes the
 * rest as a path under the root directory, and streams either the plain file or, for a directory,
 * a zip built on the fly. handle does not build the zip itself: it wraps a FolderZipProducer in an
 * EntityTemplate, and when HttpCore sends the response it calls writeTo, which calls back into
 * zipFile and addToZip to write entries straight into the response stream. Paths that escape the
 * root or do not exist, and requests that arrive while the server is stopped, get a 404 page.
 */
package com.qihoo.explorer.afs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public final class FolderZipHandler implements HttpRequestHandler {
    /**
     * Read buffer used to copy each file into the zip; 1 MiB, allocated anew for every file.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    private String rootDir;

    public FolderZipHandler(String rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; with root
     * "/sdcard", "/sdcard/../etc" becomes "/etc" and is rejected. The trailing separator on the
     * prefix stops "/sdcard2/x" from counting as inside "/sdcard". If resolution fails, the file
     * counts as outside.
     */
    private boolean isWithinRoot(File file) {
        try {
            String base = new File(this.rootDir, "").getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closing the ZipOutputStream writes the zip's central directory and closes the response
     * stream; an error at that point is ignored.
     */
    void zipFile(File file, OutputStream output) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(output);
        addToZip(zipOut, file, file.getName());
        try {
            zipOut.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Recurses through a directory, naming each entry by its path relative to the zipped folder.
     * For example, zipping folder "Camera" that holds "a.jpg" yields entries "Camera/" and
     * "Camera/a.jpg". An empty directory still gets its own entry, and a null listFiles result is
     * treated as empty.
     */
    final void addToZip(ZipOutputStream zout, File file, String path) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            zout.putNextEntry(new ZipEntry(new StringBuilder(String.valueOf(path)).append("/").toString()));
            // With an empty path, children are named without a leading folder.
            String prefix = path.length() == 0 ? "" : new StringBuilder(String.valueOf(path)).append("/").toString();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    addToZip(zout, child, new StringBuilder(String.valueOf(prefix)).append(child.getName()).toString());
                }
                return;
            }
            return;
        }
        zout.putNextEntry(new ZipEntry(path));
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                zout.write(buffer, 0, len);
                zout.flush();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public final void handle(HttpRequest req, HttpResponse res, HttpContext context) throws UnsupportedEncodingException {
        String path;
        FolderZipProducer zipFile;
        AbstractHttpEntity body;
        String uri;
        if (HttpServer.running) {
            uri = req.getRequestLine().getUri();
            // Example: URI "/DCIM/Camera..zip" loses its five-character suffix and becomes
            // "/DCIM/Camera", then is URL-decoded as UTF-8, so "%20" turns into a space.
            path = URLDecoder.decode(uri.substring(0, uri.length() - HttpServer.ZIP_SUFFIX.length()), "UTF-8");
            File file = new File(this.rootDir, path);
            if (isWithinRoot(file) && file.exists()) {
                if (file.isDirectory()) {
                    zipFile = new FolderZipProducer(this, file);
                    body = new EntityTemplate(zipFile);
                } else {
                    body = new FileEntity(file, "application/octet-stream");
                }
                // A directory is offered as "Camera.zip"; a plain file keeps its own name. The
                // name is URL-encoded for the header.
                path = new StringBuilder(String.valueOf(file.getName())).append(file.isDirectory() ? ".zip" : "").toString();
                res.setStatusCode(200);
                res.setHeader("Content-Type", "application/octet-stream");
                res.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(path, "UTF-8"));
                res.setEntity(body);
                return;
            }
        }
        // Reached when the server is not running or when the root check or the existence check
        // fails.
        res.setStatusCode(404);
        StringEntity errorEntity = new StringEntity("<html><body><h1>Error 404, file not found.</h1></body></html>", "UTF-8");
        res.setHeader("Content-Type", "text/html");
        res.setEntity(errorEntity);
    }
}
