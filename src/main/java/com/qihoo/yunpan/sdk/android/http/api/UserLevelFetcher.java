/*
 * Fetches the user's level and experience figures and parses the JSON reply into a UserLevelInfo.
 * getUserLevelInfo builds a GET from the wapi base URL, adds the token plus the q and t values
 * from SdkConfig through HttpHelper.addCookie, executes it, and maps missing or failed responses
 * to errno strings. A 200 reply with a body has each non-null field of "data" copied over. When
 * the parsed errno is not "0" and LoginRetryHelper approves, a fresh call replaces the result. All
 * failures are returned in errno and errmsg rather than thrown.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLevelInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * 提供获取用户等级信息相关功能
 *
 */
public final class UserLevelFetcher {


    /**
     * 获取用户等级信息
     * @return
     * 返回结果的data中含有:
     * level, nextlevel, exp, nextexp, current_level_minexp, upgrade_exp, upgrade_progress
     */
    public final UserLevelInfo getUserLevelInfo() {
        // Each path below sets errno on this object or replaces it with a parsed or retried one.
        UserLevelInfo info = new UserLevelInfo();

        try {
            HttpGet request = null;
            {
                // Unlike the user detail request, this uses the wapi base URL. A null URI returns
                // "70" without sending anything.
                URI uri = new HttpHelper().buildUri(SdkConfig.getWapiUrl() ,
                    "User.getUserLevelInfo");
                if (uri != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> headers = new HashMap<String, String>();

                    params.put("token", SdkConfig.getLoginToken());
                    // The q and t values are read from SdkConfig on every call, alongside the
                    // token, and go through addCookie into request headers.
                    params.put("q", SdkConfig.getCenterQ());
                    params.put("t", SdkConfig.getCenterT());
                    headers = HttpHelper.addCookie(headers, params);
                    request = new HttpGet(uri);
                    request = (HttpGet) HttpHelper.addHeaders(request, headers);
                } else {
                    info.errno = "70";
                    info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                    return info;
                }
            }

            HttpResult result = HttpHelper.execute(request);
            if (result == null) {
                info.errno = "10";
                info.errmsg = DownloadEvent.getErrorMessage(info.errno);
            } else if (result.body == null || result.body.length <= 0 || result.statusCode != 200
                ) {
                // An errno set by HttpHelper on the result wins over one derived from the status
                // code.
                if (result.errno != null && !result.errno.equals("")) {
                    info.errno = result.errno;
                    info.errmsg = result.errmsg;
                } else {
                    info.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                    info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                }
            } else {
                try {
                    String strJson = new String(result.body, "UTF-8");

                    new BigFileHandler();
                    // Parsing into a separate object means a JSON failure replaces info with a
                    // fresh UserLevelInfo carrying "22", never a partly filled one.
                    UserLevelInfo parsed = new UserLevelInfo();
                    if (!strJson.equals("")) {
                        JSONObject object = new JSONObject(strJson);
                        GeneralInfo general = BigFileHandler.parseGeneralInfo(strJson);
                        parsed.errno = general.errno;
                        parsed.errmsg = general.errmsg;
                        // Missing or JSON-null keys are skipped, so those fields keep
                        // UserLevelInfo's defaults.
                        if (!object.isNull("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                if (!data.isNull("level")) {
                                    // The level fields and upgrade_progress are read as ints and
                                    // the experience figures as longs. A non-numeric value throws
                                    // and ends as "22".
                                    parsed.data.level = data.getInt("level");
                                }
                                if (!data.isNull("nextlevel")) {
                                    parsed.data.nextlevel = data.getInt("nextlevel");
                                }
                                if (!data.isNull("exp")) {
                                    parsed.data.exp = data.getLong("exp");
                                }
                                if (!data.isNull("nextexp")) {
                                    parsed.data.nextexp = data.getLong("nextexp");
                                }
                                if (!data.isNull("current_level_minexp")) {
                                    parsed.data.current_level_minexp = data.getLong("current_level_minexp");
                                }
                                if (!data.isNull("upgrade_exp")) {
                                    parsed.data.upgrade_exp = data.getLong("upgrade_exp");
                                }
                                if (!data.isNull("upgrade_progress")) {
                                    parsed.data.upgrade_progress = data.getInt("upgrade_progress");
                                }
                            }
                        }
                    }
                    info = parsed;
                } catch (Exception e) {
                    FileLogger.logThrowable(e);
                    e.printStackTrace();
                    info = new UserLevelInfo();
                    info.errno = "22";
                    info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                }

                //错误码需要重试时再次请求
                if (info.errno != null && !info.errno.equals("0")) {
                    // Recursion continues only while handleLoginResult returns true. Each retry
                    // rebuilds the request with current SdkConfig values.
                    if (new LoginRetryHelper().handleLoginResult(info.errno)) {
                        // The retried result replaces info and then falls through to the single
                        // return below.
                        info = getUserLevelInfo();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            info.errno = "70";
            info.errmsg = DownloadEvent.getErrorMessage(info.errno);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            info.errno = "70";
            info.errmsg = DownloadEvent.getErrorMessage(info.errno);
        }

        return info;
    }
}
