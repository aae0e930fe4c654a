/*
 * Lists the children of a cloud directory path and returns a FileNodeList whose errno and errmsg
 * report success or failure. Instance fields hold the query options: paging, sort key and order,
 * thumbnail and preview flags, and an update-check key. getNodeList reads them when it builds the
 * GET parameters, so options must be set before the call and stay in effect for later calls on the
 * same instance. A non-null update key switches the request to File.getNodeListForMobile;
 * otherwise File.getNodeList is used. For the root path, the system library entry is removed from
 * the parsed list before it is returned.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.config.LoginRetryHelper;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.http.parser.BigFileHandler;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public final class NodeListFetcher {
    /**
     * Index of the first entry to fetch. The constructor sets -1, which leaves the start parameter
     * out.
     */
    private int start;
    /**
     * Page size. As with start, a negative value leaves the count parameter out of the request.
     */
    private int count;
    /**
     * When non-null, this selects the mobile listing action and is sent as check_update_key. An
     * empty string still counts as set.
     */
    private String checkUpdateKey;
    /**
     * Sent as skey using the constant's name; the constructor sets it to name.
     */
    private SortKey sortBy;
    /**
     * When true, the request adds thumb=1 and size=205_205; it starts false.
     */
    private boolean thumb = false;
    /**
     * When true, the request adds preview=1; it starts false.
     */
    private boolean preview = false;

    public NodeListFetcher() {
        this.count = -1;
        this.checkUpdateKey = null;
        this.start = -1;
        this.sortBy = SortKey.name;
    }

    private void setStart(int start) {
        this.start = start;
    }

    private void setSortBy(SortKey sortKey) {
        this.sortBy = sortKey;
    }

    // Hides the system library folder from the root listing
    private static void removeSysLib(FileNodeList fileNodeList) {
        if (!(fileNodeList == null || fileNodeList.data == null || fileNodeList.data.node_list == null || fileNodeList.data.node_list.isEmpty())) {
            int size = fileNodeList.data.node_list.size();
            for (int i = 0; i < size; i++) {
                YunFile yunFile = fileNodeList.data.node_list.get(i);
                if (yunFile != null && yunFile.name != null && yunFile.name.equalsIgnoreCase("/.360SysLib/")) {
                    fileNodeList.data.node_list.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * When true, isdesc=1 is sent; when false, no order parameter is added.
     */
    private boolean descending = false;

    private void setDescending(boolean descending) {
        this.descending = descending;
    }

    private void setCount(int count) {
        this.count = count;
    }

    private int getStart() {
        return this.start;
    }

    private int getCount() {
        return this.count;
    }

    private SortKey getSortBy() {
        return this.sortBy;
    }

    private boolean isDescending() {
        return this.descending;
    }

    private boolean isThumb() {
        return this.thumb;
    }

    private boolean isPreview() {
        return this.preview;
    }

    public final void disableThumb() {
        this.thumb = false;
    }

    public final void setCheckUpdateKey(String checkUpdateKey) {
        this.checkUpdateKey = checkUpdateKey;
    }

    /**
     * The path must be non-empty, or code 32 is returned with no request. For example, with the
     * defaults and path "/docs", the parameters are only path=/docs, the token and skey=name,
     * because start and count are -1 and both flags are false. The success path returns from
     * inside the try; if the parsed errno is not "0" and LoginRetryHelper.handleLoginResult
     * accepts it, the call recurses with the same path and the current options.
     */
    public final FileNodeList getNodeList(String str) {
        FileNodeList fileNodeList = new FileNodeList();
        try {
            if (str == null || str.equals("")) {
                fileNodeList.errno = "32";
                fileNodeList.errmsg = DownloadEvent.getErrorMessage(fileNodeList.errno);
            } else {
                URI uri;
                new HttpHelper();
                Map params = new HashMap();
                if (this.checkUpdateKey != null) {
                    uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.getNodeListForMobile");
                    params.put("check_update_key", this.checkUpdateKey);
                } else {
                    uri = HttpHelper.buildUri(SdkConfig.getApiUrl(), "File.getNodeList");
                }
                if (uri == null) {
                    fileNodeList.errno = "70";
                    fileNodeList.errmsg = DownloadEvent.getErrorMessage(fileNodeList.errno);
                } else {
                    Map headers = new HashMap();
                    params.put("path", str);
                    params.put("token", SdkConfig.getLoginToken());
                    if (this.thumb) {
                        params.put("thumb", "1");
                        params.put("size", "205_205");
                    }
                    if (this.preview) {
                        params.put("preview", "1");
                    }
                    params.put("skey", this.sortBy.toString());
                    if (this.descending) {
                        params.put("isdesc", "1");
                    }
                    // Zero is a valid start, so the test is >= 0; with start 20 and count 50, the
                    // request carries start=20 and count=50.
                    if (this.start >= 0) {
                        params.put("start", String.valueOf(this.start));
                    }
                    if (this.count >= 0) {
                        params.put("count", String.valueOf(this.count));
                    }
                    // The token and all options above pass through addCookie, and the returned map
                    // becomes the request headers.
                    headers = HttpHelper.addCookie(headers, params);
                    HttpResult result = HttpHelper.execute((HttpGet) HttpHelper.addHeaders(new HttpGet(uri), headers));
                    if (result == null) {
                        fileNodeList.errno = "10";
                        fileNodeList.errmsg = DownloadEvent.getErrorMessage(fileNodeList.errno);
                    } else if (result.body == null || result.body.length <= 0 || result.statusCode != HttpStatus.SC_OK) {
                        if (result.errno == null || result.errno.equals("")) {
                            fileNodeList.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                            fileNodeList.errmsg = DownloadEvent.getErrorMessage(fileNodeList.errno);
                        } else {
                            fileNodeList.errno = result.errno;
                            fileNodeList.errmsg = result.errmsg;
                        }
                    } else {
                        try {
                            new BigFileHandler();
                            fileNodeList = BigFileHandler.parseFileNodeList(new String(result.body, "UTF-8"));
                            // Only the exact string "/" counts as root. The removal runs before
                            // the login check, so a retried call strips the entry from its own
                            // result as well.
                            if (str.equals("/")) {
                                removeSysLib(fileNodeList);
                            }
                        } catch (Exception e) {
                            FileLogger.logThrowable(e);
                            e.printStackTrace();
                            // A decode or parse failure, including one raised inside removeSysLib,
                            // is returned as code 22 on a new list.
                            fileNodeList = new FileNodeList();
                            fileNodeList.errno = "22";
                            fileNodeList.errmsg = DownloadEvent.getErrorMessage(fileNodeList.errno);
                        }
                        // Repeat the request when the login handler accepts the error code
                        return (fileNodeList == null || fileNodeList.errno == null || fileNodeList.errno.equals("0") || !new LoginRetryHelper().handleLoginResult(fileNodeList.errno)) ? fileNodeList : getNodeList(str);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            fileNodeList.errno = "70";
            fileNodeList.errmsg = DownloadEvent.getErrorMessage(fileNodeList.errno);
            return fileNodeList;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            fileNodeList.errno = "70";
            fileNodeList.errmsg = DownloadEvent.getErrorMessage(fileNodeList.errno);
            return fileNodeList;
        }
        return fileNodeList;
    }

    public final void disablePreview() {
        this.preview = false;
    }
}
