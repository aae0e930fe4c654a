/*
 * Answers each request from the file-sharing HTTP server with a file, a directory listing or an
 * HTML error page. The URI is cut at '?'. Paths ending in css or png are served from the decoded
 * request path itself. Other requests take their target from the "path" query parameter, falling
 * back to AppConstants.ROOT_PATH. Directories become an HTML table from buildListing. Every link
 * in that table points back to "?path=" with a URL-encoded absolute path, so browsing keeps coming
 * back to this handler. Status is 404 while HttpServer.running is false or the file is missing,
 * 403 when it is unreadable, and 200 otherwise.
 */
package com.qihoo.explorer.afs.server;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * A handler for HTTP client requests
 */
public final class FileHttpHandler implements HttpRequestHandler {

    /**
     * Used only to decide whether a listing gets a parent-directory row.
     */
    private String rootPath;
    /**
     * Two-digit year, then an AM/PM marker and a 12-hour time, for the last-modified column.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd ahh:mm");
    private Context context;

    public FileHttpHandler(String rootPath) {
        super();
        this.rootPath = rootPath;
        // The application context, used for string resources. Inside handle, the HttpContext
        // parameter of the same name shadows this field, but buildListing reads the field.
        context = QihooApplication.getAppContext();
    }

    public final void handle(final HttpRequest request, final HttpResponse response,
            final HttpContext context) throws UnsupportedEncodingException {
        // The raw URI, still holding its query string and percent-escapes.
        final String path = request.getRequestLine().getUri();
        String frontPath = path;
        int frontEndIndex = path.indexOf("?");
        if (frontEndIndex < 0) { // path has no query
        } else {
            frontPath = path.substring(0, frontEndIndex);
        }
        // Only the part before '?' is decoded here. For example, "/a%20b.css?x=1" gives "/a
        // b.css".
        frontPath = URLDecoder.decode(frontPath, "UTF-8");

        String file = FileUtils.extractExtension(frontPath);
        boolean isStatic = "css".equals(file) || "png".equals(file);

        // static resources are served from the request path itself
        String filePath = frontPath;
        if (!isStatic) {
            // Query values come back still percent-encoded, so the path value is decoded
            // separately below.
            ContentValues params = parseQuery(path);
            filePath = "";  //默认显示存储卡
            if (params.containsKey("path")) {
                filePath = URLDecoder.decode(String.valueOf(params.get("path")), "UTF-8");
            }
        }
        
        if(TextUtils.isEmpty(filePath)) {
        	filePath = AppConstants.ROOT_PATH;
        }

        File entry = new File(filePath);
        HttpEntity body = null;

        // While the server is flagged as stopped, an existing file also gets 404.
        if (!HttpServer.running || !entry.exists()) {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            body = new StringEntity(
                    "<html><body><h1>Error 404, file not found.</h1></body></html>", "UTF-8");
            response.setHeader(HTTP.CONTENT_TYPE, "text/html");
        } else if(!entry.canRead()) {
        	response.setStatusCode(HttpStatus.SC_FORBIDDEN);
            body = new StringEntity(
                    "<html><body><h1>Error 403, access denied.</h1></body></html>", "UTF-8");
            response.setHeader(HTTP.CONTENT_TYPE, "text/html");
        } else {
            response.setStatusCode(HttpStatus.SC_OK);
            if (entry.isDirectory()) {
                body = buildListing(entry);
                response.setHeader(HTTP.CONTENT_TYPE, "text/html");
                // These no-cache headers make browsers fetch listings again instead of reusing
                // them. Expires is one second before now, in epoch seconds.
                response.addHeader("Cache-Control", "no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
                response.addHeader("Expires", String.valueOf(System.currentTimeMillis() / 1000 - 1));
            } else {
                // The type is guessed from the file name only. For example, "a.png" gives
                // "image/png; charset=UTF-8", and an unknown name gives "application/octet-stream"
                // with no charset.
                String contentType = URLConnection.guessContentTypeFromName(entry.getAbsolutePath());
    			String finalContentType;
    			if (contentType == null) {
    				finalContentType = "application/octet-stream";
    			} else {
    				finalContentType = contentType + "; charset=UTF-8";
    			}
                
                body = new FileEntity(entry, finalContentType);
                response.setHeader(HTTP.CONTENT_TYPE, finalContentType);
            }
        }
        response.setEntity(body);
    }

    /**
     * Only a '?' after position 0 is parsed. "a=" and "a" both store a with "", "a=b=c" is
     * dropped, and a repeated key keeps its last value. Values are not decoded.
     */
    private static ContentValues parseQuery(String uri) {
        ContentValues params = new ContentValues();
        int index = uri.indexOf("?");
        if (index > 0) {
            String queryString = uri.substring(index + 1, uri.length());
            String[] pairs = queryString.split("&");
            if (pairs != null) {
                for (String pair : pairs) {
                    String[] values = pair.split("=");
                    if (values != null) {
                        if (values.length == 1) {
                            params.put(values[0], "");
                        } else if (values.length == 2) {
                            params.put(values[0], values[1]);
                        }
                    }
                }
            }
        }

        return params;
    }

