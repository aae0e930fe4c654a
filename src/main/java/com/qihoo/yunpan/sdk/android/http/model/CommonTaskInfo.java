/*
 * Result holding two reward amounts as longs, both zero by default.
 */
package com.qihoo.yunpan.sdk.android.http.model;

public class CommonTaskInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public long reward_size = 0;
	public long reward_exp = 0;
}
