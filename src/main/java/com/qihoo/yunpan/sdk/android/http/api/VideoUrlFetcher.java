/*
 * Fetches a static playback URL for a cloud video file through the File.getVideoOutputStaticUrl
 * action and returns it in a FileVideoUrlInfo together with errno and errmsg. The request is a
 * POST whose multipart body holds the file name, while the login token still goes through
 * HttpHelper.addCookie into headers. A 200 response is read twice: BigFileHandler.parseGeneralInfo
 * supplies the status fields, and a JSONObject supplies the data string used as the URL.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.FileVideoUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public final class VideoUrlFetcher {
    /**
     * Every exit returns directly from its own branch. The codes are 32 for a null or empty name,
     * 70 for an unbuildable URI or a thrown error, 10 for no response, and 22 for an unreadable
     * body. If the parsed errno is not "0" and LoginRetryHelper.handleLoginResult accepts it, the
     * whole POST is repeated recursively.
     */
    private FileVideoUrlInfo getVideoUrl(String str) {
        FileVideoUrlInfo parsedInfo;
        FileVideoUrlInfo fileVideoUrlInfo = new FileVideoUrlInfo();
        try {
            if (str == null || str.equals("")) {
                fileVideoUrlInfo.errno = "32";
                fileVideoUrlInfo.errmsg = DownloadEvent.getErrorMessage(fileVideoUrlInfo.errno);
                return fileVideoUrlInfo;
            }
            new HttpHelper();
            URI uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.getVideoOutputStaticUrl");
            if (uri == null) {
                fileVideoUrlInfo.errno = "70";
                fileVideoUrlInfo.errmsg = DownloadEvent.getErrorMessage(fileVideoUrlInfo.errno);
                return fileVideoUrlInfo;
            }
            Map params = new HashMap();
            Map headers = new HashMap();
            params.put("token", SdkConfig.getLoginToken());
            headers = HttpHelper.addCookie(headers, params);
            HttpPost httpPost = (HttpPost) HttpHelper.addHeaders(new HttpPost(uri), headers);
            // The file name goes in the multipart body
            MultipartEntity entity = new MultipartEntity();
            // The name travels as a UTF-8 encoded form part rather than in the URI, so its
            // characters reach the server without query encoding.
            entity.addPart("fname", new StringBody(str, Charset.forName("UTF-8")));
            httpPost.setEntity(entity);
            HttpResult result = HttpHelper.execute(httpPost);
            if (result == null) {
                fileVideoUrlInfo.errno = "10";
                fileVideoUrlInfo.errmsg = DownloadEvent.getErrorMessage(fileVideoUrlInfo.errno);
                return fileVideoUrlInfo;
            } else if (result.body == null || result.body.length <= 0 || result.statusCode != HttpStatus.SC_OK) {
                if (result.errno == null || result.errno.equals("")) {
                    fileVideoUrlInfo.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                    fileVideoUrlInfo.errmsg = DownloadEvent.getErrorMessage(fileVideoUrlInfo.errno);
                    return fileVideoUrlInfo;
                }
                fileVideoUrlInfo.errno = result.errno;
                fileVideoUrlInfo.errmsg = result.errmsg;
                return fileVideoUrlInfo;
            } else {
                try {
                    String response = new String(result.body, "UTF-8");
                    new BigFileHandler();
                    // Starts as a blank info. If the decoded text is empty, this blank object is
                    // what reaches the retry check.
                    parsedInfo = new FileVideoUrlInfo();
                    if (!response.equals("")) {
                        // Both parses read the same text. A body that is not a JSON object throws
                        // here and becomes code 22.
                        JSONObject jsonObject = new JSONObject(response);
                        GeneralInfo generalInfo = BigFileHandler.parseGeneralInfo(response);
                        parsedInfo.errno = generalInfo.errno;
                        parsedInfo.errmsg = generalInfo.errmsg;
                        // url stays unset when data is absent or JSON null, even if errno is "0".
                        if (!jsonObject.isNull("data")) {
                            parsedInfo.url = jsonObject.getString("data");
                        }
                    }
                } catch (Exception e) {
                    FileLogger.logThrowable(e);
                    e.printStackTrace();
                    parsedInfo = new FileVideoUrlInfo();
                    parsedInfo.errno = "22";
                    parsedInfo.errmsg = DownloadEvent.getErrorMessage(parsedInfo.errno);
                }
                // This inner guard catches errors from the login helper or the recursive retry and
                // stamps code 70 on parsedInfo. parsedInfo is never null here, because both
                // branches above create it.
                try {
                    // Repeat the request when the login handler accepts the error code
                    return (parsedInfo.errno == null || parsedInfo.errno.equals("0") || !new LoginRetryHelper().handleLoginResult(parsedInfo.errno)) ? parsedInfo : getVideoUrl(str);
                } catch (OutOfMemoryError e) {
                    FileLogger.logThrowable(e);
                    e.printStackTrace();
                    parsedInfo.errno = "70";
                    parsedInfo.errmsg = DownloadEvent.getErrorMessage(parsedInfo.errno);
                    return parsedInfo;
                } catch (Exception e) {
                    FileLogger.logThrowable(e);
                    e.printStackTrace();
                    parsedInfo.errno = "70";
                    parsedInfo.errmsg = DownloadEvent.getErrorMessage(parsedInfo.errno);
                    return parsedInfo;
                }
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            fileVideoUrlInfo.errno = "70";
            fileVideoUrlInfo.errmsg = DownloadEvent.getErrorMessage(fileVideoUrlInfo.errno);
            return fileVideoUrlInfo;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            fileVideoUrlInfo.errno = "70";
            fileVideoUrlInfo.errmsg = DownloadEvent.getErrorMessage(fileVideoUrlInfo.errno);
            return fileVideoUrlInfo;
        }
    }
}
