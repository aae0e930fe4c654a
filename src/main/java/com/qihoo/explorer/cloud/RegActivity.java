/*
 * Runs the registration screen with the same structure as the login screen. initViews wires the
 * fields and buttons, and attemptRegister checks the input, queues a CloudRegisterTask and shows a
 * progress dialog whose type is the task id. Replies carry the task id in msg.arg2 and an error
 * code in msg.arg1. The handler methods close the dialog only when its type matches that id, and
 * pick a toast, plus a captcha refresh for some codes, from the code.
 */
package com.qihoo.explorer.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.CloudRegisterTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;

public class RegActivity extends BaseLoginActivity implements View.OnClickListener {
	/**
	 * Key used in onPause and onDestroy to remove the listener registered in onResume.
	 */
	private final String requestTag = "RegActivity";
	/**
	 * Created on the first registration attempt and reused; its type holds the id of the task
	 * being waited on.
	 */
	ProgressDialog2 loadingDialog;
	/**
	 * Sent with each register task; this class never assigns it.
	 */
	String captchaToken;
	/**
	 * Handler passed to fetchCaptcha; its messages are cleared in onDestroy.
	 */
	Handler handler = new RegHandler(this);
	
	private void initViews() {
		accountEdit = (QAccountEditText) findViewById(R.id.qaet_account);
		accountEdit.setSubmitListener(new RegDialogListener(this));
		// The drop-down is 24dp narrower than the display's position value.
		accountEdit.setDropDownWidth(AndroidUtils.getDisplayInfo().position  
				- AndroidUtils.dpToPx(24.0F));
		
		passwordEdit = (QPasswordEditText) findViewById(R.id.qpet_password);
		passwordEdit.setEditorActionListener(new RegEditorListener(this));
		
		captchaImage = (ImageView) findViewById(R.id.captcha_img);
		captchaImage.setOnClickListener(this);
		captchaLayout = (RelativeLayout) findViewById(R.id.captcha_layout);
		captchaLine = findViewById(R.id.captcha_line);
		
		captchaEdit = (EditText) findViewById(R.id.captcha_edit);
		captchaEdit.setOnEditorActionListener(new RegEditorListener(this));

		Button login = (Button) findViewById(R.id.reglogin);
		login.setOnClickListener(this);
		
		ImageButton left = (ImageButton) findViewById(R.id.left_btn);
		left.setOnClickListener(this);
		
		Button right = (Button) findViewById(R.id.right_btn);
		right.setText(R.string.go_login);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.reg);
		
