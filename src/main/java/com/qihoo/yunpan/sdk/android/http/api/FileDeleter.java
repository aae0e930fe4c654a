/*
 * Deletes one or more cloud files with a single File.delete GET request. Names are queued with
 * addName and kept in filesToDelete; delete joins them with "|" and sends the result as the fname
 * parameter, while the login token passes through HttpHelper.addCookie into headers. The outcome,
 * including every failure, comes back as a GeneralInfo whose errno and errmsg report it.
 * BigFileHandler parses that object when the server answers 200 with a body.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.CommonUtil;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public final class FileDeleter {
    /**
     * Holds the names for the next delete call and may contain duplicates. delete never clears it,
     * so a second delete sends the same names again along with any added since.
     */
    private List filesToDelete;

    public FileDeleter() {
        this.filesToDelete = new ArrayList();
    }

    private List getFilesToDelete() {
        return this.filesToDelete;
    }

    /**
     * Call addName successfully at least once first; otherwise the joined string is empty and code
     * 32 comes back with no request sent. If the parsed errno is not "0" and
     * LoginRetryHelper.handleLoginResult accepts it, delete runs again and re-joins the list as it
     * stands at that moment.
     */
    public final GeneralInfo delete() {
        GeneralInfo generalInfo = new GeneralInfo();
        // All queued names are sent in one request, separated by "|"
        String names = CommonUtil.joinNonEmpty(this.filesToDelete, "|");
        try {
            if (names == null || names.equals("")) {
                generalInfo.errno = "32";
                generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
            } else {
                new HttpHelper();
                URI uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.delete");
                Map params = new HashMap();
                Map headers = new HashMap();
                params.put("token", SdkConfig.getLoginToken());
                // All queued names share this one parameter, so after queuing two names the server
                // receives them together in a single request.
                params.put("fname", names);
                headers = HttpHelper.addCookie(headers, params);
                HttpResult result = HttpHelper.execute((HttpGet) HttpHelper.addHeaders(new HttpGet(uri), headers));
                if (result == null) {
                    generalInfo.errno = "10";
                    generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                } else if (result.body == null || result.body.length <= 0 || result.statusCode != HttpStatus.SC_OK) {
                    if (result.errno == null || result.errno.equals("")) {
                        generalInfo.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                        generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                    } else {
                        generalInfo.errno = result.errno;
                        generalInfo.errmsg = result.errmsg;
                    }
                } else {
                    try {
                        new BigFileHandler();
                        generalInfo = BigFileHandler.parseGeneralInfo(new String(result.body, "UTF-8"));
                    } catch (Exception e) {
                        FileLogger.logThrowable(e);
                        e.printStackTrace();
                        // A body that cannot be decoded as UTF-8 or parsed is reported as code 22
                        // on a new object.
                        generalInfo = new GeneralInfo();
                        generalInfo.errno = "22";
                        generalInfo.errmsg = DownloadEvent.getErrorMessage(generalInfo.errno);
                    }
                    // Repeat the request when the login handler accepts the error code
                    if (!(generalInfo == null || generalInfo.errno == null || generalInfo.errno.equals("0") || !new LoginRetryHelper().handleLoginResult(generalInfo.errno))) {
                        generalInfo = delete();
                    }
                }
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

    /**
     * Returns true only when the name was queued; null and empty names are refused with false. The
     * list is recreated if it is null, so queuing still works after the field has been cleared.
     */
    public final boolean addName(String str) {
        boolean added = false;
        if (!(str == null || str.equals(""))) {
            if (this.filesToDelete == null) {
                this.filesToDelete = new ArrayList();
            }
            this.filesToDelete.add(str);
            added = true;
        }
        return added;
    }
}
