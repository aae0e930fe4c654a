package com.qihoo.explorer.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;

import java.util.Calendar;

public final class AboutDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * initView has already run inside super(), so the text views are bound here. The fields have
	 * no initializers, so those assignments survive the super call.
	 */
	public AboutDialog(Context context) {
		super(context);
		websiteView.setText(context.getString(R.string.about_website, "http://www.filebrowser.example"));
		versionView.setText(context.getString(R.string.about_version, AndroidUtils.getVersionName()));
		// The year comes from the device clock each time a dialog is built.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		copyrightView.setText(context.getString(R.string.about_copyright, year));
	}

	private TextView titleView;
	private TextView websiteView;
	private TextView versionView;
	private TextView copyrightView;
	private Button okButton;

	@Override
	protected void initView() {
		this.setContentView(R.layout.dialog_about);
		this.titleView = (TextView) this.findViewById(R.id.dialog_title);
		titleView.setText(R.string.app_name);
		this.websiteView = (TextView) this.findViewById(R.id.website_text);
		this.versionView = (TextView) this.findViewById(R.id.version_text);
		this.copyrightView = (TextView) this.findViewById(R.id.copyright_text);
		this.okButton = (Button) this.findViewById(R.id.dialog_ok_btn);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the OK button is registered in initView, so any other id does nothing.
		case R.id.dialog_ok_btn:
			this.dismiss();
			break;
		}
	}

}
