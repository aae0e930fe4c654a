/*
 * One block of a file's metadata; size and offset default to -1, marking them as unset.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

public class BlockInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long bsize = -1;
	public long boffset = -1;
	public String bhash = null;
	public String bidx = null;
	public String dt = null;
}
