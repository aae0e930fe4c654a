/*
 * Shows the feedback form. onCreate removes the window title, inflates the feedback layout, wires
 * the back and submit title buttons to FeedbackBackListener and FeedbackSubmitListener, and starts
 * an agreement check box as checked. It focuses the content field and raises the soft keyboard. If
 * a crash log path was stored under "CRASH_LOG_PATH", the content hint changes to a crash guide,
 * and onResume then clears that key.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.explorer.config.CommonPreferences;

public class SettingActivity$FeedbackActivity extends Activity {

	CheckBox agreeCheckBox;
	String crashLogPath;
	EditText contactEdit = null;
	EditText contentEdit = null;

	/**
	 * Same wiring as onCreate without the title-feature request, keyboard and crash hint; it
	 * assumes setContentView has already run, since findViewById finds nothing before that.
	 */
	private void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new FeedbackBackListener(this));

		View view = findViewById(R.id.right_line);
		view.setVisibility(View.VISIBLE);

		Button rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.feedback_rightbutton_text);
		rightButton.setOnClickListener(new FeedbackSubmitListener(this));

		agreeCheckBox = (CheckBox) findViewById(R.id.attend_view);
		agreeCheckBox.setChecked(true);
		agreeCheckBox.setButtonDrawable(R.drawable.selected);
		agreeCheckBox.setOnCheckedChangeListener(new FeedbackCheckListener(this));

		((TextView) findViewById(R.id.title_text)).setText(R.string.setting_feedback);

		contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView; Android throws if the content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		ImageButton leftButton = (ImageButton) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new FeedbackBackListener(this));

		View view = findViewById(R.id.right_line);
		view.setVisibility(View.VISIBLE);

		Button rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.feedback_rightbutton_text);
		rightButton.setOnClickListener(new FeedbackSubmitListener(this));

		agreeCheckBox = (CheckBox) findViewById(R.id.attend_view);
		agreeCheckBox.setChecked(true);
		agreeCheckBox.setButtonDrawable(R.drawable.selected);
		agreeCheckBox.setOnCheckedChangeListener(new FeedbackCheckListener(this));

		((TextView) findViewById(R.id.title_text)).setText(R.string.setting_feedback);

		contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);

		InputMethodManager inputMannager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Focus goes to the content field first, so the keyboard that is toggled next types into
		// it.
		contentEdit.requestFocus();
		inputMannager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		crashLogPath = CommonPreferences.getInstance().getString("CRASH_LOG_PATH");
		// TextUtils.isEmpty treats both null and "" as no crash log.
		if (!TextUtils.isEmpty(crashLogPath)) {
			contentEdit.setHint(R.string.crash_dialog_guide);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate reads the key before the first onResume, so the crash hint is shown once;
		// clearing it here keeps a later recreation of the screen from showing the crash guide
		// again.
		CommonPreferences.getInstance().putString("CRASH_LOG_PATH", "");
	}
}
