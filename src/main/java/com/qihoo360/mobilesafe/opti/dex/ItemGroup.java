package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Plain holder of a rule id, a total and a FileItem2 list (the matched digests). items starts as
 * null.
 */
public class ItemGroup {
	public int id;
	public int total;
	public ArrayList<FileItem2> items;
}