		ImageView right_line = (ImageView) findViewById(R.id.right_line);
		right_line.setVisibility(View.VISIBLE);
	}

	/**
	 * Finishes the screen only for the task the visible dialog belongs to.
	 */
	void handleFinishMessage(Message msg){
		final int taskId = msg.arg2;
		if (loadingDialog != null
				&& loadingDialog.isShowing()
				&& loadingDialog.getType() == taskId) {
			loadingDialog.dismiss();
			finish();
		}
	}
	  
	/**
	 * Same checks as login, but the account must pass AppUtils.isEmail, and no failure moves
	 * focus. The password is not trimmed: "abc12" (5) is too short, 21 characters is too long, and
	 * 6 to 20 pass.
	 */
	final void attemptRegister() {
		String account = accountEdit.getText2().toString().trim();
		String password = passwordEdit.getInputText().toString();
		String captcha = captchaEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			AndroidUtils.showToast(R.string.empty_accout_tip);
			return;
		}
		if (!AppUtils.isEmail(account)) {
			AndroidUtils.showToast(R.string.reg_account_error_tip);
			return;
		}

		if (TextUtils.isEmpty(password)) {
			AndroidUtils.showToast(R.string.empty_password_tip);
			return;
		}

		if (password.length() < 6) {
			AndroidUtils.showToast(R.string.pwd_short);
			return;
		}
		if (password.length() > 20) {
			AndroidUtils.showToast(R.string.pwd_long);
			return;
		}
		// An empty captcha is rejected only when the captcha layout is visible.
		if (captchaLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(captcha)
				) {
			AndroidUtils.showToast(R.string.empty_captcha_tip);
			return;
		}
		
		// The returned id is stored on the dialog after show() so replies for this attempt can be
		// matched.
		int taskId = TaskManager.getInstance().addTask(new CloudRegisterTask(account,
				password, captcha, captchaToken));
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog2(this, true);
			loadingDialog.hideBackgroundButton();
			loadingDialog.setTitle(getString(R.string.reging));
			loadingDialog.setProgressListener(new RegCancelListener(this));
		}
		loadingDialog.show();
		loadingDialog.setType(taskId);
	}

	private void showLoadingDialog(int taskId){
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog2(this, true);
			loadingDialog.hideBackgroundButton();
			loadingDialog.setTitle(getString(R.string.reging));
			loadingDialog.setProgressListener(new RegCancelListener(this));
		}
		loadingDialog.show();
		loadingDialog.setType(taskId);
	}
	
	/**
	 * Compared with login, codes 5003 and 5005 also take the shared-message branch. The toast is
	 * shown even when the task id does not match.
	 */
	void handleRegResult(Message msg){
		final int errorCode = msg.arg1;
		final int taskId = msg.arg2;
		if (loadingDialog != null
				&& loadingDialog.isShowing()
				&& loadingDialog.getType() == taskId) {
			loadingDialog.dismiss();
		}
		switch (errorCode) {
		case 10:
		case 20:
		case 21:
		case 22:
			AndroidUtils.showToast(R.string.network_err); 
			break;
		case 9999:
			AndroidUtils.showToast(R.string.server_err); 
			break;
			
		case 5003: 
		case 5005: 
		case 5007: 
		case 5008: 
		case 5009: 
		case 5020: 
		case 5021: 
		case 5023: 
		case 5025: 
			// Refreshes only when the captcha is actually on screen, because isShown() also checks
			// ancestors.
			if(captchaLayout.isShown()){
				refreshCaptcha();
			}
			AndroidUtils.showToast(getErrorMessage(errorCode)); 
			break;
		// Codes 5010 and 5011 always refresh the captcha.
		case 5010: 
			refreshCaptcha();
			AndroidUtils.showToast(getString(R.string.fail_insert_captcha, getString(R.string.reg))); 
			break;
		case 5011: 
			refreshCaptcha();
			AndroidUtils.showToast(R.string.captcha_err); 
			break;
		default:
			AndroidUtils.showToast(R.string.unknown_err); 
			break;
		}
	}
	
	final void refreshCaptcha(){
		fetchCaptcha(handler);
	}
	
	void dismissDialog(Message msg){
		final int taskId = msg.arg2;
		if (loadingDialog != null
				&& loadingDialog.isShowing()
				&& loadingDialog.getType() == taskId) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Closes the matching dialog, then always shows the login_fail toast.
	 */
	void handleRegFail(Message msg){
		final int taskId = msg.arg2;
		if (loadingDialog != null
				&& loadingDialog.isShowing()
				&& loadingDialog.getType() == taskId) {
			loadingDialog.dismiss();
		}
		AndroidUtils.showToast(R.string.login_fail); 
	}
	

	@Override
	public void onClick(View v) {
		int mId = v.getId();
		Intent mIntent;
		switch(mId){
		// Opens login and finishes this screen so it does not stay beneath.
		case R.id.right_btn: 
			mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.left_btn: 
			// Closes the keyboard before finishing.
			AndroidUtils.hideSoftInput(accountEdit.getWindowToken());
			finish();
			break;
		case R.id.reglogin: 
			attemptRegister();
			break;
		case R.id.captcha_img:
			refreshCaptcha();
			break;
		default:
			break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_reg);

		initViews();
		
		AndroidUtils.scheduleDelayedTask(accountEdit.getContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued handler work so nothing is handled after destruction.
		handler.removeCallbacksAndMessages(null);
		TaskManager.getInstance().unregisterListener(requestTag);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The listener stays registered only between onResume and onPause.
		TaskManager.getInstance().unregisterListener(requestTag);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers a new listener on every resume; unlike login, this does not move input focus.
		TaskManager.getInstance().registerListener(new RegMessageTarget(this));
	}
	
}
