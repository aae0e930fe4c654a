/*
 * Asks the cloud API to create a directory through the File.createDir action with a GET request,
 * and turns every outcome into a FileCreateDirInfo whose errno and errmsg fields carry the result.
 * The login token and the name go into a parameter map, which HttpHelper.addCookie folds into
 * headers before HttpHelper.execute runs the request. A 200 response with a body is handed to
 * BigFileHandler for parsing. No failure escapes as an exception: an empty name, an unbuildable
 * URI, no response, an HTTP error, a parse error and thrown errors each set a code, and
 * DownloadEvent.getErrorMessage supplies the matching text.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.FileCreateDirInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public final class DirCreator {
    /**
     * Callers must check errno rather than catch exceptions. If the parsed errno is not "0" and
     * LoginRetryHelper.handleLoginResult accepts it, the whole method runs again with the same
     * name. That retry happens only after a readable 200 response, never after a transport or HTTP
     * failure.
     */
    public final FileCreateDirInfo createDir(String str) {
        FileCreateDirInfo fileCreateDirInfo = new FileCreateDirInfo();
        try {
            // A null or empty name returns code 32 and sends no request.
            if (str == null || str.equals("")) {
                fileCreateDirInfo.errno = "32";
                fileCreateDirInfo.errmsg = DownloadEvent.getErrorMessage(fileCreateDirInfo.errno);
            } else {
                new HttpHelper();
                URI uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.createDir");
                if (uri == null) {
                    fileCreateDirInfo.errno = "70";
                    fileCreateDirInfo.errmsg = DownloadEvent.getErrorMessage(fileCreateDirInfo.errno);
                } else {
                    Map params = new HashMap();
                    Map headers = new HashMap();
                    params.put("token", SdkConfig.getLoginToken());
                    params.put("fname", str);
                    // The token reaches the server through addCookie, not as a query parameter.
                    // The map that addCookie returns replaces the empty one and is what addHeaders
                    // applies.
                    headers = HttpHelper.addCookie(headers, params);
                    HttpResult result = HttpHelper.execute((HttpGet) HttpHelper.addHeaders(new HttpGet(uri), headers));
                    if (result == null) {
                        fileCreateDirInfo.errno = "10";
                        fileCreateDirInfo.errmsg = DownloadEvent.getErrorMessage(fileCreateDirInfo.errno);
                    } else if (result.body == null || result.body.length <= 0 || result.statusCode != HttpStatus.SC_OK) {
                        if (result.errno == null || result.errno.equals("")) {
                            fileCreateDirInfo.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                            fileCreateDirInfo.errmsg = DownloadEvent.getErrorMessage(fileCreateDirInfo.errno);
                        } else {
                            fileCreateDirInfo.errno = result.errno;
                            fileCreateDirInfo.errmsg = result.errmsg;
                        }
                    } else {
                        try {
                            new BigFileHandler();
                            fileCreateDirInfo = BigFileHandler.parseFileCreateDir(new String(result.body, "UTF-8"));
                        } catch (Exception e) {
                            FileLogger.logThrowable(e);
                            e.printStackTrace();
                            // If the UTF-8 body cannot be decoded or parsed, a new object carrying
                            // code 22 is returned in place of a parsed result.
                            fileCreateDirInfo = new FileCreateDirInfo();
                            fileCreateDirInfo.errno = "22";
                            fileCreateDirInfo.errmsg = DownloadEvent.getErrorMessage(fileCreateDirInfo.errno);
                        }
                        // Repeat the request when the login handler accepts the error code
                        if (!(fileCreateDirInfo == null || fileCreateDirInfo.errno == null || fileCreateDirInfo.errno.equals("0") || !new LoginRetryHelper().handleLoginResult(fileCreateDirInfo.errno))) {
                            fileCreateDirInfo = createDir(str);
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            fileCreateDirInfo.errno = "70";
            fileCreateDirInfo.errmsg = DownloadEvent.getErrorMessage(fileCreateDirInfo.errno);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            fileCreateDirInfo.errno = "70";
            fileCreateDirInfo.errmsg = DownloadEvent.getErrorMessage(fileCreateDirInfo.errno);
        }
        return fileCreateDirInfo;
    }
}
