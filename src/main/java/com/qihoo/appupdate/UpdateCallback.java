/*
 * Download callback that also reports when the whole update completes.
 */
package com.qihoo.appupdate;

public interface UpdateCallback extends DownloadCallback{
	
	public void onComplete();
}
