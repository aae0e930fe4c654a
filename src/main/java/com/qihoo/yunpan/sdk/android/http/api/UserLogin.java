/*
 * Logs the user in against the API URL from SdkConfig, sending cookies q and t. It fills a
 * UserLoginInfo with errno and errmsg, plus qid and token taken from the JSON "data" object. A
 * missing response, a non-200 or empty response, a parse failure and a caught throwable each set
 * their own error code. A parsed errno other than "0" is passed to
 * LoginRetryHelper.handleLoginResult. The result is saved through UserInfoStore whether the login
 * succeeded or failed.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.config.UserInfoStore;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * 用户登录
 */
public final class UserLogin
{

    /**
     * 登陆
     * @return 登录信息，含错误码和错误信息
     */
    public static UserLoginInfo login() {
        UserLoginInfo result = new UserLoginInfo();
        try
        {
            new HttpHelper();
            // A null URI is reported as code 70, and the request is never sent.
            URI uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "User.login");
            if (uri == null)
            {
                result.errno = "70";
                result.errmsg = DownloadEvent.getErrorMessage(result.errno);
            }
            else
            {
                // HTTP GET
                HttpGet req = new HttpGet(uri);
                Map<String, String> headers = new HashMap<String, String>();
                Map<String, String> cookie = new HashMap<String, String>();
                cookie.put("q", SdkConfig.getCenterQ());
                cookie.put("t", SdkConfig.getCenterT());
                headers = HttpHelper.addCookie(headers, cookie);
                req = (HttpGet) HttpHelper.addHeaders(req, headers);
                HttpResult http_result = HttpHelper.execute(req);
                if (http_result == null)
                {
                    // A null result from execute means no response was obtained, which is reported
                    // as code 10.
                    result.errno = "10";
                    result.errmsg = DownloadEvent.getErrorMessage(result.errno);
                }
                else if (http_result.body == null || http_result.body.length <= 0 || http_result.statusCode != HttpStatus.SC_OK) {
                    // 服务器给出错误代码时，直接使用
                    if (http_result.errno != null && !http_result.errno.equals(""))
                    {
                        // An errno supplied by the server takes priority over mapping the HTTP
                        // status.
                        result.errno = http_result.errno;
                        result.errmsg = http_result.errmsg;
                    }
                    else
                    {
                        // Without a server errno, the HTTP status, for example 500, is converted
                        // by getHttpErrorCode.
                        result.errno = ErrorContentHash.getHttpErrorCode(http_result.statusCode);
                        result.errmsg = DownloadEvent.getErrorMessage(result.errno);
                    }
                }
                else
                {
                    try
                    {
                        String textResult = new String(http_result.body, "UTF-8");
                        // 解析通用信息
                        BigFileHandler parser = new BigFileHandler();
                        // This starts from a clean instance, so fields not found in the body keep
                        // their UserLoginInfo defaults.
                        result = new UserLoginInfo();
                        if (!textResult.equals(""))
                        {
                            // Text that is not a JSON object makes the constructor throw, and the
                            // catch below turns that into code 22.
                            JSONObject json = new JSONObject(textResult);

                            // The same text is parsed a second time, only to extract errno and
                            // errmsg in the shared format.
                            GeneralInfo generalInfo = BigFileHandler.parseGeneralInfo(textResult);
                            result.errno = generalInfo.errno;
                            result.errmsg = generalInfo.errmsg;
                            // isNull is true both for a missing "data" key and for a JSON null, so
                            // either case leaves qid and token unset.
                            if (!json.isNull("data"))
                            {
                                JSONObject jo = json.getJSONObject("data");
                                if (jo != null)
                                {
                                    // qid and token are each copied only when present and
                                    // non-null. An absent one keeps the value from the fresh
                                    // instance.
                                    if (!jo.isNull("qid"))
                                        result.data.qid = jo.getString("qid");
                                    if (!jo.isNull("token"))
                                        result.data.token = jo.getString("token");
                                }
                            }
                        }

                        // The retry helper sees only errors reported in a parsed body. Transport
                        // and HTTP-status failures never reach this check. For example, errno "0"
                        // skips it, while any other non-null code triggers it.
                        if (result.errno != null && !result.errno.equals("0"))
                        {
                            LoginRetryHelper helper = new LoginRetryHelper();
                            helper.handleLoginResult(result.errno);
                        }
                    }
                    catch (Exception ex)
                    {
                        FileLogger.logThrowable(ex);
                        ex.printStackTrace();
                        // Replacing result discards any qid or token parsed before the exception,
                        // so a half-parsed login is not saved.
                        result = new UserLoginInfo();
                        result.errno = "22";
                        result.errmsg = DownloadEvent.getErrorMessage(result.errno);
                    }
                }
            }
        }
        catch (OutOfMemoryError oex)
        {
            FileLogger.logThrowable(oex);
            oex.printStackTrace();
            // OutOfMemoryError is caught separately because it is not an Exception. It maps to the
            // same code 70.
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
        // 保存用户信息
        UserInfoStore.saveUserLoginInfo(result);
        // Every path that reaches this point, failures included, has already passed its result to
        // saveUserLoginInfo.
        return result;
    }
}
