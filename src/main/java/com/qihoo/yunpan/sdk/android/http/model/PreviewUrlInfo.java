/*
 * Result mapping string keys to preview URLs; the map is null by default.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.util.HashMap;

public class PreviewUrlInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public HashMap<String, String> urls = null;
}
