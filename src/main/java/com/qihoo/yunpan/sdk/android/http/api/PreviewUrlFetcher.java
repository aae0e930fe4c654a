/*
 * Fetches online preview addresses for a batch of files, identified by nid and sized by a
 * ThumbnailSize, through the Thumb.getPreviewUrlByNidsV2 call. The method name, width and height
 * go into the query string through buildCommonParams and createUri. The login token goes in a
 * cookie, and the joined nids travel as a UTF-8 multipart form field in a POST body. The reply is
 * parsed together with the original nid list into a PreviewUrlInfo. A non-zero error code may make
 * LoginRetryHelper trigger a repeat of the whole request.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.config.ThumbnailSize;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.http.model.PreviewUrlInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.CommonUtil;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取文件在线预览地址
 *
 */
public final class PreviewUrlFetcher {
    /**
     * 构造方法
     */
    public PreviewUrlFetcher() {
    }

    /**
     * 获取文件在线预览地址
     *
     * @param nids 文件的nid列表
     * @param size 预览图尺寸
     * @return 预览地址信息
     */
    public final PreviewUrlInfo getPreviewUrls(final ArrayList<String> nids, final ThumbnailSize size) {
        // Returned on every path. For missing input it comes back without any error code assigned
        // here.
        PreviewUrlInfo previewUrlInfo = new PreviewUrlInfo();

        try {
            /*通过传入参数拼装请求URL*/
            final String joinedNids = CommonUtil.joinNonEmpty(nids, "|");
            // The nids are joined with "|". A null or empty join result, or a null size, ends the
            // call at once, before any request and without setting errno or errmsg.
            if (joinedNids == null || joinedNids.equals("") || size == null) {
                return previewUrlInfo;
            }

            new HttpHelper();
            // The list returned for the API method must accept additions, since width and height
            // are appended as decimal strings. For example, a 200 by 150 size adds width=200 and
            // height=150.
            List<NameValuePair> params = HttpHelper.buildCommonParams("Thumb.getPreviewUrlByNidsV2");
            params.add(new BasicNameValuePair("width", String.valueOf(size.getWidth())));
            params.add(new BasicNameValuePair("height", String.valueOf(size.getHeight())));
            URI uri = HttpHelper.createUri(SdkConfig.getApiUrl(), params);

            if (uri == null) {
                previewUrlInfo.errno = "70";
                previewUrlInfo.errmsg = DownloadEvent.getErrorMessage(previewUrlInfo.errno);
                return previewUrlInfo;
            }

            Map<String, String> cookieMap = new HashMap<String, String>();
            Map<String, String> cookieParams = new HashMap<String, String>();
            cookieParams.put("token", SdkConfig.getLoginToken());
            // Only the token is sent as a cookie here; the nids go in the request body instead of
            // the cookie or URL.
            cookieMap = HttpHelper.addCookie(new HashMap<String, String>(), cookieParams);

            /*执行请求*/
            HttpPost httpPost = new HttpPost(uri);
            httpPost = (HttpPost) HttpHelper.addHeaders(httpPost, cookieMap);
            MultipartEntity reqEntity = new MultipartEntity();
            // The joined nids form a single multipart part named "nids", encoded as UTF-8.
            reqEntity.addPart("nids", new StringBody(joinedNids, Charset.forName("UTF-8")));
            httpPost.setEntity(reqEntity);

            /*执行请求*/
            HttpResult httpResult = HttpHelper.execute(httpPost);
            /*解析请求返回结果*/
            if (httpResult != null) {
                // A missing or empty body, or any status other than 200, is a failure. The
                // HttpResult's own error code wins over a code mapped from the status.
                if (httpResult.body == null || httpResult.body.length <= 0 || httpResult.statusCode != 200) {
                    if (httpResult.errno != null && !httpResult.errno.equals("")) {
                        previewUrlInfo.errno = httpResult.errno;
                        previewUrlInfo.errmsg = httpResult.errmsg;
                    } else {
                        previewUrlInfo.errno = ErrorContentHash.getHttpErrorCode(httpResult.statusCode);
                        previewUrlInfo.errmsg = DownloadEvent.getErrorMessage(previewUrlInfo.errno);
                    }
                } else {
                    try {
                        String jsonStr = new String(httpResult.body, "UTF-8");
                        System.out.println(jsonStr);
                        new BigFileHandler();
                        // The nid list is passed to the parser along with the JSON. A decoding or
                        // parsing exception yields error code 22 on a new PreviewUrlInfo.
                        previewUrlInfo = BigFileHandler.parsePreviewUrl(jsonStr, nids);
                    } catch (Exception e) {
                        FileLogger.logThrowable(e);
                        e.printStackTrace();
                        previewUrlInfo = new PreviewUrlInfo();
                        previewUrlInfo.errno = "22";
                        previewUrlInfo.errmsg = DownloadEvent.getErrorMessage(previewUrlInfo.errno);
                    }
                    // A parsed code other than "0" goes to LoginRetryHelper. When it returns true,
                    // the same nids and size are requested again and that result is returned
                    // instead.
                    if (previewUrlInfo != null && previewUrlInfo.errno != null && !previewUrlInfo.errno.equals("0")) {
                        LoginRetryHelper loginRetryHelper = new LoginRetryHelper();
                        if (loginRetryHelper.handleLoginResult(previewUrlInfo.errno)) {
                            previewUrlInfo = getPreviewUrls(nids, size);
                        }
                    }
                }
            } else {
                // A null HttpResult from execute is reported as error code 10.
                previewUrlInfo.errno = "10";
                previewUrlInfo.errmsg = DownloadEvent.getErrorMessage(previewUrlInfo.errno);
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            previewUrlInfo.errno = "70";
            previewUrlInfo.errmsg = DownloadEvent.getErrorMessage(previewUrlInfo.errno);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            previewUrlInfo.errno = "70";
            previewUrlInfo.errmsg = DownloadEvent.getErrorMessage(previewUrlInfo.errno);
        }

        return previewUrlInfo;
    }

    ;
}
