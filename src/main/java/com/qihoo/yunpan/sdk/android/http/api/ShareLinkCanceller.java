/*
 * Cancels a share link for a file or folder through the Link.cancelShareLink call, which is built
 * on the WAPI base address rather than the API one. The link is sent as the shorturl cookie value
 * next to the login token on a POST with no body, and the reply is turned into a GeneralInfo. A
 * non-zero parsed error code is passed to LoginRetryHelper, which may make the method call itself
 * again with the same link.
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
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * 取消文件或目录的分享链接

 */
public final class ShareLinkCanceller {

    /**
     * 构造方法
     */
    public ShareLinkCanceller() {
        
    }
    
    /**
     * 取消文件或目录的分享链接
     * 
     * @param link
     *            要取消的文件/目录的分享链接
     * @return GeneralInfo errno 失败时的错误代号 errmsg 失败时的错误可读信息
     */
    public final GeneralInfo cancelShareLink(final String link) {
        // Early exits fill errno and errmsg on this object. If parsing throws, code 22 is also
        // written onto this same object, because no replacement is created in that handler.
        GeneralInfo generalInfo = new GeneralInfo();
        try {
            // A null or empty link returns error code 32 before any URI is built.
            if (link == null || link.equals("")) {
                generalInfo.errno = "32";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                return generalInfo;
            }

            HttpHelper httpHelper = new HttpHelper();
            URI uri = HttpHelper.buildUri(SdkConfig.getWapiUrl(), "Link.cancelShareLink");

            if (uri == null) {
                generalInfo.errno = "70";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                return generalInfo;
            }

            Map<String, String> cookieMap = new HashMap<String, String>();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", SdkConfig.getLoginToken());
            params.put("shorturl", link);
            // The shorturl and the token both travel as cookies, and the POST is sent without an
            // entity.
            cookieMap = HttpHelper.addCookie(new HashMap<String, String>(), params);

            /*执行请求*/
            HttpPost httpPost = new HttpPost(uri);
            httpPost = (HttpPost) HttpHelper.addHeaders(httpPost, cookieMap);

            /*执行请求*/
            HttpResult httpResult = HttpHelper.execute(httpPost);
            /*解析请求返回结果*/
            if (httpResult != null) {
                // A missing or empty body, or a status other than 200, counts as failure. The
                // HttpResult's own error code is used when present; otherwise the status code is
                // mapped through ErrorContentHash.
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
                        generalInfo = BigFileHandler.parseGeneralInfo(jsonStr);
                    } catch (Exception e) {
                        FileLogger.logThrowable(e);
                        e.printStackTrace();
                        // The parse could not replace generalInfo, so this still sets the code on
                        // the original instance.
                        generalInfo.errno = "22";
                        generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                    }
                    // Only a parsed code other than "0" reaches LoginRetryHelper. A true answer
                    // repeats the cancellation with the same link, and that result is returned.
                    if(generalInfo != null && generalInfo.errno != null && !generalInfo.errno.equals("0")){
                        LoginRetryHelper loginRetryHelper = new LoginRetryHelper();
                        if(loginRetryHelper.handleLoginResult(generalInfo.errno)){
                            generalInfo = cancelShareLink(link);
                        }
                    }
                }
            } else {
                // A null HttpResult from execute becomes error code 10.
                generalInfo.errno = "10";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
            }
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            generalInfo.errno = "70";
            generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
        }

        return generalInfo;
    };
}
