/*
 * Runs a file-sharing screen. Tapping the toggle starts WebService when the device has a local IP,
 * and shows the server URL built from that IP. With no IP it offers to create a hotspot through a
 * confirm dialog; startAp creates the hotspot and starts a WifiPollThread. stopAp stops the
 * service, passes the saved apEnabled flag to WifiUtils.toggleHotspot and resets the views.
 * Because onPause and onDestroy both call stopAp, sharing lasts only while the screen is in the
 * foreground. A dim-screen wake lock is held between onResume and onPause.
 */
package com.qihoo.explorer.afs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.afs.server.WebService;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AssetCopier;
import com.qihoo.explorer.util.BitmapUtils;
import com.qihoo.explorer.util.WifiUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;

public class AFSActivity extends Activity implements View.OnClickListener {
	
    /**
     * Hotspot name, used in the create-hotspot message and passed to toggleHotspot when sharing
     * stops.
     */
    String apSsid = "360FileAP";
    String apPassword = "";
    /**
     * Set in startAp from the Wi-Fi state read before the hotspot is created, and handed back to
     * toggleHotspot in stopAp.
     */
    boolean apEnabled = false;
    
    private PowerManager.WakeLock wakeLock = null;
    
    /**
     * True only after onClick has started the service and filled in the URL. stopAp clears it.
     */
    boolean running = false;
    TextView urlText;
    TextView urlTipText;
    Button toggleButton;
    private Intent serviceIntent;
    private WifiStateReceiver wifiReceiver;
    private ImageView wifiImageView;
    private TextView wifiNameText;
    
    private Bitmap wifiBitmap = null;
    private Bitmap offBitmap = null;
    
    ProgressDialog2 apDialog;
    
    private final int timeoutMs = 30000;
    
    /**
     * The dialog is kept in apDialog so dismissDialog can close it later. ApCreateCallback
     * receives its progress events.
     */
    void showCreatingDialog() {
    	apDialog = new ProgressDialog2(AFSActivity.this, true);
    	apDialog.setTitle(getString(R.string.afs_creating_ap_tip));
    	apDialog.hideBackgroundButton();
    	apDialog.setProgressListener(new ApCreateCallback(this));
    	apDialog.show();
    }
    
    /**
     * For example, highlight("x") returns "<font color=#ff0000>x</font>".
     */
    static String highlight(String string) {
    	return "<font color=#ff0000>" +  string + "</font>";
    }
    
    void dismissDialog() {
    	// Dismissing after the activity is finishing, or when the dialog is not showing, is
    	// skipped.
    	if(!isFinishing() && apDialog != null && apDialog.isShowing()) {
    		apDialog.dismiss();
    	}
    }
    
    private void showCreateApDialog() {
    	String msg = getString(R.string.afs_create_ap_dialog_message, apSsid);
    	new ConfirmDialog(this, new CreateApDialogListener(this)).setMessage(msg).setTitle(getString(R.string.afs_title)).setOkText(getString(R.string.afs_create_ap)).show();
    }
    
    void startAp(String ssid, String password) {
    	// remember whether wifi was enabled before creating the hotspot
    	apEnabled = 3 == WifiUtils.getWifiState2();
    	WifiUtils.createHotspot(ssid, password, apEnabled);
    	// The poll thread is started right after the hotspot call, which returns before the
    	// hotspot is up.
    	new WifiPollThread(this).start();
    }
    
    private void startPolling() {
    	new WifiPollThread(this).start();
    }
    
    boolean pollCancelled = false;
    /**
     * Runs on every pause and destroy, even when nothing was started. The "stopped" toast appears
     * only if running was true.
     */
    final void stopAp() {
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        WifiUtils.toggleHotspot(apSsid, apEnabled);
        if(running) {
        	running = false;
        	AndroidUtils.showToast(this, R.string.afs_service_stoped);
        }
        urlTipText.setText("");
        urlText.setText("");
        toggleButton.setText(R.string.afs_start_btn);
        updateWifiView(getWifiName());
    }
    
