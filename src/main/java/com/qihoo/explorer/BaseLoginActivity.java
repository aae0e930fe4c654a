/*
 * Holds the integer codes that login-related screens share for request kinds, error kinds and
 * handler messages. It also declares protected references to the account, password and captcha
 * inputs, the captcha image, the login layout and the loading view. This class never assigns those
 * references, so a subclass must set them before it uses them.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;

public class BaseLoginActivity extends Activity {

	/**
	 * Request kinds run from 1 to 5, with REQUEST_NONE as 0. The error kinds that follow continue
	 * from 6 to 9.
	 */
	public static final int REQUEST_NONE = 0;
	public static final int REQUEST_LOGIN = 0x0001;
	public static final int REQUEST_REGISTER = 0x0002;
	public static final int REQUEST_RESET = 0x0003;
	public static final int REQUEST_BIND = 0x0004;
	public static final int REQUEST_VERIFY = 0x0005;
	public static final int ERROR_NETWORK = 0x0006;
	public static final int ERROR_ACCOUNT = 0x0007;
	public static final int ERROR_PASSWORD = 0x0008;
	public static final int ERROR_CAPTCHA = 0x0009;
	public static final int MSG_LOGIN_SUCCESS = 0x000F;
	public static final int MSG_LOGIN_FAILED = 0x000B;
	public static final int MSG_TIMEOUT = 0x0010;
	public static final int ERROR_SERVER = 0x0006;
	public static final int MSG_CANCEL = 0x0014;
	public static final int REQUEST_PICK = 0x0065;
	/**
	 * All six view fields start as null here and stay null until a subclass assigns them.
	 */
	protected QAccountEditText accountEdit;
	protected QPasswordEditText passwordEdit;
	protected EditText captchaEdit;
	protected ImageView captchaImage;
	protected RelativeLayout loginLayout;
	protected View loadingView;
}
