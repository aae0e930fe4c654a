/*
 * Shows a small floating view over other apps: onCreate inflates it and prepares system-alert
 * window parameters (not focusable, top-left gravity, 32 dp wide), but nothing appears until
 * positionAtCenter adds it. The attached flag makes the first placement call addView and later
 * ones updateViewLayout, and detachView, also run from onDestroy, removes it. Clients bind through
 * LocalBinder and register a ClipboardCallback with setCallback.
 */
package com.qihoo.explorer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

public class ClipboardService extends Service {

	public static final String TAG = "ClipboardService";

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private int statusBarHeight;
	private View floatView;

	/**
	 * True between addView and removeView, so the view is never added twice or removed when it
	 * isn't in the window.
	 */
	private boolean attached;

	ClipboardCallback callback;

	public static void init() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		floatView = LayoutInflater.from(this).inflate(R.layout.clipboard_enter_layout, null);
		// On SDK 10 and below the view uses a reversed background drawable.
		if (AndroidUtils.getSdkVersion() <= 10) {
			floatView.setBackgroundResource(R.drawable.clipboard_enter_reversed_bg);
		}
		floatView.setOnClickListener(new ViewClickListener(this));
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		// Only the width is fixed; the height stays WRAP_CONTENT.
		layoutParams.width = AndroidUtils.dpToPx(32.0f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		detachView();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public final void setCallback(ClipboardCallback callback) {
		this.callback = callback;
	}

	/**
	 * Places the view at the left edge, half of (display offset minus 100 dp) down, less the
	 * status bar height. Example: with an offset of 1280 and 100 dp = 200 px, y = 540; with a 50
	 * px status bar the window y is 490.
	 */
	public final void positionAtCenter() {
		int eh = AndroidUtils.getDisplayInfo().offset - AndroidUtils.dpToPx(100.0f);
		int y = eh / 2;
		// The status bar height is read once from the top of the visible display frame and cached;
		// a reading of 0 is taken again on the next call.
		if (statusBarHeight == 0) {
			View rootView = floatView.getRootView();
			Rect rect = new Rect();
			rootView.getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
		}
		layoutParams.x = 0;
		layoutParams.y = y - statusBarHeight;

		if (attached) {
			windowManager.updateViewLayout(floatView, layoutParams);
		} else {
			windowManager.addView(floatView, layoutParams);
			attached = true;
		}
	}

	/**
	 * Same placement as positionAtCenter, but with the caller's y.
	 */
	private void positionView(int y) {
		if (statusBarHeight == 0) {
			View rootView = floatView.getRootView();
			Rect rect = new Rect();
			rootView.getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
		}
		layoutParams.x = 0;
		layoutParams.y = y - statusBarHeight;

		if (attached) {
			windowManager.updateViewLayout(floatView, layoutParams);
		} else {
			windowManager.addView(floatView, layoutParams);
			attached = true;
		}
	}

	private void attachView() {
		if (attached) {
			windowManager.updateViewLayout(floatView, layoutParams);
		} else {
			windowManager.addView(floatView, layoutParams);
			attached = true;
		}
	}

	/**
	 * Does nothing if the view was never added.
	 */
	public final void detachView() {
		if (attached) {
			windowManager.removeView(floatView);
			attached = false;
		}
	}
}
