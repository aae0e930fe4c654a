/*
 * Turns block task callbacks into DownloadTask state changes. Each finished block shrinks the
 * remaining bytes and the cached block list, and may post progress or complete the download. An
 * error from any block stops the whole task, forwards the error to the owner's handler and
 * releases run() from its wait.
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Message;

import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;

/**
 * Handles per-block callbacks on the owner's fields, one block at a time (the block threads report
 * at once); updates are not synchronized with run().
 */
final class TaskMessageListener implements IYunpanMessage {	
	final DownloadTask owner;
	
	TaskMessageListener(DownloadTask owner) {
		this.owner = owner;
	}
	
	@Override	
	public final synchronized void onNewMessage(YunpanSDKMessage message) {		
		if (message != null) {
			switch (message.what) {
			case DownloadEvent.MSG_PROGRESS: {	
				BlockInfo buploadResult = (BlockInfo)message.message;					
				if (buploadResult != null) {
					owner.remainingBytes = owner.remainingBytes - buploadResult.bsize;
					
					//删除内存中的block记录 && 记录到缓存文件
					owner.removeBlock(buploadResult);
					owner.saveCache();
					
					if (owner.blockTasks != null) {
						owner.blockTasks.remove(buploadResult.bhash);
					}					
					
					// Completion is decided by the byte count, not by the block list being empty.
					if(owner.remainingBytes <= 0){
						owner.finishDownload();
					}else{
						if(owner.totalBytes > 0){
							// Bytes done as a share of totalBytes, scaled to 90. For example, a
							// total of 1000 with 500 remaining gives 45; adding basePercent 4
							// makes 49, which is posted because it exceeds percent 4 plus step 4.
							owner.blockPercent = (int) (((double)(owner.totalBytes - owner.remainingBytes) / owner.totalBytes) * DownloadEvent.PROGRESS_TRANSFER_END);
							
						}else{
							owner.blockPercent = DownloadEvent.PROGRESS_TRANSFER_END;
						}
						
						if (owner.basePercent + owner.blockPercent > owner.percent + owner.progressStep) {
							owner.percent = owner.basePercent + owner.blockPercent;	
							// Capped at 99 so that only finishDownload reports 100.
							if (owner.percent > 99) {
								owner.percent = 99;
							}	
							
							DownloadEvent event = new DownloadEvent();
							event.progress = owner.percent;
							event.state = TransferState.DOWNLOAD_TRANSFER_DATA;
							event.localPath = owner.localPath;
							event.remotePath = owner.remotePath;
							event.userId = owner.userId;
							
							Message msg = new Message();
							msg.what = DownloadEvent.MSG_PROGRESS;
							msg.obj = event;	
							owner.postMessage(msg, false);
						}
					}			
				}
				
				break;
			}
			case DownloadEvent.MSG_ERROR: {
				// Stopping first cancels the other blocks and shuts the pool before the error goes
				// out. postError then rewrites errmsg from the errno.
				owner.stop();
				
				DownloadEvent event = (DownloadEvent)message.message;
				if (event != null) {	
					event.localPath = owner.localPath;
					event.remotePath = owner.remotePath;
					event.userId = owner.userId;
					DownloadEvent.postError(owner.handler, event);
				}
				owner.wakeUp();
				break;
			}	
			default: {
				break;
			}
			}				
		}
	}
}
