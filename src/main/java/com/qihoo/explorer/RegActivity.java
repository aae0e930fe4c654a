/*
 * Shows the registration form, validates an email account, a password and an optional captcha, and
 * hands registration to a RegTask on a new thread. register calls the server and maps error
 * numbers to handler messages. On success it keeps the new qid and sends message 8. finishLogin
 * later uses that qid to fetch login info and save NAME and QID to preferences. The context field
 * must be set in onCreate before initViews runs, since the loading dialog, the error image and the
 * preferences all go through it.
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
import android.text.TextUtils;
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
import com.qihoo.explorer.util.EmailValidator;
import com.qihoo.explorer.view.AccountListener;
import com.qihoo.explorer.view.LoadingDialog;
import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;
import com.qihoo.yunpan.sdk.android.account.AccountApi;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.request.RegisterRequest;

public class RegActivity extends BaseLoginActivity implements View.OnClickListener {
    public final static String sourceCode = "E";
    private Button regButton;
    private AccountListener accountListener = null;
    
    String userName;
    /**
     * Empty until register succeeds; finishLogin reads it, so it gives useful results only after a
     * successful register.
     */
    private String qid;
    /**
     * Set to this activity in onCreate and used for dialogs, resources and preferences.
     */
    Context context;
    public Handler handler = new RegHandler(this);
    LoadingDialog loadingDialog;
    
    private void initViews() {
    	
    	
		accountEdit = (QAccountEditText) findViewById(R.id.qaet_account);
		accountListener = new RegAccountWatcher(RegActivity.this);
		accountEdit.setAccountListener(accountListener);
        // The drop-down width is the screen width less 24 dp, converted to pixels.
        accountEdit.setDropDownWidth( DialogUtils.getScreenSize().width - DialogUtils.dipToPx(22+2));

        passwordEdit = (QPasswordEditText) findViewById(R.id.qpet_password);
        passwordEdit.setPasswordListener(new RegPasswordWatcher(this));
        
        // Needs context already set, which onCreate does before calling initViews.
        loadingDialog = new LoadingDialog(context, (byte) 0);
        
        loginLayout = (RelativeLayout) findViewById(R.id.show_captcha);
        captchaImage = (ImageView) findViewById(R.id.img_captcha);
        loadingView = findViewById(R.id.captcha_line);
        
		captchaEdit = (EditText) findViewById(R.id.captcha);
		
		regButton = (Button) findViewById(R.id.reglogin);
		
		regButton.setOnClickListener(this);
		captchaImage.setOnClickListener(this);
		
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setText(R.string.go_login);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		ImageButton btn = (ImageButton) findViewById(R.id.left_btn);
		btn.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.reg);
		
		((ImageView) findViewById(R.id.right_line)).setVisibility(View.VISIBLE);
    }
    
    final void loadCaptcha() {
		// Message 9 goes out before the blocking fetch; the image arrives later as message 7.
		handler.sendEmptyMessage(9);
		// The fetch is synchronous over the network. On null, message 15 is sent and the bundled
		// error image is used, so message 7 always carries a bitmap.
		final Bitmap bm = CaptchaLoader.loadCaptcha(handler);
		Bitmap errorDrawable = null;
		if (bm == null) {
			handler.sendEmptyMessage(15);
			errorDrawable = BitmapFactory.decodeResource(context.getResources(), R.drawable.captcha_error);
		}
		Message msg = handler.obtainMessage(7);
		msg.obj = (bm != null ? bm : errorDrawable);
		handler.sendMessage(msg);
	}
    
	final void attemptRegister() {
		// The password is not trimmed, so spaces count toward its 6 to 20 character limit.
		String account = accountEdit.getAccount().toString().trim();
		String password = passwordEdit.getPassword().toString();
		String captchaCode = captchaEdit.getText().toString().trim();    		
		
		// Checks stop at the first failure and only show a message; no field is given focus.
		if(TextUtils.isEmpty(account)) {
			DialogUtils.showMessage(context, R.string.empty_accout_tip);
			return;
		}
		
		// The account must pass EmailValidator, so only email addresses get through to
		// registration.
		if(!EmailValidator.isEmail(account)) {
			DialogUtils.showMessage(context, R.string.pls_enter_email);
			return;
		}
		
		if(TextUtils.isEmpty(password)) {
			DialogUtils.showMessage(context, R.string.empty_password_tip);
			return;
		}
		
		// Length 5 fails here, 6 and 20 pass, and 21 fails below.
		if(password.length() < 6) {
			DialogUtils.showMessage(context, R.string.pwd_short);
			return;
		}
		if(password.length() > 20) {
			DialogUtils.showMessage(context, R.string.pwd_long);
			return;
		}
		
		// The captcha code is only required while its layout is visible.
		if(loginLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaCode)) {
			DialogUtils.showMessage(context, R.string.empty_captcha_tip);
			return;
		}
		
        loadingDialog.getAnimation().start();
        loadingDialog.show();
		
		// The loading dialog is already showing when the task thread starts.
		new Thread(new RegTask(this, account, password, captchaCode)).start();
		
	}
	
	/**
	 * Depends on the qid saved by register. It returns false when the info lookup fails or errno
	 * is not "0". Otherwise it stores the typed account as NAME with the qid, commits
	 * synchronously, then resets the captcha session.
	 */
	public final boolean finishLogin(String account) {
		AccountApi utils = new AccountApi();
		UserLoginInfo loginInfo = utils.getLoginInfo(qid);
		
		boolean success = true;
		if (loginInfo == null
				|| loginInfo.errno == null
				|| !loginInfo.errno.equals("0")) {
			success = false;
		} else {
			SharedPreferences sp = context.getSharedPreferences("SettingInfos", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("NAME", account);
			editor.putString("QID", qid);
			editor.commit();
			CaptchaLoader.resetSession();
		}
		
		return success;
	}
	
	public final boolean register(String qidName, String password, String captchaCode, String captchaSession) {
		RegisterRequest regRequest = new RegisterRequest();
		
		// The captcha session and code are set on the request before register is called, so they
		// go with it.
		regRequest.setCaptchaSession(captchaSession);
		regRequest.setCaptchaCode(captchaCode);
		
		UserCenterInfo monitor = regRequest.register(qidName, password);
		
		boolean success = true;
		// Success needs errno "0" and a user. A missing response or errno maps to -1 and the
		// default branch, which sends messages 1 then 70.
		if(monitor == null || monitor.errno == null || !monitor.errno.equals("0") || monitor.user == null) {
			success = false;
			int errno = (monitor == null || monitor.errno == null) ? -1 : Integer.valueOf(monitor.errno);
			switch (errno) {
				case 10: {
					handler.sendEmptyMessage(10);
					break;
				}
				case 20: {
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(20);
					break;
				}
				case 21: {
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(21);
					break;
				}
				case 5003: {
					handler.sendEmptyMessage(5003);
					break;
				}
				case 5005: {
					handler.sendEmptyMessage(5005);
					break;
				}
				// The server wants a captcha: message 16 goes out, and a new image is fetched at
				// once on this same thread.
				case 5010: {
					handler.sendEmptyMessage(16);
					loadCaptcha();
					break;
				}
				case 5011: {
					handler.sendEmptyMessage(5011);
					break;
				}
				case 5009: {
					handler.sendEmptyMessage(5009);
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
				case 5025: {
					handler.sendEmptyMessage(5025);
					break;
				}
				case 9999: {
					handler.sendEmptyMessage(9999);
					break;
				}
				default: {
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(70);
					break;
				}
			}
		} else {
			// The qid is kept for finishLogin, and message 8 reports the successful registration
			// to the handler.
			qid = monitor.user.qid;
			handler.sendEmptyMessage(8);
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
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// The login screen replaces this one rather than stacking over it.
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
			
			case R.id.reglogin : {
				attemptRegister();
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_reg);
		// Must come before initViews, which builds the loading dialog from context.
		context = this;
		
		initViews();
		
		DialogUtils.showKeyboard(accountEdit.getContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

}
