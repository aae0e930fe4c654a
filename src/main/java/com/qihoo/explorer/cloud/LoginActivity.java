/*
 * Runs the sign-in screen: initViews wires the account, password and captcha fields and the
 * title-bar buttons, and attemptLogin checks the input, queues a CloudLoginTask with TaskManager
 * and shows a progress dialog. The dialog's type holds the id of the task it waits for. Replies
 * reach this activity through the listener registered in onResume and the handler field. The
 * handle* methods use msg.arg2 as a task id and msg.arg1 as an error code, and touch the dialog
 * only when its type matches, so a reply for an older task leaves the current dialog alone.
 */
package com.qihoo.explorer.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.task.CloudLoginTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.QAccountEditText;
import com.qihoo.explorer.view.QPasswordEditText;

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {
	/**
	 * Key passed to unregisterListener in onPause and onDestroy; it is the only handle this class
	 * keeps for removing the listener added in onResume.
	 */
	private final String requestTag = "LoginActivity";
	/**
	 * Created on the first login attempt and reused after that; its type is compared with msg.arg2
	 * in every handler method.
	 */
	ProgressDialog2 loadingDialog;
	/**
	 * Sent with each login task; this class never assigns it, though it is package-private and
	 * other code in the package can.
	 */
	String captchaToken;
	/**
	 * Passed to fetchCaptcha for captcha replies; its queued messages are cleared in onDestroy.
	 */
	Handler handler = new LoginHandler(this);

	
	private void initViews() {
		TextView forget_pwd = (TextView) findViewById(R.id.find_password);
		// The link text is wrapped in an anchor, and LinkMovementMethod below makes that anchor
		// respond to taps.
		forget_pwd.setText(Html.fromHtml("<a href=\"http://passport.example/findpwdwap\">"+getString(R.string.yunpan_find_password)+"</a>"));
		forget_pwd.setMovementMethod(LinkMovementMethod.getInstance());

		accountEdit = (QAccountEditText) findViewById(R.id.qaet_account);
		accountEdit.setSubmitListener(new LoginDialogListener(this));
		// The drop-down is 24dp narrower than the display's position value.
		accountEdit.setDropDownWidth(AndroidUtils.getDisplayInfo().position 
				- AndroidUtils.dpToPx(24.0F));
		
		passwordEdit = (QPasswordEditText) findViewById(R.id.qpet_password);
		passwordEdit.setEditorActionListener(new LoginEditorListener(this));
		
		captchaImage = (ImageView) findViewById(R.id.captcha_img);
		captchaImage.setOnClickListener(this);
		captchaLayout = (RelativeLayout) findViewById(R.id.captcha_layout);
		captchaLine = findViewById(R.id.captcha_line);
		
		captchaEdit = (EditText) findViewById(R.id.captcha_edit);
		// The captcha field shares the editor-action behaviour of the password field, each with
		// its own LoginEditorListener.
		captchaEdit.setOnEditorActionListener(new LoginEditorListener(this));
		
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		
		ImageButton left = (ImageButton) findViewById(R.id.left_btn);
		left.setOnClickListener(this);
		
		Button right = (Button) findViewById(R.id.right_btn);
		right.setText(R.string.go_reg);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.login);
		
		ImageView right_line = (ImageView) findViewById(R.id.right_line);
		right_line.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Finishes the activity only when the visible dialog belongs to the task in arg2; any other
	 * message is dropped and the screen stays open.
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
	 * Checks run in order and stop at the first failure, which shows a toast and usually moves
	 * focus to the field at fault. The password is not trimmed, so spaces count toward its length:
	 * 5 characters gives pwd_short, 21 gives pwd_long, and 6 to 20 pass.
	 */
	final void attemptLogin() {
		String account = accountEdit.getText2().toString().trim();
		String password = passwordEdit.getInputText().toString();
		String captcha = captchaEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			AndroidUtils.showToast(R.string.empty_accout_tip);
			accountEdit.requestInputFocus();
			return;
		}
		// Accounts that begin with this prefix are refused before any task is queued.
		if (account.startsWith("360U")) {
			AndroidUtils.showToast(R.string.start_with_360u);
			accountEdit.requestInputFocus();
			return;
		}

		if (TextUtils.isEmpty(password)) {
			AndroidUtils.showToast(R.string.empty_password_tip);
			passwordEdit.requestInputFocus();
			return;
		}

		if (password.length() < 6) {
			AndroidUtils.showToast(R.string.pwd_short);
			passwordEdit.requestInputFocus();
			return;
		}
		if (password.length() > 20) {
			AndroidUtils.showToast(R.string.pwd_long);
			passwordEdit.requestInputFocus();
			return;
		}
		// A captcha is required only while its layout is visible; otherwise an empty captcha is
		// sent.
		if (captchaLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(captcha)
				) {
			AndroidUtils.showToast(R.string.empty_captcha_tip);
			return;
		}
		
		// The task id is stored on the dialog after show(), so later replies can be matched to
		// this attempt.
		int taskId = TaskManager.getInstance().addTask(
				new CloudLoginTask(account, password, captcha, captchaToken));
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog2(this, true);
			loadingDialog.hideBackgroundButton();
			loadingDialog.setTitle(getString(R.string.logining));
			loadingDialog.setProgressListener(new LoginCancelListener(this));
		}
		loadingDialog.show();
		loadingDialog.setType(taskId);
	}

	private void showLoadingDialog(int taskId){
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog2(this, true);
			loadingDialog.hideBackgroundButton();
			loadingDialog.setTitle(getString(R.string.logining));
			loadingDialog.setProgressListener(new LoginCancelListener(this));
		}
		loadingDialog.show();
		loadingDialog.setType(taskId);
	}

	/**
	 * The dialog closes only when the task ids match, but the toast below is shown for every
	 * reply, including stale ones.
	 */
	void handleLoginResult(Message msg){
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
			
		case 5007:   
		case 5008: 
		case 5009: 
		case 5020: 
		case 5023: 
		case 5021: 
		case 5025: 
			// isShown() also checks ancestor visibility, so the captcha is refreshed only when it
			// is actually on screen.
			if(captchaLayout.isShown()){
				refreshCaptcha();
			}
			AndroidUtils.showToast(getErrorMessage(errorCode)); 
			break;
		
		// Codes 5010 and 5011 refresh the captcha whether or not its layout is visible.
		case 5010: 
			refreshCaptcha();
			AndroidUtils.showToast(getString(R.string.fail_insert_captcha, getString(R.string.login))); 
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
	 * Same id-matched dismissal as dismissDialog, followed by a toast that is always shown.
	 */
	void handleLoginFail(Message msg){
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
		// This screen finishes after starting registration, so it does not stay underneath.
		case R.id.right_btn:
			mIntent = new Intent(this, RegActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.left_btn:
			// Uses the account field's window token to close the keyboard before the activity
			// finishes.
			AndroidUtils.hideSoftInput(accountEdit.getWindowToken());
			finish();
			break;
		case R.id.login:
			attemptLogin();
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
		setContentView(R.layout.cloud_login);
		initViews();
		
		AndroidUtils.scheduleDelayedTask(accountEdit.getContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages so none are handled after destruction.
		handler.removeCallbacksAndMessages(null);
		TaskManager.getInstance().unregisterListener(requestTag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Together with onResume, this keeps the task listener active only while the screen is in
		// the foreground.
		TaskManager.getInstance().unregisterListener(requestTag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new listener is registered on each resume. Focus goes to the account field when it is
		// empty and to the password field otherwise.
		TaskManager.getInstance().registerListener(new LoginMessageTarget(this));
		
		if (TextUtils.isEmpty(accountEdit.getText2())) {
			accountEdit.requestInputFocus();
		} else {
			passwordEdit.requestInputFocus();
		}
	}
	
}
