/*
 * Receives percent progress, each ScanResult2, completion, and each found path with its id and
 * type.
 */
package com.qihoo360.mobilesafe.opti.dex;

public interface ScanResultListener 
{
	public void onProgress(int percent);
	
	public void onResult(ScanResult2 scanResult);
    
    public void onCompleted();

    public void onPathFound(int id, int type, String path);
}