    /**
     * Build a HTML listing for the given directory 
     */
    private StringEntity buildListing(File dir) {
        // The path is HTML-encoded before it goes into the page title and header.
        String title = context.getString(R.string.afs_web_title, TextUtils.htmlEncode(dir.getAbsolutePath()));
        StringBuffer sb = null;
        sb = new StringBuffer();
        sb.append("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
        sb.append(title);
        sb.append("</title>\n");
        sb.append("<link rel=\"icon\" type=\"image/vnd.microsoft.icon\" href=\"" + AppConstants.FAVICON_PATH + "\"/>\n");
        // The browser requests this stylesheet back, and handle serves it from that path because
        // it ends in css.
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + AppConstants.AFS_PATH + "style.css\"/>\n");
        sb.append("</head>\n<body>\n<h1 id=\"header\">");
        sb.append(title);
        sb.append("</h1>\n<table id=\"table\">\n");
        sb.append("<tr class=\"header\">\n<td>");
        sb.append(context.getString(R.string.afs_web_name));
        sb.append("</td>\n<td class=\"detailsColumn\">");
        sb.append(context.getString(R.string.afs_web_size));
        sb.append("</td>\n<td class=\"detailsColumn\">");
        sb.append(context.getString(R.string.afs_web_modify_time));
        sb.append("</td>\n<td class=\"detailsColumn\">");
        sb.append(context.getString(R.string.afs_web_operate));
        sb.append("</td>\n</tr>\n");

        String path = dir.getAbsolutePath();
        
        String rootPath = this.rootPath;
        // At the root, no row is added for going up.
        boolean isRoot = isRootPath(path, rootPath);

        if (!isRoot) {
            String parent = "";
            String filePath = dir.getParent();
	        try {
	        	// If encoding fails, parent stays empty and the up link becomes "?path=".
	        	parent = URLEncoder.encode(filePath, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        }
            sb.append("<tr>\n<td><a class=\"icon up\" href=\"?path=");
            sb.append(parent + "\">");
            sb.append(context.getString(R.string.afs_web_updir));
            sb.append("</a></td>\n<td></td>\n<td></td>\n<td></td>\n</tr>\n");
        }
        
        // listFiles returns null for an unreadable directory or an I/O error. The page then has
        // only the header row.
        File[] files = dir.listFiles();
        if(files != null) {
        	// Sorted in place, in the order FileComparator gives.
        	sortFiles(files);
            for (File file : files) {
                appendFileRow(sb, file);
            }
        }
        
        sb.append("</table>\n</body>\n</html>");
        try {
            // If the charset is not supported, null is returned and handle sets a null entity.
            return new StringEntity(sb.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void appendFileRow(final StringBuffer sb, final File file) {
        String cssClass;
        String path;
        String name;
        String size;
        String downloadText;
        if (file.isDirectory()) {
            cssClass = "icon dir";
            // Directory links end in '/'. For example, "/sdcard/DCIM" becomes "/sdcard/DCIM/".
            path = file.getAbsolutePath() + '/';
            name = file.getName();
            size = "";
            downloadText = context.getString(R.string.afs_web_package_download);
        } else {
            cssClass = "icon file";
            path = file.getAbsolutePath();
            name = file.getName();
            size = FileUtils.formatSize(file.length());
            downloadText = context.getString(R.string.afs_web_download);
        }
        try {
        	// URLEncoder also encodes '/', '&' and '='. For example, "/sdcard/DCIM/" becomes
        	// "%2Fsdcard%2FDCIM%2F", so names holding '&' or '=' do not split the query in
        	// parseQuery. If encoding fails, the raw path is used.
        	path = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

        sb.append("<tr>\n<td><a class=\"");
        sb.append(cssClass);
        sb.append("\" href=\"?path=");
        sb.append(path + "\">");
        // The visible name is HTML-encoded. The href keeps the URL-encoded path.
        sb.append(TextUtils.htmlEncode(name));
        sb.append("</a></td>\n");

        sb.append("<td class=\"detailsColumn\">");
        sb.append(size);
        sb.append("</td>\n");

        sb.append("<td class=\"detailsColumn\">");
        sb.append(dateFormat.format(new Date(file.lastModified())));
        sb.append("</td>\n");

        sb.append("<td class=\"operateColumn\">");
        
        // append operate row
        sb.append("<span><a href=\"");
        // The download href is the encoded path plus "..zip". For example,
        // "%2Fsdcard%2Fa.txt..zip".
        sb.append(path + "..zip" + "\">");	//extension
        sb.append(downloadText);
        sb.append("</a></span>");
        
        sb.append("</td>\n</tr>\n");
    }
    
    private void sortFiles(File[] files) {
		// The comparator is given this handler.
		Comparator<File> comparator = new FileComparator(this);
		Arrays.sort(files, comparator);
	}

    /**
     * If path equal root path.return true. else return false /sdcard/aaa
     * /sdcard/aaa/ both is not root path.
     */
    private static boolean isRootPath(String path, String rootPath) {
        boolean isRoot = false;
        // With rootPath "/sdcard", the paths "/sdcard" and "/sdcard/" are root, "/sdcard/aaa" is
        // not, and any shorter path is not.
        if (path.length() < rootPath.length()) {
            return isRoot;
        }
        String cutPath = path.substring(rootPath.length(), path.length());
        if (cutPath.length() == 0) {
            isRoot = true;
        } else if (cutPath.length() == 1 && cutPath.equals("/")) {
            isRoot = true;
        }
        return isRoot;
    }
    
	private static String stripQuery(String path) {
		String url;
		int index = path.indexOf("?");
		if(index >= 0) {
			url = path.substring(0, index);
		} else {
			url = path;
		}
		return url;
	}

}
