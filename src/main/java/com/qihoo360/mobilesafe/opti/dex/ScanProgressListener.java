/*
 * Receives scan start, percent progress, and each found item with its id, type and ScanResult2.
 */
package com.qihoo360.mobilesafe.opti.dex;

public interface ScanProgressListener 
{
	public void onStarted();
	
	public void onProgress(int percent);
	
	public void onItemFound(int id, int type, ScanResult2 scanResult);
}
