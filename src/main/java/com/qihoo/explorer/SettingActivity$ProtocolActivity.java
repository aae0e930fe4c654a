/*
 * Displays the user protocol. onCreate inflates the protocol layout, loads a bundled HTML asset
 * into the WebView with zoom controls off and a single-column layout, sets the title text, hides
 * the right title button, and gives the back button a browse_back background and a
 * ProtocolBackListener.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class SettingActivity$ProtocolActivity extends Activity {

	/**
	 * Duplicates the onCreate setup without setContentView, so it works only after the protocol
	 * layout is in place.
	 */
	private void initViews() {
		final WebView webView = (WebView) findViewById(R.id.protocol);
		webView.loadUrl("file:///android_asset/protocol.html");
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ImageButton button = (ImageButton) findViewById(R.id.left_btn);
		button.setBackgroundResource(R.drawable.browse_back);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new ProtocolBackListener(this));

		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.protocol_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.protocol);
		final WebView webView = (WebView) findViewById(R.id.protocol);
		webView.loadUrl("file:///android_asset/protocol.html");
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ImageButton button = (ImageButton) findViewById(R.id.left_btn);
		button.setBackgroundResource(R.drawable.browse_back);
		button.setVisibility(View.VISIBLE);
		// Back handling is left to ProtocolBackListener, which receives this activity.
		button.setOnClickListener(new ProtocolBackListener(this));

		Button rightBtn = (Button) findViewById(R.id.right_btn);
		// GONE removes the right button from the title bar, leaving the back button as the only
		// action.
		rightBtn.setVisibility(View.GONE);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.protocol_title);
	}
}
