/*
 * Renames a single file or folder through the File.rename API call. rename checks both names and
 * reduces the new name to its last path segment, keeping a trailing "/" that marks a directory. It
 * then sends the token, the unchanged source name and the reduced new name as cookie values on a
 * GET request. The reply becomes a GeneralInfo: HTTP failures map to error codes, parse failures
 * to code 22, and a non-zero parsed code may trigger a login-driven retry of the same rename. No
 * state is kept between calls.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * 重命名文件或者文件夹
 *
 */
public final class FileRenamer {

    /**
     * 构造方法
     */
    public FileRenamer() {

    }

    /**
     * 重命名文件或者文件夹
     *
     * @param srcName 源文件名或目录名
     * @param newName 新名称，以"/"结尾时按目录处理
     * @return GeneralInfo errno 失败时的错误代号
     *         errmsg 失败时的错误可读信息
     */
    public final GeneralInfo rename(final String srcName, final String newName) {
        // Returned on every path unless the parsed or retried result replaces it. Early exits fill
        // errno and errmsg instead of throwing.
        GeneralInfo generalInfo = new GeneralInfo();
        try {
            // Both names are required. A null or empty value for either one gives error code 32
            // before any network work.
            if (srcName == null || srcName.equals("") || newName == null || newName.equals("")) {
                generalInfo.errno = "32";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                return generalInfo;
            }

            HttpHelper httpHelper = new HttpHelper();
            URI uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.rename");

            if (uri == null) {
                generalInfo.errno = "70";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                return generalInfo;
            }
            Map<String, String> cookieMap = new HashMap<String, String>();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", SdkConfig.getLoginToken());
            // The source name is sent exactly as given, path included; only the new name is
            // shortened below.
            params.put("src_name", srcName);

            // 只保留最后一级名称，目录保留结尾的"/"
            String newBaseName = newName;
            // A trailing "/" marks a directory. For example, "photos/2020/trip/" drops the slash
            // to "photos/2020/trip", keeps "trip" after the last "/", and becomes "trip/". A file
            // name such as "docs/a.txt" becomes "a.txt", and a name with no "/" stays as it is. A
            // lone "/" leaves an empty segment and is sent as "/".
            if (newBaseName.endsWith("/")) {
                String str = newBaseName.substring(0, newBaseName.length() - 1);
                if (str.contains("/")) {
                    str = str.substring(str.lastIndexOf("/") + 1);
                }
                newBaseName = str + "/";
            } else {
                if (newBaseName.contains("/")) {
                    newBaseName = newBaseName.substring(newBaseName.lastIndexOf("/") + 1);
                }
            }
            params.put("new_name", newBaseName);
            // addCookie packs token, src_name and new_name into the cookie map that addHeaders
            // attaches to the GET.
            cookieMap = HttpHelper.addCookie(new HashMap<String, String>(), params);

            /*执行请求*/
            /*GET*/
            HttpGet httpGet = new HttpGet(uri);
            httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, cookieMap);
            HttpResult httpResult = HttpHelper.execute(httpGet);

            /*解析请求返回结果*/
            if (httpResult != null) {
                // Failure means a missing or empty body or a status other than 200. The
                // HttpResult's own error code is preferred; otherwise the status code is
                // translated through ErrorContentHash.
                if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
                    if (httpResult.errno != null && !httpResult.errno.equals("")) {
                        generalInfo.errno = httpResult.errno;
                        generalInfo.errmsg = httpResult.errmsg;
                    } else {
                        generalInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
                        generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                    }
                } else {
                    try {
                        String jsonStr = new String(httpResult.body, "UTF-8");
                        new BigFileHandler();
                        // Parsing runs only on a 200 response with a body. Any exception here is
                        // logged and replaced by a new GeneralInfo carrying error code 22.
                        generalInfo = BigFileHandler.parseGeneralInfo(jsonStr);
                    } catch (Exception e) {
                        FileLogger.logThrowable(e);
                        e.printStackTrace();
                        generalInfo = new GeneralInfo();
                        generalInfo.errno = "22";
                        generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                    }
                    // Only a parsed code other than "0" is offered to LoginRetryHelper. When it
                    // returns true, the rename is repeated with the original, unreduced newName,
                    // which the repeat call shortens again.
                    if (generalInfo != null && generalInfo.errno != null && !generalInfo.errno.equals("0")) {
                        LoginRetryHelper loginRetryHelper = new LoginRetryHelper();
                        if (loginRetryHelper.handleLoginResult(generalInfo.errno)) {
                            generalInfo = rename(srcName, newName);
                        }
                    }
                }
            } else {
                // A null HttpResult from execute becomes error code 10.
                generalInfo.errno = "10";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            generalInfo.errno = "70";
            generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            generalInfo.errno = "70";
            generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
        }
        return generalInfo;
    }

    ;
}
