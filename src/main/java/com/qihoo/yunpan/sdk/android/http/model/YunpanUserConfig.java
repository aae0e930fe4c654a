/*
 * Holds a configuration answer: the raw text in jsonStr, a cid, and five server addresses. Each
 * address is created empty, so its http and https fields start null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class YunpanUserConfig extends GeneralInfo {
	private static final long serialVersionUID = 1L;

	public String jsonStr = null;
	public String cid = null;
	public Address dl_url = new Address();
	public Address api_url = new Address();
	public Address q_url = new Address();
	public Address wapi_url = new Address();
	public Address up_url = new Address();

	/** One server address as the config answer gives it. */
	public static class Address implements Serializable {
		private static final long serialVersionUID = 1L;

		public String http = null;
		public String https = null;
	}
}
