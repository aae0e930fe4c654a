package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

/**
 * Plain holder of a total and a FileItem2 list. items starts as null.
 */
public class ItemGroup {
	public int total;
	public ArrayList<FileItem2> items;
}
