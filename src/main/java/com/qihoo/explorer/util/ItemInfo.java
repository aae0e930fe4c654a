package com.qihoo.explorer.util;

/**
 * A recommended app for a file type: its name, page address, description, extra text, tag, and
 * its package name as author.
 */
public final class ItemInfo {
	public String title;
	public String url;
	public String description;
	public String extra;
	public String tag;
	public String author;
}
