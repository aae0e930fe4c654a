/*
 * Moves one or more files or folders into a target directory through the File.move API call.
 * Callers first register source names with addName, which collects them in the names list, and
 * then call move with the destination. move joins the names with "|" and sends them, the login
 * token and the destination as cookie values on a GET request. The reply becomes a GeneralInfo,
 * and a non-zero error code is handed to LoginRetryHelper, which may cause the whole move to be
 * repeated. move does not clear names, so a second call sends the same sources again plus any
 * added since.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.CommonUtil;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

/**
 * 移动文件或者文件夹
 *
 */
public final class FileMover {
    /**
     * 源文件名或目录名
     */
    private List<String> names = new ArrayList<String>();

    /**
     * 构造方法
     */
    public FileMover() {
    }

    /**
     * 移动文件或者文件夹
     *
     * @param path 目标目录名(移动到哪里去)
     * @return GeneralInfo errno 失败时的错误代号
     *         errmsg 失败时的错误可读信息
     */
    public final GeneralInfo move(final String path) {
        // Returned on every path unless the parsed or retried result replaces it. Early exits fill
        // errno and errmsg here instead of throwing.
        GeneralInfo generalInfo = new GeneralInfo();
        try {
            if (path == null || path.equals("")) {
                generalInfo.errno = "32";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                return generalInfo;
            }

            HttpHelper httpHelper = new HttpHelper();
            URI uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.move");

            // The sources become one "|"-separated src_name value. A null or empty join result is
            // treated like a missing URI and returns error code 70 before any request is made.
            final String sourceNames = CommonUtil.joinNonEmpty(names, "|");
            if (uri == null || sourceNames == null || sourceNames.equals("")) {
                generalInfo.errno = "70";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                return generalInfo;
            }

            Map<String, String> cookieMap = new HashMap<String, String>();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", SdkConfig.getLoginToken());
            params.put("new_name", path);
            params.put("src_name", sourceNames);
            // Token, destination and sources all travel as cookies built by addCookie, which
            // addHeaders then attaches to the GET.
            cookieMap = HttpHelper.addCookie(new HashMap<String, String>(), params);

            /*执行请求*/
            /*GET*/
            HttpGet httpGet = new HttpGet(uri);
            httpGet = (HttpGet) HttpHelper.addHeaders(httpGet, cookieMap);
            HttpResult httpResult = HttpHelper.execute(httpGet);

            /*解析请求返回结果*/
            if (httpResult != null) {
                // A missing or empty body, or any status other than 200, counts as failure. An
                // error code already set on the HttpResult takes priority; otherwise the status
                // code is mapped through ErrorContentHash.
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
                        // Only a 200 response with a body is parsed. Any exception while decoding
                        // or parsing becomes error code 22 on a fresh GeneralInfo.
                        String jsonStr = new String(httpResult.body, "UTF-8");
                        new BigFileHandler();
                        generalInfo = BigFileHandler.parseGeneralInfo(jsonStr);
                    } catch (Exception e) {
                        FileLogger.logThrowable(e);
                        e.printStackTrace();
                        generalInfo = new GeneralInfo();
                        generalInfo.errno = "22";
                        generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                    }
                    // An errno of "0" means success. Any other parsed code goes to
                    // LoginRetryHelper, and when it returns true the move is issued again with the
                    // same path and the current names, and that result replaces this one. Failures
                    // caught on the HTTP branch above never reach this retry.
                    if (generalInfo != null && generalInfo.errno != null && !generalInfo.errno.equals("0")) {
                        LoginRetryHelper loginRetryHelper = new LoginRetryHelper();
                        if (loginRetryHelper.handleLoginResult(generalInfo.errno)) {
                            generalInfo = move(path);
                        }
                    }
                }
            } else {
                // A null HttpResult from execute is reported as error code 10.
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

    private List<String> getNames() {
        return names;
    }

    /**
     * 添加源文件名或目录名
     *
     * @param name 源文件名或目录名
     * @return true为添加成功，false为添加失败
     */
    public final boolean addName(final String name) {
        // Returns false and leaves the list unchanged for null or empty input. Duplicates are
        // accepted and are sent as many times as they were added.
        boolean result = false;

        if (name != null && !name.equals("")) {
            result = true;
            if (names == null) {
                names = new ArrayList<String>();
            }
            names.add(name);
        }

        return result;
    }

    ;
}
