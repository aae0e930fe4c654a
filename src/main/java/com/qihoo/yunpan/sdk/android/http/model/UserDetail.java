/*
 * Account details result; data starts non-null, level is an int, the login, size, count and ver
 * fields are longs defaulting to 0, and the last login IP and image URL are strings.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class UserDetail extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public int level = 0;
		public long last_login_time = 0;
		public long login_count = 0;
		public long max_file_size = 0;
		public long count_node = 0;
		public long used_size = 0;
		public long total_size = 0;
		public long ver = 0;
		public String last_login_ip = null;
		public String image_url = null;
	}
}
