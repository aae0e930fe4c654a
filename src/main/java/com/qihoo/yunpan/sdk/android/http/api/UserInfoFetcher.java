/*
 * Fetches the signed-in user's detail record, such as login statistics, storage sizes and avatar
 * URL, and parses the JSON reply into a UserDetail. getUserDetail builds a GET carrying the login
 * token and avatar size, passed through HttpHelper.addCookie into headers. It maps missing
 * responses and non-200 or empty replies to errno strings; otherwise it copies each non-null field
 * of the "data" object. If the parsed errno is not "0" and LoginRetryHelper approves a retry, the
 * method calls itself and returns that result. Before returning, it appends a src parameter to the
 * avatar URL.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * 获取用户信息
 *
 */
public final class UserInfoFetcher {
    /**
     * Read by getSizeParam. Its setter is private and uncalled, so requests use "100_100".
     */
    private ImageSize size = ImageSize.normal;

    /**
     * 设置头像尺寸
     */
    private void setSize(ImageSize size) {
        this.size = size;
    }

    /**
     * 在头像url后面追加src参数
     */
    private static void appendSrcToImageUrl(UserDetail detail) {
        // Builds "src=" followed by the URL-encoded appDirName. If appDirName is null or encoding
        // fails, a bare "src=" is appended. For example, "a.png" becomes "a.png?src=x", and
        // "a.png?t=1" becomes "a.png?t=1&src=x".
        String src = "src=";
        if (SdkConfig.appDirName != null) {
            try {
                src += URLEncoder.encode(SdkConfig.appDirName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                FileLogger.logThrowable(e);
                e.printStackTrace();
            }
        }

        // Null details, null data, and null or empty URLs are left untouched.
        if (detail != null && detail.data != null && detail.data.image_url != null &&
            !detail.data.image_url.equals("")) {
            if (detail.data.image_url.contains("?")) {
                detail.data.image_url = detail.data.image_url + "&" + src;
            } else {
                detail.data.image_url = detail.data.image_url + "?" + src;
            }
        }
    }

    /**
     * 获取用户细节信息
     * @return 用户细节信息，data中含最后登录时间、已使用空间、总空间、头像url等字段
     */
    public final UserDetail getUserDetail() {
        UserDetail detail = new UserDetail();

        try {
            HttpGet request = null;
            {
                // Uses the general API base URL. A null URI returns "70" at once without sending
                // anything.
                URI uri = new HttpHelper().buildUri(SdkConfig.getApiUrl() ,
                    "User.getUserDetail");
                if (uri != null) {
                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, String> headers = new HashMap<String, String>();

                    params.put("token", SdkConfig.getLoginToken());
                    params.put("user_info", "1");
                    params.put("user_img_size", getSizeParam());

                    // addCookie's return value replaces headers, so the token and size parameters
                    // travel in the request headers rather than the URI built above.
                    headers = HttpHelper.addCookie(headers, params);
                    request = new HttpGet(uri);
                    request = (HttpGet) HttpHelper.addHeaders(request, headers);
                } else {
                    detail.errno = "70";
                    detail.errmsg = DownloadEvent.getErrorMessage(detail.errno);
                    return detail;
                }
            }

            HttpResult result = HttpHelper.execute(request);

            if (result == null) {
                detail.errno = "10";
                detail.errmsg = DownloadEvent.getErrorMessage(detail.errno);
            } else if (result.body == null || result.body.length <= 0 || result.statusCode != 200
                ) {
                // An errno already set on the HttpResult takes priority. Only when it is null or
                // empty is the code derived from the HTTP status.
                if (result.errno != null && !result.errno.equals("")) {
                    detail.errno = result.errno;
                    detail.errmsg = result.errmsg;
                } else {
                    detail.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                    detail.errmsg = DownloadEvent.getErrorMessage(detail.errno);
                }
            } else {
                try {
                    String strJson = new String(result.body, "UTF-8");

                    new BigFileHandler();
                    // Fields are filled into a separate object that replaces detail only after
                    // parsing finishes. A JSON error midway therefore yields a fresh UserDetail
                    // with "22" rather than half-filled data.
                    UserDetail parsed = new UserDetail();
                    if (!strJson.equals("")) {
                        JSONObject object = new JSONObject(strJson);
                        // errno and errmsg come from BigFileHandler parsing the same text, while
                        // the data fields are read from the JSONObject above.
                        GeneralInfo general = BigFileHandler.parseGeneralInfo(strJson);
                        parsed.errno = general.errno;
                        parsed.errmsg = general.errmsg;
                        // isNull is true both for a missing key and for a JSON null, so absent
                        // fields keep whatever defaults UserDetail gives them.
                        if (!object.isNull("data")) {
                            JSONObject data = object.getJSONObject("data");
                            if (data != null) {
                                if (!data.isNull("level")) {
                                    // org.json's getInt and getLong accept numbers or numeric
                                    // strings. Any other value throws, which ends parsing with
                                    // errno "22".
                                    parsed.data.level = data.getInt("level");
                                }
                                if (!data.isNull("last_login_time")) {
                                    parsed.data.last_login_time = data.getLong("last_login_time");
                                }
                                if (!data.isNull("last_login_ip")) {
                                    parsed.data.last_login_ip = data.getString("last_login_ip");
                                }
                                if (!data.isNull("login_count")) {
                                    parsed.data.login_count = data.getLong("login_count");
                                }
                                if (!data.isNull("max_file_size")) {
                                    parsed.data.max_file_size = data.getLong("max_file_size");
                                }
                                if (!data.isNull("count_node")) {
                                    parsed.data.count_node = data.getLong("count_node");
                                }
                                if (!data.isNull("used_size")) {
                                    parsed.data.used_size = data.getLong("used_size");
                                }
                                if (!data.isNull("total_size")) {
                                    parsed.data.total_size = data.getLong("total_size");
                                }
                                if (!data.isNull("ver")) {
                                    parsed.data.ver = data.getLong("ver");
                                }
                                if (!data.isNull("image_url")) {
                                    parsed.data.image_url = data.getString("image_url");
                                }
                            }
                        }
                    }
                    detail = parsed;
                } catch (Exception e) {
                    FileLogger.logThrowable(e);
                    e.printStackTrace();
                    detail = new UserDetail();
                    detail.errno = "22";
                    detail.errmsg = DownloadEvent.getErrorMessage(detail.errno);
                }

                //错误码需要重试时再次请求
                if (detail.errno != null && !detail.errno.equals("0")) {
                    // The retry rebuilds the whole request, so it reads the login token from
                    // SdkConfig again.
                    if (new LoginRetryHelper().handleLoginResult(detail.errno)) {
                        return getUserDetail();
                    }
                }
            }

            // A retry returns early, since its own call has already appended src once.
            appendSrcToImageUrl(detail);
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            detail.errno = "70";
            detail.errmsg = DownloadEvent.getErrorMessage(detail.errno);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            detail.errno = "70";
            detail.errmsg = DownloadEvent.getErrorMessage(detail.errno);
        }

        return detail;
    }

    /**
     * 获取头像尺寸参数
     */
    private ImageSize getSize() {
        return this.size;
    }

    /**
     * 获取接口参数头像尺寸参数类型
     */
    private String getSizeParam() {
        // A null size keeps the default "48_48". Small maps to "48_48" and normal to "100_100".
        String param = "48_48";
        if (size != null) {
            if (size == ImageSize.small) {
                param = "48_48";
            } else if (size == ImageSize.normal) {
                param = "100_100";
            } else if (size == ImageSize.normal) {
                param = "200_200";
            }
        }

        return param;
    }
}
