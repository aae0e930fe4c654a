/*
 * One block to upload; uploadBlock rejects the defaults because it needs bsize above 0 and
 * non-empty tid and bhash.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class UploadBlock implements Serializable {
	private static final long serialVersionUID = 1L;

	public long bsize = 0;
	public long boffset = 0;
	public String bhash = null;
	public String qid = null;
	public String tid = null;
	public int bidx = 0;
	public int found = 0;
	public int status = 0;
	public int state = 0;
}