    final void startWebService() {
    	// Checked by class name, so a service that is already running is not started a second
    	// time.
    	if(!AndroidUtils.isServiceRunning(WebService.class.getName())) {
    		startService(serviceIntent);
    	}
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.toggle_btn:
			if(!running) { // start service
				String ip = WifiUtils.getLocalIp();
				// A null IP means there is no network. The create-hotspot dialog is shown instead,
				// and running stays false.
				if(ip == null) {
					showCreateApDialog();
					break;
				}
				
				startWebService();
                
                urlTipText.setText(getString(R.string.afs_url_default_tip, ip));
                String url = buildUrl(ip);
                urlText.setText(url);
				
				toggleButton.setText(R.string.afs_stop_btn);
				
				// finally, mark the service as running
				running = true;
			} else { // stop service
				stopAp();
			}
			break;
		default:
			break;
		}
    }

    static String getWifiName() {
    	String ip = WifiUtils.getLocalIp();
    	// With no local IP the name comes back empty, and updateWifiView then shows the Wi-Fi-off
    	// text and icon.
    	return TextUtils.isEmpty(ip) ? "" : WifiUtils.getSsid();
    }
    
    final void updateWifiView(String ssid) {
        // Both views are looked up again on every call, so this works before initViews has stored
        // them.
        wifiImageView = (ImageView) findViewById(R.id.wifi_img);
        wifiNameText = (TextView) findViewById(R.id.wifi_name);
    	if(!TextUtils.isEmpty(ssid)) {	        	
        	wifiNameText.setText(ssid);
        	wifiImageView.setImageBitmap(wifiBitmap);
        } else {
        	wifiNameText.setText(R.string.afs_wifi_off);
        	wifiImageView.setImageBitmap(offBitmap);
        }
    }
    
    private void resetViews() {
        urlTipText.setText("");
        urlText.setText("");
        toggleButton.setText(R.string.afs_start_btn);
        updateWifiView(getWifiName());
    }
    
    private PowerManager.WakeLock getWakeLock() {
    	// Created once and reused. It stays null if no PowerManager is returned.
    	if(wakeLock == null) {
	        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	        if(pm != null) {
	        	wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AFSLock");
	        }
    	}
        return wakeLock;
    }

    static String buildUrl(String ip) {
    	return "http://" + ip + ":9360/";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.afs_main);
        // init views
        initViews();

        wifiReceiver = new WifiStateReceiver(this);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        
        // Prepare the intent which starts the web service
        serviceIntent = new Intent(this, WebService.class);
        
        AssetCopier.installAssets();
        
        // This only creates the lock. It is acquired in onResume.
        getWakeLock();
    }
    
    private void initViews() {
        wifiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_enable);
        // The off icon is a tinted copy of the Wi-Fi icon, so it has to be built after wifiBitmap
        // is decoded.
        offBitmap = BitmapUtils.tintBitmap(wifiBitmap, 200, 203, 207);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.afs_title);
        ImageButton back = (ImageButton) findViewById(R.id.left_btn);
        back.setOnClickListener(this);
        toggleButton = (Button) findViewById(R.id.toggle_btn);
        toggleButton.setOnClickListener(this);
        // running is still false in onCreate, so the start text is shown.
        toggleButton.setText(running ? R.string.afs_stop_btn : R.string.afs_start_btn);
        urlText = (TextView) findViewById(R.id.url_text);
        urlTipText = (TextView) findViewById(R.id.url_tip_text);
        updateWifiView(getWifiName());
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Only callbacks and messages posted with this activity as their token are removed.
    	handler.removeCallbacksAndMessages(AFSActivity.this);
    	unregisterReceiver(wifiReceiver);
        stopAp();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if(wakeLock != null) {
    		wakeLock.release();
    		// Nulled so that getWakeLock creates a new lock on the next onResume.
    		wakeLock = null;
    	}
    	stopAp();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(getWakeLock() != null) {
    		wakeLock.acquire();
    	}
    }
    
    /**
     * Receives the hotspot-ready and hotspot-failed messages and keeps a reference to this
     * activity.
     */
    final Handler handler = new ApStateHandler(this);
    private final int MSG_AP_READY = 101;
    private final int MSG_AP_FAILED = 102;
}
