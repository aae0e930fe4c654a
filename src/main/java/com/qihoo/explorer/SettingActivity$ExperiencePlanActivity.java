/*
 * Shows the user-experience plan screen. onCreate inflates the agreement layout, hides the right
 * title button, loads the plan text from a bundled HTML asset into a WebView, and sets a check box
 * from the stored "is_join_user_experience" flag. Changes to the box go to
 * ExperienceCheckListener, and the back button ends the activity through onClick.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.explorer.config.CommonPreferences;

public class SettingActivity$ExperiencePlanActivity extends Activity implements View.OnClickListener {
	CheckBox attendCheckBox;
	CommonPreferences prefs;

	/**
	 * Repeats the view setup done in onCreate but calls neither setContentView nor
	 * CommonPreferences.getInstance, so the layout must be set and prefs assigned first; with
	 * prefs still null the getBoolean call throws.
	 */
	private void initViews() {
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		((Button) findViewById(R.id.right_btn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.user_experience_title);
		// Defaults to true, so a user who never touched the box is shown as joined.
		boolean isJoin = prefs.getBoolean("is_join_user_experience", true);
		attendCheckBox = (CheckBox) findViewById(R.id.attend_view);
		attendCheckBox.setChecked(isJoin);
		// The button drawable is picked here to match the initial checked state.
		if (isJoin) {
			attendCheckBox.setButtonDrawable(R.drawable.selected);
		} else {
			attendCheckBox.setButtonDrawable(R.drawable.unselected);
		}
		attendCheckBox.setOnCheckedChangeListener(new ExperienceCheckListener(this));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/experience_plan.html");
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		// Single-column layout with zoom controls off fits the asset text to the width of the
		// view.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.agreement);
		prefs = CommonPreferences.getInstance();
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		((Button) findViewById(R.id.right_btn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.user_experience_title);
		boolean isJoin = prefs.getBoolean("is_join_user_experience", true);
		attendCheckBox = (CheckBox) findViewById(R.id.attend_view);
		attendCheckBox.setChecked(isJoin);
		if (isJoin) {
			attendCheckBox.setButtonDrawable(R.drawable.selected);
		} else {
			attendCheckBox.setButtonDrawable(R.drawable.unselected);
		}
		attendCheckBox.setOnCheckedChangeListener(new ExperienceCheckListener(this));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/experience_plan.html");
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_btn: {
				finish();
				break;
			}
			default: {
				break;
			}
		}
	}
}
