/*
 * Fetches a captcha on its own thread and reports the result through the handler: message 101
 * carries the CaptchaInfo when its errno is "0", and any other result, including a null reply,
 * sends the empty message 105.
 */
package com.qihoo.explorer.cloud;

import android.os.Handler;

import com.qihoo.yunpan.sdk.android.http.api.CaptchaFetcher;
import com.qihoo.yunpan.sdk.android.http.model.CaptchaInfo;

final class CaptchaThread extends Thread {
	final BaseLoginActivity activity;
	private final Handler handler;

	CaptchaThread(BaseLoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		CaptchaInfo captchaInfo = new CaptchaFetcher().getCaptcha();
		if (captchaInfo != null && captchaInfo.errno != null
				&& "0".equals(captchaInfo.errno))
			this.handler.obtainMessage(101, captchaInfo).sendToTarget();
		else
			this.handler.sendEmptyMessage(105);
	}
}
