/*
 * Shared base for the account screens: it holds the form views, the password length bounds and a
 * table mapping server error codes to message resources, and starts captcha fetching on a new
 * thread.
 */
package com.qihoo.explorer.cloud;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.explorer.R;
import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;

public class BaseLoginActivity extends Activity {

	protected static final int LOGIN_REQUEST_CODE = 101;
	protected static final int REG_REQUEST_CODE = 105;

	protected final int minPwdLength = 6;
	protected final int maxPwdLength = 20;

	protected View submitView;
	protected QAccountEditText accountEdit;
	protected QPasswordEditText passwordEdit;

	protected EditText captchaEdit;
	protected ImageView captchaImage;

	protected RelativeLayout captchaLayout;
	protected View captchaLine;

	/**
	 * Parallel to errorMessages: the code at index i maps to the message at index i, so both
	 * arrays must stay the same length and order.
	 */
	protected Integer[] errorCodes = new Integer[] { 
			5003, 
			5005, 
			5009, 
			5021,// 密码太短
			5020, 
			5025,
			5007, 
			5008, 
			5023 };

	protected Integer[] errorMessages = new Integer[] { 
			R.string.email_already,
			R.string.email_improper, 
			R.string.pwd_error, 
			R.string.too_short, // 密码太短
			R.string.too_long, 
			R.string.pwd_err_more, 
			R.string.account_not_exist,
			R.string.account_cant_login, 
			R.string.start_with_360u 
	};

	/**
	 * Linear search that stops at the first matching code; for example 5021 sits at index 3 and
	 * yields too_short, while any code not listed yields unknown_err.
	 */
	protected final int getErrorMessage(int errorCode) {
		int messageResId = R.string.unknown_err;
		final int N = this.errorCodes.length;
		for (int index = 0; index < N; ++index) {
			final int error = this.errorCodes[index];
			if (error == errorCode) {
				messageResId = this.errorMessages[index];
				break;
			}
		}
		return messageResId;
	}

	/**
	 * Starts a new CaptchaThread on each call, passing it the given handler.
	 */
	protected final void fetchCaptcha(Handler handler) {
		final CaptchaThread captchaThread = new CaptchaThread(this, handler);
		captchaThread.start();
	}
}
