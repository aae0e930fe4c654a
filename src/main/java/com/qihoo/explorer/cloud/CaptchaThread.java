package com.qihoo.explorer.cloud;

import android.os.Handler;

import com.qihoo.yunpan.sdk.android.http.api.CaptchaFetcher;
import com.qihoo.yunpan.sdk.android.http.model.CaptchaInfo;

/**
 * Fetches a captcha off the main thread and posts the result to handler.
 */
final class CaptchaThread extends Thread {
	final BaseLoginActivity activity;
	private final Handler handler;

	CaptchaThread(BaseLoginActivity paramLoginActivity, Handler handler) {
		this.activity = paramLoginActivity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		CaptchaInfo localCaptchaInfo = new CaptchaFetcher().getCaptcha();
		// Only errno "0" counts as success and sends the info as message 101; null info, null
		// errno or any other errno sends 105.
		if (localCaptchaInfo != null && localCaptchaInfo.errno != null
				&& "0".equals(localCaptchaInfo.errno))
			this.handler.obtainMessage(101, localCaptchaInfo).sendToTarget();
		else
			this.handler.sendEmptyMessage(105);
	}
}
