/*
 * Fallback screen that shows only a fixed "Update failed" text view built in code.
 */
package com.qihoo.explorer.update;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UpdateFailedActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView v = new TextView(this);
		v.setText("Update failed");
		setContentView(v);
	}

}
