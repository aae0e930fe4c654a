/*
 * Looks up a single cloud file node by its name through the File.getNodeByName action and returns
 * it as a YunFileNode, whose errno and errmsg double as the status. The request is a GET carrying
 * the name and the login token, which HttpHelper.addCookie turns into headers.
 * BigFileHandler.parseYunFileNode parses a 200 response that has a body. Each failure path sets an
 * error code instead of throwing.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.YunFileNode;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public final class NodeByNameFetcher {
    /**
     * The name is sent under the key "name", not "fname" as in the other calls in this package. If
     * the parsed errno is not "0" and LoginRetryHelper.handleLoginResult accepts it, the method
     * calls itself again with the same name, and the result of that call is returned.
     */
    public final YunFileNode getNodeByName(String str) {
        YunFileNode yunFileNode = new YunFileNode();
        try {
            // A null or empty name returns code 32 and sends no request.
            if (str == null || str.equals("")) {
                yunFileNode.errno = "32";
                yunFileNode.errmsg = DownloadEvent.getErrorMessage(yunFileNode.errno);
            } else {
                new HttpHelper();
                URI uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.getNodeByName");
                // If buildUri cannot produce a URI, code 70 is returned before any parameters are
                // built.
                if (uri == null) {
                    yunFileNode.errno = "70";
                    yunFileNode.errmsg = DownloadEvent.getErrorMessage(yunFileNode.errno);
                } else {
                    // Kept apart from yunFileNode so that both the parsed node and the code-22
                    // fallback reach it through the single assignment after the try.
                    YunFileNode parsedNode;
                    Map params = new HashMap();
                    Map headers = new HashMap();
                    params.put("token", SdkConfig.getLoginToken());
                    params.put("name", str);
                    headers = HttpHelper.addCookie(headers, params);
                    HttpResult result = HttpHelper.execute((HttpGet) HttpHelper.addHeaders(new HttpGet(uri), headers));
                    if (result == null) {
                        yunFileNode.errno = "10";
                        yunFileNode.errmsg = DownloadEvent.getErrorMessage(yunFileNode.errno);
                    } else if (result.body == null || result.body.length <= 0 || result.statusCode != HttpStatus.SC_OK) {
                        if (result.errno == null || result.errno.equals("")) {
                            yunFileNode.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                            yunFileNode.errmsg = DownloadEvent.getErrorMessage(yunFileNode.errno);
                        } else {
                            yunFileNode.errno = result.errno;
                            yunFileNode.errmsg = result.errmsg;
                        }
                    } else {
                        try {
                            new BigFileHandler();
                            parsedNode = BigFileHandler.parseYunFileNode(new String(result.body, "UTF-8"));
                        } catch (Exception e) {
                            FileLogger.logThrowable(e);
                            e.printStackTrace();
                            parsedNode = new YunFileNode();
                            parsedNode.errno = "22";
                            parsedNode.errmsg = DownloadEvent.getErrorMessage(parsedNode.errno);
                        }
                        yunFileNode = parsedNode;
                        // Repeat the request when the login handler accepts the error code
                        if (!(yunFileNode == null || yunFileNode.errno == null || yunFileNode.errno.equals("0") || !new LoginRetryHelper().handleLoginResult(yunFileNode.errno))) {
                            yunFileNode = getNodeByName(str);
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            yunFileNode.errno = "70";
            yunFileNode.errmsg = DownloadEvent.getErrorMessage(yunFileNode.errno);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            yunFileNode.errno = "70";
            yunFileNode.errmsg = DownloadEvent.getErrorMessage(yunFileNode.errno);
        }
        return yunFileNode;
    }
}
