/*
 * Holds one exchange's outcome as filled by HttpHelper.execute; statusCode stays -1 when no status
 * line was read.
 */
package com.qihoo.yunpan.sdk.android.http;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

import java.util.Map;

public final class HttpResult extends GeneralInfo {
	private static final long serialVersionUID = 2968762139993058800L;

	public int statusCode = -1;
	
	public byte[] body = null;
	
	public Map<String, String> cookies = null;
	
	public Map<String, String> headers = null;
}
