package com.qihoo.explorer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A recommended app that is not installed: choosing it opens its download page.
 */
final class UrlOpenWayItem extends OpenWayItem {
	final String title;
	final String url;
	final String description;
	final String extra;
	final String tag;
	private final Drawable icon;

	UrlOpenWayItem(Context context, String title, String url, String description, String extra, String tag) {
		this.title = title;
		this.url = url;
		this.description = description;
		this.extra = extra;
		this.tag = tag;
		this.icon = context.getResources().getDrawable(R.drawable.iapk);
	}

	@Override
	String getPackageName() {
		return url;
	}

	@Override
	CharSequence getLabel() {
		return title;
	}

	@Override
	Drawable getIcon() {
		return icon;
	}

	/** An app still to be downloaded cannot be the default. */
	@Override
	boolean isDefault() {
		return false;
	}

	@Override
	void configureIntent(Intent intent) {
		intent.setData(Uri.parse(url));
	}
}
