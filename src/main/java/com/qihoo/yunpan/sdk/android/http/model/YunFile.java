package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

/**
 * A node of the cloud tree. name is the full cloud path; folders (type 1) end with "/".
 * Times are in seconds.
 */
public class YunFile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String nid = null;
	public String qid = null;
	public String pid = null;
	public String name = null;
	public int type = 0;
	public long count_size = 0;
	public int status = 0;
	public int attribute = 0;
	public int favorite = 0;
	public long create_time = 0;
	public long modify_time = 0;
	public String file_hash = null;
	public int version = 0;
	public String mtime = null;
	public String scid = null;
	public String thumb = null;
	public String preview = null;
	public int file_category = 0;
	public String nv = null;

	/**
	 * Last segment of name, without a folder's trailing "/": "/a/b.txt" gives "b.txt", "/a/b/" gives "b".
	 */
	public String getFname() {
		if (name == null) {
			return "";
		}
		String path = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Parent folder of name, with its trailing "/": "/a/b.txt" gives "/a/", "/a/b/" gives "/a/".
	 */
	public String getPath() {
		if (name == null) {
			return "";
		}
		String path = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
		return path.substring(0, path.lastIndexOf('/') + 1);
	}
}
