/*
 * Query match: matched path parts and record id for RecordStore.getEntry.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.ArrayList;

public class PathMatch {
	public ArrayList<PathPart> parts;
	public int recordId;
}
