/*
 * Base of the result types; the api classes treat errno "0" as success.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class GeneralInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String errno = null;
	public String errmsg = null;
}
