/*
 * Asks an update server whether a newer version exists and returns what the server describes.
 * checkUpdate opens a GET to the configured url through openStream, optionally via the proxy,
 * reads the first line of the body as UTF-8 and hands it to parseUpdateInfo, which builds an
 * UpdateInfo2 from its JSON fields. Each failure along the way (network, non-200 status, read
 * error or malformed JSON) ends as a null result rather than an exception. setUrl and setProxy
 * take effect only if called before checkUpdate.
 */
package com.qihoo.appupdate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Copied once from AppUpdateConfig.debug when the class loads, so later changes to that flag
     * are not seen.
     */
    private static final boolean DEBUG;
    private static final String USER_AGENT = "Appupdate model";
    public static final Logger LOGGER = Logger.getLogger(UpdateChecker.class.getName());

    private String url = "http://update.cloudstore.example/update_check.html";
    public ProxyConfig proxy;

    // The returned stream is closed by the caller.
    private InputStream openStream(String url) {
        // Holds the body stream only for a 200 response; any other status or any throwable leaves
        // it null.
        InputStream ret = null;
        HttpHost targetProxy = null;
        try {
            HttpUriRequest request = new HttpGet(url);
            BasicHttpParams params = new BasicHttpParams();

            // 60 * 1000 = 60000 ms, used for both the connection timeout and the socket read
            // timeout.
            int timeout = 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            HttpClient httpClient = new DefaultHttpClient(params);

            if (null != this.proxy) {
                String host = proxy.getProxyHost();
                int port = proxy.getProxyPort();
                // The proxy is applied only when it has a non-null host and a positive port;
                // otherwise the request goes direct.
                if (null != host && port > 0) {
                    targetProxy = new HttpHost(host, port, "http");
                    httpClient.getParams().setParameter("http.route.default-proxy", targetProxy);
                }
            }
            request.setHeader("User-Agent", USER_AGENT);
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (DEBUG) {
                LOGGER.info("Get response for " + request.getURI() + ", status:" + statusCode);
            }
            if (statusCode == HttpStatus.SC_OK) {
                ret = response.getEntity().getContent();
            } else {
                // A non-200 response gives the caller no stream to close, so the connection
                // manager is shut down here.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;

    }

    private static UpdateInfo2 parseUpdateInfo(String trimmedJson) {
        UpdateInfo2 info = null;
        // Null input, from no stream or no line read, yields null without parsing.
        if (null != trimmedJson) {
            info = new UpdateInfo2();
            if (DEBUG) {
                LOGGER.warning(trimmedJson);
            }

            try {
                JSONObject jsonObj = new JSONObject(trimmedJson);
                // Absent fields fall back: verCode and minVerCode to -1, verName and url to null,
                // md5 and description to the empty string.
                int verCode = jsonObj.optInt("verCode", -1);
                String verName = jsonObj.optString("verName", null);
                String url = jsonObj.optString("url", null);
                String md5 = jsonObj.optString("md5");
                String desc = jsonObj.optString("description");
                int minVerCode = jsonObj.optInt("minVerCode", -1);

                // we require that the url is not null.
                // otherwise no update info is returned.
                if (null != verName && verCode > 0 && null != url) {
                    // Example: {"verCode":5,"verName":"1.2","url":"u"} passes and yields
                    // minVersionCode -1 and an empty md5, while verCode 0 fails the check and
                    // gives null.
                    info.versionCode = verCode;
                    info.versionName = verName;
                    info.downloadUrl = url;
                    info.description = desc;
                    info.md5 = md5;
                    info.minVersionCode = minVerCode;
                } else {
                    info = null;
                }
            } catch (JSONException e) {
                info = null;
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * packageName appears only in debug logging; the request always goes to url with no
     * per-package parameter.
     */
    public final UpdateInfo2 checkUpdate(String packageName) {
        UpdateInfo2 updateInfo = null;

        InputStream stream = openStream(url);
        BufferedReader reader = null;
        String textLine = null;
        if (null != stream) {
            try {
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                // Only the first line of the body is read, so the server's JSON must fit on a
                // single line.
                textLine = reader.readLine(); // one line only
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != reader) {
                        // Closing the reader also closes the stream that openStream leaves for its
                        // caller to close.
                        reader.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
            // Runs even after a read error; textLine then stays null and the result is null.
            updateInfo = parseUpdateInfo(textLine);
        } else {
            if (DEBUG) {
                LOGGER.warning("Network error when checking update");
            }
            if (DEBUG) {
                LOGGER.warning("Response format error when checking update for pkg:" + packageName);
            }
        }
        return updateInfo;
    }

    public final String getUrl() {
        return url;
    }

    public final void setProxy(ProxyConfig proxy) {
        this.proxy = proxy;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    static {
        DEBUG = AppUpdateConfig.debug;
    }
}
