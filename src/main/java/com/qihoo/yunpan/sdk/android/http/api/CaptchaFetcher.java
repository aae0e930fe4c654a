/*
 * Fetches a captcha image over HTTP and returns it as a decoded Bitmap inside a CaptchaInfo,
 * together with an "sc" response header and an error code. getCaptcha asks buildCaptchaUri for a
 * signed query URI, runs a GET through HttpHelper, and decodes the body only for a 200 status with
 * a non-empty body. Every failure becomes an errno string plus a message from DownloadEvent
 * instead of an exception, so callers must check errno; it is "0" only when a bitmap was decoded.
 * The height and width fields become the request's size parameters.
 */
package com.qihoo.yunpan.sdk.android.http.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.HttpHelper;
import com.qihoo.yunpan.sdk.android.http.HttpResult;
import com.qihoo.yunpan.sdk.android.http.model.CaptchaInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取验证码
 *
 */
public final class CaptchaFetcher {
    /**
     * Default captcha height sent as the "height" query parameter. Its setter is private and never
     * called here, so requests use 30.
     */
    private int height = 30;
    /**
     * Default captcha width sent as "width". Like height, it stays 50 because nothing here calls
     * the setter.
     */
    private int width = 50;

    /**
     * 构造函数
     */
    public CaptchaFetcher() {
    }

    /**
     * 设置高度
     */
    private void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取高度
     */
    private int getHeight() {
        return this.height;
    }

    /**
     * 设置宽度
     */
    private void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取宽度
     */
    private int getWidth() {
        return this.width;
    }

    /**
     * 构造获取验证码地址
     */
    private URI buildCaptchaUri() {
        URI uri = null;

        // Parameter order matters. "sig" is computed over the five entries already in the list, so
        // a parameter added after it would not be part of the signature.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        {
            parameters.add(new BasicNameValuePair("method",
                "UserIntf.getCaptcha"));
            parameters.add(new BasicNameValuePair("from", SdkConfig.productName));
            parameters.add(new BasicNameValuePair("v", SdkConfig.getAppVersionName()));
            parameters.add(new BasicNameValuePair("height", String.valueOf(this.height)));
            parameters.add(new BasicNameValuePair("width", String.valueOf(this.width)));
            parameters.add(new BasicNameValuePair("sig", HttpHelper.sign(parameters,
                SdkConfig.buildHash)));
        }

        try {
            // Port -1 means the URI carries no explicit port, so the scheme default applies. The
            // parameters are form-encoded as UTF-8 into the query, and there is no fragment. Any
            // failure is logged and yields null, which getCaptcha reports as errno "70".
            uri = URIUtils.createURI("http", "login.example", -1,
                "/intf.php", URLEncodedUtils.format(parameters, "UTF-8")
                , null);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            e.printStackTrace();
            uri = null;
        }

        return uri;
    }

    /**获取验证码
     * @return 注意返回销毁建议调用bitmap.recycle()
     */
    public final CaptchaInfo getCaptcha() {
        // Starts from an empty CaptchaInfo. Each branch below sets errno, and errmsg on failures,
        // before the method returns.
        CaptchaInfo info = new CaptchaInfo();

        try {
            URI uri = this.buildCaptchaUri();
            if (uri != null) {
                HttpResult result = null;
                {
                    HttpGet request = new HttpGet(uri);
                    result = new HttpHelper().execute(request);
                }

                if (result != null) {
                    // Only a 200 with at least one body byte is decoded. For example, a 404 or an
                    // empty 200 body skips decoding and gets its errno from ErrorContentHash based
                    // on the status code.
                    if (result.body != null && result.body.length > 0 && result.statusCode == 200
                        ) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // ARGB_8888 keeps full colour at 4 bytes per pixel, and a sample size
                            // of 1 decodes at full resolution. A 50 by 30 image therefore takes
                            // about 6000 bytes.
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inSampleSize = 1;
                            // decodeByteArray returns null for undecodable bytes rather than
                            // throwing, so a null captcha is reported as errno "70".
                            info.captcha = BitmapFactory.decodeByteArray(result.body, 0,
                                result.body.length, options);

                            if (result.headers != null) {
                                // Checks the lowercase key first, then the uppercase one. Any
                                // other casing of the header leaves sc unset even when the bitmap
                                // decodes.
                                if (result.headers.containsKey("sc")) {
                                    info.sc = result.headers.get("sc");
                                } else if (result.headers.containsKey("SC")) {
                                    info.sc = result.headers.get("SC");
                                }
                            }

                            if (info.captcha == null) {
                                info.errno = "70";
                                info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                            } else {
                                info.errno = "0";
                            }
                        } catch (OutOfMemoryError e) {
                            FileLogger.logThrowable(e);
                            e.printStackTrace();
                            info.errno = "60";
                            info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                        } catch (Exception e) {
                            FileLogger.logThrowable(e);
                            e.printStackTrace();
                            info.errno = "70";
                            info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                        }

                    } else {
                        info.errno = ErrorContentHash.getHttpErrorCode(result.statusCode);
                        info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                    }
                } else {
                    // A null HttpResult means no response was obtained, reported as "10".
                    info.errno = "10";
                    info.errmsg = DownloadEvent.getErrorMessage(info.errno);
                }
            } else {
                // buildCaptchaUri returns null only when URI creation threw, so no request is
                // sent.
                info.errno = "70";
                info.errmsg = DownloadEvent.getErrorMessage(info.errno);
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
