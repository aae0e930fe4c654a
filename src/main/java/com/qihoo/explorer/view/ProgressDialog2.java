/*
 * Full-screen progress dialog with a title, status text, and cancel and run-in-background buttons.
 * Progress is either set directly as a percentage through updateProgress or counted step by step
 * with setMax and advance, and both paths only move the bar forward. Cancelling reports through
 * ProgressCancelListener, while the background button dismisses the dialog and calls onBackground,
 * each with the dialog's type.
 */
package com.qihoo.explorer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

public final class ProgressDialog2 extends BaseDialog implements View.OnClickListener {
	/**
	 * The view fields have no initializers, so the values bound by initView during the super
	 * constructor survive.
	 */
	private ProgressBar progressBar;
	private TextView titleView;
	private TextView displayText;
	private Button cancelButton;
	private Button backgroundButton;
	ProgressListener progressListener;
	/**
	 * Step total for advance; while it is 0, advance updates only the text.
	 */
	private int max = 0;
	private int count = 0;
	/**
	 * Highest percentage applied so far; smaller later values are ignored.
	 */
	private int progress = 0;
	public ProgressDialog2(Context context) {
		this(context, false);
	}

	/**
	 * Uses BaseDialog's full-screen-flag constructor and is always indeterminate.
	 */
	public ProgressDialog2(Context context, byte tag) {
		super(context, (byte) 0);
		setIndeterminate(true);
	}

	public ProgressDialog2(Context context, boolean indeterminate) {
		super(context);
		setIndeterminate(indeterminate);
	}

	private void setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
		// Indeterminate mode hides the status text, and passing false never shows it again.
		if (indeterminate) {
			displayText.setVisibility(View.GONE);
		}
	}
	
	private void setBackgroundRunVisible(boolean isShow) {
		this.cancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		backgroundButton.setLayoutParams(createButtonLayoutParams());
	}

	private static LinearLayout.LayoutParams createButtonLayoutParams() {
		int margin = AndroidUtils.dpToPx(36.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 0, margin, 0);
		return params;
	}


	@Override
	protected void initView() {
		this.setContentView(R.layout.dialog_progress);
		this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
		this.titleView = (TextView) findViewById(R.id.dialog_title);

		this.displayText = (TextView) findViewById(R.id.display_text);

		this.cancelButton = (Button) findViewById(R.id.dialog_cancel_btn);
		cancelButton.setOnClickListener(this);
		this.backgroundButton = (Button) findViewById(R.id.dialog_background_run_btn);
		backgroundButton.setOnClickListener(this);
		this.setOnCancelListener(new ProgressCancelListener(this));
	}

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void updateProgress(String content, int value) {
		if (!TextUtils.isEmpty(content)) {
			displayText.setText(content);
		}
		// The bar is capped at 100, but progress stores the raw value, so 120 shows 100 and
		// getProgress returns 120.
		if (value > progress) {
			progressBar.setProgress(Math.min(100, value));
			progress = value;
		}
	}

	/**
	 * Starts a fresh counted run; call it before advance.
	 */
	public void setMax(int value) {
		max = value;
		count = 0;
		progress = 0;
		progressBar.setProgress(0);
	}

	public void advance(String content) {
		// Empty content neither updates the text nor counts a step.
		if (!TextUtils.isEmpty(content)) {
			displayText.setText(content);
			count++;
			if (max > 0) {
				// With max 3, the steps give 33, 66 and 100 through integer division.
				int value = Math.min(100, count * 100 / max);
				if (value > progress) {
					progressBar.setProgress(value);
					progress = value;
				}
			}
		}
	}

	/**
	 * Returns this so calls can chain. Unlike setMax, it also clears max and the status text.
	 */
	public ProgressDialog2 resetProgress() {
		max = 0;
		progress = 0;
		count = 0;
		displayText.setText("");
		progressBar.setProgress(0);
		return this;
	}


	public void hideBackgroundButton() {
		backgroundButton.setVisibility(View.GONE);
		// With the background button gone, cancel takes the full width with 36 dp side margins.
		cancelButton.setLayoutParams(createButtonLayoutParams());
	}

	public int getProgress() {
		return progress;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel_btn:
			// cancel triggers ProgressCancelListener, which reports onCancel.
			this.cancel();
			break;
		case R.id.dialog_background_run_btn:
			// dismiss does not fire the cancel listener, so only onBackground is reported.
			this.dismiss();
			if (progressListener != null) {
				progressListener.onBackground(type);
			}
			break;
		}
	}
	
}
