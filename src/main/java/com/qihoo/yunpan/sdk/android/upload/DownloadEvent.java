/*
 * Carries one transfer's state, progress, paths and error code to an Android Handler, and turns
 * error codes into text through SdkConfig's error table. The download classes build progress
 * events with MSG_PROGRESS. The two static helpers wrap an event in a Message with what set to
 * MSG_ERROR and return whether it was queued.
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.io.Serializable;

public final class DownloadEvent extends GeneralInfo implements Serializable  {
	private static final long serialVersionUID = -7445105265033279977L;
	
	public final static int PROGRESS_HASH_DONE = 35;
	/**
	 * Percent that DownloadTask adds for each setup step. It takes two steps, so blocks start
	 * counting from 4.
	 */
	public final static int STEP_SIZE = 2;
	public final static int PROGRESS_COMPLETE = 100;
	public final static int PROGRESS_MID = 55;
	/**
	 * Block progress is scaled to at most this percent. The rest comes from the setup steps and
	 * from completion.
	 */
	public final static int PROGRESS_TRANSFER_END = 90;
	public final static long POST_DELAY_MS = 30;
	public final static int MSG_PROGRESS = 0;
	public final static int MSG_ERROR = -1;
	
	public TransferState state = TransferState.NULL;
	public int progress = 0;
	public String localPath = "";
	public String remotePath = "";
	public String userId = "";
	public YunFile file = null;
	
	/**
	 * Maps the state to a task kind: 1 for any upload state, 2 for any download state, -1 for NULL
	 * or a null state.
	 */
	private int getTaskType() {
		int result = -1;	
		
		if(state != null){
			if (state == TransferState.UPLOAD_PROCESSING || state == TransferState.UPLOAD_FILE_HASH || state == TransferState.UPLOAD_TRANSFER_DATA || state == TransferState.UPLOAD_COMPLETE) {
				result = 1;
			} else if ((state == TransferState.DOWNLOAD_PROCESSING || state == TransferState.DOWNLOAD_TRANSFER_DATA || state == TransferState.DOWNLOAD_COMPLETE)) {
				result = 2;
			}	
		}
		
		return result;
	}
	
	public static String getErrorMessage(String errno) {
		String result = "";
		
		// Only codes of exactly two characters are looked up, so null, other lengths or a missing
		// table give the empty string. An unknown two-character code falls back to the entry for
		// "70", which gives null if that entry is absent too.
		if (errno != null && errno.length() == 2 && SdkConfig.getErrorHash() != null) {
			result = SdkConfig.getErrorHash().get(errno);
			if (result == null) {
				result = SdkConfig.getErrorHash().get("70");
			}
		}
		
		return result;
	}
	
	public static boolean postError(Handler handler, DownloadEvent downloadEvent) {	
		boolean result = false;

		if (handler != null && downloadEvent != null) {		
			try {
				Message msg = new Message();
				msg.what = DownloadEvent.MSG_ERROR;
				// Any errmsg already on the event is replaced by the table text for its errno.
				downloadEvent.errmsg = DownloadEvent.getErrorMessage(downloadEvent.errno);
				msg.obj = downloadEvent;			
				// Queued POST_DELAY_MS (30 ms) late, while postErrorCode queues at once. The
				// send's own return value is not checked.
				handler.sendMessageDelayed(msg, DownloadEvent.POST_DELAY_MS);	
				result = true;
			} catch (OutOfMemoryError err) {
				FileLogger.logThrowable(err);
				err.printStackTrace();
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			}
		}

		return result;
	}

	public static boolean postErrorCode(Handler handler, String errno) {
		boolean result = false;
		
		if (handler != null && errno != null) {		
			try {
				// An empty code sends nothing and returns false.
				if (!errno.equals("")) {
					DownloadEvent downloadEvent = new DownloadEvent();
					downloadEvent.errno = errno;
					downloadEvent.errmsg = DownloadEvent.getErrorMessage(downloadEvent.errno);
					Message msg = new Message();
					msg.what = DownloadEvent.MSG_ERROR;	
					msg.obj = downloadEvent;													
					handler.sendMessage(msg);
					result = true;
				}					
			} catch (OutOfMemoryError err) {
				FileLogger.logThrowable(err); 
				err.printStackTrace();
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
