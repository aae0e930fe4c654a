/*
 * Entry screen for the transfer feature: a back button closes it, and two buttons open either the
 * sending screen or the QR capture screen used for receiving, finishing this screen in every case.
 * Static fields hold Wi-Fi state shared with the other transfer screens. refreshConnectState
 * records whether the Wi-Fi state equals 3 and, if so, the SSID. onDestroy calls flushPendingInfo,
 * which toggles the hotspot only while pendingInfo is non-empty.
 */
package com.qihoo.explorer.transport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.transport.zxing.CaptureActivity;
import com.qihoo.explorer.util.WifiUtils;

/**
 * 蜻蜓传送任务.
 */
public class DragonflyActivity extends Activity implements View.OnClickListener {

	/**
	 * ReceiveFileActivity.onDestroy reads this flag to choose between disabling Wi-Fi and
	 * re-enabling the saved network named by connectedName.
	 */
	public static boolean isConnected = false;
	public static String connectedName = "";
	public static String prefKey = "360FileAP";
	public static String pendingInfo = "";

	/**
	 * Clearing pendingInfo after the toggle means repeated calls, one per onDestroy, toggle at
	 * most once for each pending value.
	 */
	public static void flushPendingInfo() {
		if (hasPendingInfo()) {
			WifiUtils.toggleHotspot("360FileAP", isConnected);
			pendingInfo = "";
		}
	}

	public static void refreshConnectState() {
		// connectedName is written only when connected, so after a disconnect it still holds the
		// last SSID seen.
		isConnected = (WifiUtils.getWifiState2() == 3);
		if (isConnected) 
			connectedName = WifiUtils.getSsid();
	}

	private void bindViews() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.dragonfly_title);

		ImageButton backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);

		Button sendFileButton = (Button) findViewById(R.id.send_file_btn);
		sendFileButton.setOnClickListener(this);

		Button receiveFileButton = (Button) findViewById(R.id.receive_file_btn);
		receiveFileButton.setOnClickListener(this);
	}

	private static boolean hasPendingInfo() {
		return !TextUtils.isEmpty(pendingInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_file_btn:
			Intent sendIntent = new Intent(this, SendFileActivity.class);
			startActivity(sendIntent);
			// Finishing removes this screen from the back stack, so backing out of the next screen
			// skips it.
			finish();
			break;
			
		case R.id.receive_file_btn:
			Intent receiveIntent = new Intent(this, CaptureActivity.class);
			startActivity(receiveIntent);
			finish();
			break;
			
		case R.id.left_btn:
			finish();
			break;
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragonfly_main);
		
		bindViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		flushPendingInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
