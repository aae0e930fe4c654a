/*
 * Holds a user level answer: its data starts as a non-null Data object, and every level and
 * experience counter in it starts at zero.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class UserLevelInfo extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public Data data = new Data();

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		public int level = 0;
		public int nextlevel = 0;
		public int upgrade_progress = 0;
		public long exp = 0;
		public long nextexp = 0;
		public long current_level_minexp = 0;
		public long upgrade_exp = 0;
	}
}
