/*
 * Envelope handed to an IYunpanMessage listener: what is the kind code and message the payload.
 * Both sendExceptionMessage overloads send what = -1 with a DownloadEvent whose errmsg is looked
 * up from its errno.
 */
package com.qihoo.yunpan.sdk.android.model;

import com.qihoo.yunpan.sdk.android.upload.DownloadEvent;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

public class YunpanSDKMessage {
	public int what = -1;
	public Object message = null;
	
	/**
	 * Returns false without calling the listener if either argument is null, or if the lookup or
	 * the listener throws. Any errmsg already on the event is replaced.
	 */
	public static boolean sendExceptionMessage(final IYunpanMessage handle, DownloadEvent downEvent){
		boolean bRet = false;
		if(handle == null || downEvent == null) return bRet;
		try {
			YunpanSDKMessage newMsg = new YunpanSDKMessage();
			newMsg.what = -1;
			downEvent.errmsg = DownloadEvent.getErrorMessage(downEvent.errno);
			newMsg.message = downEvent;
			handle.onNewMessage(newMsg);
			bRet = true;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static boolean sendExceptionMessage(final IYunpanMessage handle, String errCode){
		boolean bRet = false;
		// A null or empty code is rejected before any event is built.
		if(handle == null || errCode == null || errCode.equals("")) return bRet;
		try {
			DownloadEvent downEvent = new DownloadEvent();
			downEvent.errno = errCode; 
			downEvent.errmsg = DownloadEvent.getErrorMessage(downEvent.errno);
			
			YunpanSDKMessage newMsg = new YunpanSDKMessage();
			newMsg.what = -1;
			newMsg.message = downEvent;
			handle.onNewMessage(newMsg);
			bRet = true;
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return bRet;
	}
}
