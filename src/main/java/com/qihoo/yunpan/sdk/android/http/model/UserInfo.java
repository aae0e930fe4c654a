/*
 * Serializable model carrying a single qid string, which stays null until assigned.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String qid = null;
}
