/*
 * Posts a feedback message, a contact string and an optional zipped log to a feedback server, and
 * returns the errno field of the JSON reply. sendFeedback builds a multipart POST with fixed
 * option, app and contact-type parts. It attaches the compressed log only when a log name is given
 * and that file exists. It then reads the whole response body as UTF-8 and parses it. Any failure
 * yields -999. Once the client exists, its connections are shut down on every path, and an
 * existing temporary zip is deleted. The call blocks on network I/O.
 */
package com.qihoo.explorer.http;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/*
 * 反馈提交
 */
public final class FeedbackSender {
    
    /**
     * Only checked for null: a null activity makes sendFeedback return -999 without sending
     * anything.
     */
    private Activity activity = null;
    
    /**
     * Base address ending in '?', to which the pid and ver query parameters are appended directly.
     */
    private final String feedbackUrl = "http://feedback.example/filemanager/feedback?";  //反馈接收服务器
    
    private final String optionField = "opt_1";     //反馈类型
    private final String textField = "txt_1";       //反馈内容
    private final String appField = "app";          //应用标识
    private final String contactField = "contact";  //联系方式类型
    private final String contactTextField ="contact_text";  //联系方式
    private final String attachField = "attach";    //压缩日志
    
    /**
     * Name of the zip written to the send directory. It differs from the sendFeedback parameter of
     * the same name, which names the source log inside that method.
     */
    private final String logFileName = "log.zip";
    
    public FeedbackSender(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * Sends without a log: the empty name fails the isEmpty check, so nothing is attached.
     */
    private int sendFeedbackSimple(String contact, String feedbackContent) {
        return sendFeedback(contact, feedbackContent, "");
    }
    
    /**
     * 向反馈中心提交信息
     * 
     * @param contact
     * @param feedbackContent
     * @param logFileName
     * 
     * @return 服务器返回的errno, 未取得结果时为-999
     */
    public final int sendFeedback(final String contact, final String feedbackContent, final String logFileName) {
        // Sentinel for no parsed result. It stays -999 on rejected input, on any exception, or
        // when no response entity came back.
        int mFeedbackResult = -999;
        StringBuffer responseStr = new StringBuffer("");
        // A null contact, a null or empty feedback text, or a null activity skips the request
        // entirely; an empty contact is still sent.
        if (activity != null && contact != null && feedbackContent != null && !feedbackContent.equals("")) {
            DefaultHttpClient httpClient = null;
            File logFile = null;
            try {
                // 1. setup httpclient and request params
                HttpParams params = new BasicHttpParams();
                // Both the connect timeout and the socket-read timeout are 30 seconds.
                HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
                HttpConnectionParams.setSoTimeout(params, 30 * 1000);
                httpClient = new DefaultHttpClient(params);
                HttpPost request = new HttpPost(feedbackUrl + "pid=" + AppUtils.getChannelId() + "&ver=" +AndroidUtils.getVersionName());
                MultipartEntity reqEntity = new MultipartEntity();
                reqEntity.addPart(optionField, new StringBody("1"));
                // The feedback text and contact are encoded as UTF-8, while the fixed parts use
                // StringBody's default charset.
                reqEntity.addPart(textField, new StringBody(feedbackContent, Charset.forName("UTF-8")));
                reqEntity.addPart(appField, new StringBody("filemanager"));
                reqEntity.addPart(contactField, new StringBody("5"));
                reqEntity.addPart(contactTextField, new StringBody(contact, Charset.forName("UTF-8")));
                // 2. attach log
                File originLogFile = new File(AppConstants.CRASH_PATH + logFileName);
                if (!TextUtils.isEmpty(logFileName) && originLogFile.exists()) {
                    logFile = new File(AppConstants.CRASH_SEND_PATH + this.logFileName);
                    new ZipUtils();
                    // If zipping fails, the request is still sent without an attachment, and the
                    // finally block still removes any zip file that exists.
                    if (ZipUtils.zipFile(originLogFile, logFile)) {
                        reqEntity.addPart(attachField, new FileBody(logFile));
                    }
                }
                request.setEntity(reqEntity);
                // 3. request to feedback server
                HttpResponse httpResponse = null;
                httpResponse = httpClient.execute(request);
                // 4. assemble json response if success
                if (httpResponse != null) {
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        BufferedReader reader = null;
                        reader = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"));
                        if (responseStr.length() > 0)
                            responseStr.delete(0, responseStr.length() - 1);
                        String line = null;
                        // Lines are joined without the line terminators that readLine strips.
                        while (true) {
                            line = reader.readLine();
                            if (line == null)
                                break;
                            responseStr.append(line);
                        }
                        // A reply that is not JSON, or that lacks an errno convertible to int,
                        // throws; the catch then leaves the result at -999.
                        JSONObject respJSONObj = new JSONObject(responseStr.toString());
                        mFeedbackResult = respJSONObj.getInt("errno");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the request succeeded, releasing the client's connections
                // and removing the temporary zip from the send directory.
                if (httpClient != null && httpClient.getConnectionManager() != null)
                    httpClient.getConnectionManager().shutdown();
                // ensure delete log !
                if (logFile!= null && logFile.exists())
                    logFile.delete();
            }
        }
        return mFeedbackResult;
    }
}
