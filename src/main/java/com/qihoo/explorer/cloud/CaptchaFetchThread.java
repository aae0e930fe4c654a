/*
 * Runs new z().a() off the calling thread and reports through the handler: message 101 carries the
 * CaptchaInfo as its object, and the empty message 105 signals failure.
 */
package com.qihoo.explorer.cloud;

import android.os.Handler;

import com.qihoo.yunpan.sdk.android.http.a.z;
import com.qihoo.yunpan.sdk.android.http.model.CaptchaInfo;

final class CaptchaFetchThread extends Thread {

    final BaseLoginActivity activity;

    private final Handler handler;

    CaptchaFetchThread(final BaseLoginActivity activity, final Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        CaptchaInfo info = new z().a();
        // A null result, a null errno or any errno other than "0" all take the failure path.
        if (info == null || info.errno == null || !"0".equals(info.errno)) {
            handler.sendEmptyMessage(105);
            return;
        } else {
            handler.obtainMessage(101, info).sendToTarget();
        }

    }
}
