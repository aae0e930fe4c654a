/*
 * Sends an authenticated GET to the activation endpoint and turns the outcome into a GeneralInfo
 * that holds an error code and message. The request carries cookies q and t from SdkConfig. A 200
 * response with a non-empty body is decoded as UTF-8 and parsed by
 * BigFileHandler.parseGeneralInfo. Other outcomes set errno directly and look up errmsg through
 * DownloadEvent.getErrorMessage. Exceptions and OutOfMemoryError are logged and turned into error
 * codes rather than thrown.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public final class ActiveRequest
{
    public static GeneralInfo activate() {
        GeneralInfo result = new GeneralInfo();
        try
        {
            // buildUri
            new HttpHelper();
            // buildUri can return null, and that case is reported as code 70 in the outer else
            // branch.
            URI uri = HttpHelper.buildUri("w.clouddisk.example", "Webapi.active");
            if (uri != null)
            {
                // HTTP GET
                HttpGet req = new HttpGet(uri);
                Map<String, String> headers = new HashMap<String, String>();
                Map<String, String> cookie = new HashMap<String, String>();
                cookie.put("q", SdkConfig.getCenterQ());
                cookie.put("t", SdkConfig.getCenterT());
                // The map returned by addCookie replaces headers, so the cookie entries reach the
                // request only through this reassignment.
                headers = HttpHelper.addCookie(headers, cookie);
                req = (HttpGet) HttpHelper.addHeaders(req, headers);
                HttpResult http_result = HttpHelper.execute(req);
                // A null result from execute means no response was obtained at all, which is
                // reported as code 10.
                if (http_result == null)
                {
                    result.errno = "10";
                    result.errmsg = DownloadEvent.getErrorMessage(result.errno);
                }
                else if (http_result.body != null && http_result.body.length > 0 && http_result.statusCode == HttpStatus.SC_OK)
                {
                    // Only a 200 response with a non-empty body gets here. The parsed GeneralInfo
                    // replaces result entirely, so both errno and errmsg come from the response
                    // body.
                    try
                    {
                        String textResult = new String(http_result.body, "UTF-8");
                        // 解析通用信息
                        new BigFileHandler();
                        result = BigFileHandler.parseGeneralInfo(textResult);
                    }
                    catch (Exception ex)
                    {
                        FileLogger.logThrowable(ex);
                        ex.printStackTrace();
                        // A fresh GeneralInfo drops anything set before the failure, so only code
                        // 22 and its message are returned.
                        result = new GeneralInfo();
                        result.errno = "22";
                        result.errmsg = DownloadEvent.getErrorMessage(result.errno);
                    }
                }
                else {
                    // 服务器给出错误代码时，直接使用
                    if (http_result.errno != null && !http_result.errno.equals(""))
                    {
                        result.errno = http_result.errno;
                        result.errmsg = http_result.errmsg;
                    }
                    else
                    {
                        // With no server-supplied errno, the raw HTTP status, for example 500, is
                        // translated by getHttpErrorCode, and the message is then looked up from
                        // that code.
                        result.errno = ErrorContentHash.getHttpErrorCode(http_result.statusCode);
                        result.errmsg = DownloadEvent.getErrorMessage(result.errno);
                    }
                }
            }
            else
            {
                result.errno = "70";
                result.errmsg = DownloadEvent.getErrorMessage(result.errno);
            }
        }
        catch (OutOfMemoryError oex)
        {
            // OutOfMemoryError is not an Exception, so it needs its own catch. It reports the same
            // code 70 as a general exception.
            FileLogger.logThrowable(oex);
            oex.printStackTrace();
            result.errno = "70";
            result.errmsg = DownloadEvent.getErrorMessage(result.errno);
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
            ex.printStackTrace();
            result.errno = "70";
            result.errmsg = DownloadEvent.getErrorMessage(result.errno);
        }
        return result;
    }
}
