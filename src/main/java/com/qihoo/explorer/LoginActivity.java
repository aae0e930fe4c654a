/*
 * Shows the sign-in form, checks the typed account, password and captcha, then hands the sign-in
 * to a LoginTask on a new thread, and reports each outcome to the UI as numbered handler messages.
 * initViews wires the widgets, filling several fields declared in BaseLoginActivity, and sends
 * clicks to onClick, which starts attemptLogin or a captcha reload. attemptLogin validates input
 * in a fixed order and shows the loading dialog before starting the task. login calls the server
 * and maps each error number to messages. On success it checks the account again, saves the name
 * and id to preferences and broadcasts the login.
 */
package com.qihoo.explorer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.util.CaptchaLoader;
import com.qihoo.explorer.util.DialogUtils;
import com.qihoo.explorer.view.AccountListener;
import com.qihoo.explorer.view.LoadingDialog;
import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;
import com.qihoo.yunpan.sdk.android.account.AccountApi;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;

/**
 * 
 * 登录界面 
 *
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {
	
	String pendingAccount;

	public final static String sourceCode = "D";

    private AccountListener accountListener = null;
    private Button loginButton;
    LoadingDialog loadingDialog;
    /**
     * loadCaptcha runs on a background thread started from onClick, and login sends every outcome
     * as numbered messages, so results reach the screen only through this handler.
     */
    public Handler handler = new LoginHandler(this);
    
    private void initViews() {
		TextView findPassword = (TextView) findViewById(R.id.find_password);
		findPassword.setText(Html.fromHtml("<a href=\"http://account.example/findpwdwap\">" + getString(R.string.yunpan_find_password) + "</a>"));
		findPassword.setMovementMethod(LinkMovementMethod.getInstance());
		
		accountEdit = (QAccountEditText) findViewById(R.id.qaet_account);
		accountListener = new AccountWatcher(LoginActivity.this);
		accountEdit.setAccountListener(accountListener);
        // The account drop-down is as wide as the screen less 22 + 2 = 24 dp, converted to pixels.
        accountEdit.setDropDownWidth( DialogUtils.getScreenSize().width - DialogUtils.dipToPx(22 + 2));
		
		passwordEdit = (QPasswordEditText) findViewById(R.id.qpet_password);
        passwordEdit.setPasswordListener(new PasswordWatcher(this));
        
        loadingDialog = new LoadingDialog(this, (byte) 0);
        
        // These are inherited fields; loginLayout's visibility later decides whether a captcha
        // code is required.
        captchaImage = (ImageView) findViewById(R.id.img_captcha);
        loginLayout = (RelativeLayout) findViewById(R.id.show_captcha);
        loadingView = findViewById(R.id.captcha_line);
        
		loginButton = (Button) findViewById(R.id.login);
		
		captchaEdit = (EditText) findViewById(R.id.captcha);
		
		loginButton.setOnClickListener(this);
		captchaImage.setOnClickListener(this);
		
		ImageButton btn = (ImageButton) findViewById(R.id.left_btn);
		btn.setOnClickListener(this);
		
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setText(R.string.go_reg);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.login);
		
		((ImageView) findViewById(R.id.right_line)).setVisibility(View.VISIBLE);
    }
    /**
     * 加载验证码图片
     */
    final void loadCaptcha() {
    	// The fetch is synchronous, so callers must be off the UI thread. On null, message 15 is
    	// sent and a bundled error image stands in, so message 7 always carries a bitmap for the
    	// handler.
    	Bitmap bm = CaptchaLoader.loadCaptcha(handler);
		if (bm == null) {
			handler.sendEmptyMessage(15);
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.captcha_error);
		}
		Message msg = handler.obtainMessage(7);
		msg.obj = bm;
		handler.sendMessage(msg);
	}
    /**
     * 登录
     */
	final void attemptLogin() {
		// Account and captcha are trimmed but the password is not, so surrounding spaces count
		// toward its length.
		String account = accountEdit.getAccount().toString().trim();
		String password = passwordEdit.getPassword().toString();
		String captchaCode = captchaEdit.getText().toString().trim();
		// Checks run in this order and stop at the first failure. Each shows a message and, except
		// for the captcha check, moves focus to the field at fault.
		if(TextUtils.isEmpty(account)) {
			DialogUtils.showMessage(LoginActivity.this, R.string.empty_accout_tip);
			accountEdit.focusInput();
			return;
		}
		
		// Accounts beginning with this literal prefix are refused before any other check on the
		// password.
		if(account.startsWith("360U")) {
			DialogUtils.showMessage(LoginActivity.this, R.string.start_with_360u);
			accountEdit.focusInput();
			return;
		}
		
		if(TextUtils.isEmpty(password)) {
			DialogUtils.showMessage(LoginActivity.this, R.string.empty_password_tip);
			passwordEdit.focusInput();
			return;
		}
		
		// Accepted lengths are 6 to 20 inclusive: 5 characters fails here, 6 and 20 pass, and 21
		// fails below.
		if(password.length() < 6) {
			DialogUtils.showMessage(LoginActivity.this, R.string.pwd_short);
			passwordEdit.focusInput();
			return;
		}
		if(password.length() > 20) {
			DialogUtils.showMessage(LoginActivity.this, R.string.pwd_long);
			passwordEdit.focusInput();
			return;
		}
		
		// A captcha code is only demanded while the captcha layout is visible.
		if(loginLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaCode)) {
			DialogUtils.showMessage(LoginActivity.this, R.string.empty_captcha_tip);
			return;
		}
		
    	loadingDialog.getAnimation().start();
    	loadingDialog.show();
		// The dialog is started before the task, so it covers the form while the request runs on
		// its own thread.
		new Thread(new LoginTask(this, account, password, captchaCode)).start();
		
	}
	
	/**
	 * 是否登录成功，执行登录以及登录后相关操作
	 */
	public final boolean login(String qidName, String password, String captchaCode, String captchaSession) {
		// The network call runs on whatever thread calls login, and its reply drives every message
		// below.
		com.qihoo.yunpan.sdk.android.http.request.LoginRequest loginRequest = new com.qihoo.yunpan.sdk.android.http.request.LoginRequest(); 
		
		UserCenterInfo info = loginRequest.login(qidName, password, captchaCode, captchaSession);
		
		boolean success = true;
		// Success needs errno "0" plus a user with a qid; any missing piece counts as failure.
		if(info == null || info.errno == null || !info.errno.equals("0")
				|| info.user == null || info.user.qid == null) {
			success = false;
			// A missing response or errno becomes -1, which falls to the default branch and sends
			// messages 1 then 70.
			int errno = (info == null || info.errno == null) ? -1 : Integer.valueOf(info.errno);
			switch (errno) {
				case 21: {
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(21);
					break;
				}
				case 20: {
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(20);
					break;
				}
				
				// The server wants a captcha: message 16 is sent, and a fresh image is fetched on
				// this same thread before login returns.
				case 5010: {
					handler.sendEmptyMessage(16);
					loadCaptcha();
					break;
				}
				case 5007: {
					handler.sendEmptyMessage(5007);
					break;
				}
				case 5008: {
					handler.sendEmptyMessage(5008);
					break;
				}
				case 5009: {
					handler.sendEmptyMessage(5009);
					break;
				}
				case 5011: {
					handler.sendEmptyMessage(5011);
					break;
				}
				case 9999: {
					handler.sendEmptyMessage(9999);
					break;
				}
				case 5021: {
					handler.sendEmptyMessage(5021);
					break;
				}
				case 5020: {
					handler.sendEmptyMessage(5020);
					break;
				}
				case 5023: {
					handler.sendEmptyMessage(5023);
					break;
				}
				case 5025: {
					handler.sendEmptyMessage(5025);
					break;
				}
				case 10: {
					handler.sendEmptyMessage(10);
					break;
				}
				default: {
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(70);
					break;
				}
			}
			
			
		} else {
			// The qid from the sign-in reply is checked with a second call; if that fails, message
			// 4 is sent and login returns false.
			AccountApi accountApi = new AccountApi();
			UserLoginInfo l = accountApi.getLoginInfo(info.user.qid);
			if (l == null
					|| l.errno == null
					|| !l.errno.equals("0") ) {
				success = false;
				handler.sendEmptyMessage(4);
			} else {
				success = true;
				SharedPreferences sp = this.getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
				/**
				 * 将当前账户的 NAME 和 QID 保存
				 */
				sp.edit().putString("NAME", qidName).putString("QID", info.user.qid).commit();
				// commit() writes synchronously, so NAME (the typed name) and QID are stored
				// before the captcha session is reset and the login broadcast goes out.
				CaptchaLoader.resetSession();
				Intent intent = new Intent("com.qihoo.explorer.fragment.BROADCAST_YUNPAN_LOGIN");
				QihooApplication.getInstance().sendBroadcast(intent);
				
			}
		}
		
		return success;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn : {
				DialogUtils.hideKeyboard(accountEdit.getWindowToken());
				finish();
				break;
			}
			
			case R.id.right_btn : {
				Intent regintent = new Intent(LoginActivity.this, RegActivity.class);
				startActivity(regintent);
				// This screen closes once the registration screen opens, so it does not stay
				// underneath.
				finish();
				break;
			}
			
			case R.id.img_captcha : {
				// The image is fetched over the network, so off the UI thread.
				new Thread() {
					@Override
					public void run() {
						loadCaptcha();
					}
				}.start();
				break;
			}
			
			case R.id.login : {
				attemptLogin();
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		
		// Runs after setContentView, because it looks up views in that layout.
		initViews();
		
		DialogUtils.showKeyboard(accountEdit.getContext());
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// Focus goes to the account field when it is empty, otherwise to the password field.
		if(TextUtils.isEmpty(accountEdit.getAccount())){
			accountEdit.focusInput();
		}else{
			passwordEdit.focusInput();
		}
		
	}

}
