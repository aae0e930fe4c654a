/*
 * Splits a file into 524288-byte blocks, SHA-1 hashes each block, and builds a RequestUploadInfo
 * listing every block with its 1-based index, offset, size and hex hash. The file hash is the
 * SHA-1 of all block hashes joined in order. hashFile reads the file sequentially on the calling
 * thread and reports progress to the listener as DownloadEvents in state UPLOAD_FILE_HASH.
 * Failures go out as codes through DownloadEvent.postErrorCode and
 * YunpanSDKMessage.sendExceptionMessage. stop() can be called from another thread to end the read
 * loop between blocks.
 */
package com.qihoo.yunpan.sdk.android.upload;

import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.Sha1Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileBlockHasher
{
    /**
     * Starts true and is cleared only by stop(); nothing sets it back, so a later hashFile on a
     * stopped instance reads no blocks of a non-empty file and sends no error.
     */
    private AtomicBoolean running;

    private boolean isRunning()
    {
        return this.running.get();
    }

    /**
     * Holds the stored step, which is one less than the value given to setProgressStep; an event
     * is sent only when progress exceeds the last reported percent plus this value.
     */
    private int progressStep = 4;
    private IYunpanMessage listener;

    public FileBlockHasher()
    {
        this.running = new AtomicBoolean(true);
        this.listener = null;
    }

    private int getProgressStep()
    {
        return this.progressStep;
    }

    public final RequestUploadInfo hashFile(String filePath)
    {
        StringBuilder fileSHA1s = new StringBuilder("");
        long order = 0L;
        int percent = 0;
        RequestUploadInfo uploadInfo = new RequestUploadInfo();
        if ((filePath != null) && (!filePath.equals("")))
        {
    		File file = new File(filePath);
    		if(file.exists())
    		{	          
		        InputStream fis = null;
		        try{
			        fis = new FileInputStream(file);
			        
			        long bytes = file.length();
			        long totalLength = bytes;
			        // The loop ends when all bytes are consumed, when stop() clears running, or
			        // when a read returns nothing. A 1572864-byte file gives three blocks at
			        // offsets 0, 524288 and 1048576.
			        while ((bytes > 0L) && (this.running.get()))
			        {
			          int len = 524288;	//block 0.5m
			          // The last block is sized to what remains, so the buffer is no larger than
			          // the rest of the file.
			          if (bytes <= 524288L)
			        	  len = (int)bytes;
			          byte[] tmpBytes = new byte[len];
			          len = fis.read(tmpBytes);
			          if (len <= 0)
			            break;
			          BlockInfo tmpBlockInfo = new BlockInfo();
			          tmpBlockInfo.bidx = String.valueOf(order + 1L);
			          // The offset is the block number times 524288, the fixed size of every block
			          // except the last.
			          tmpBlockInfo.boffset = (524288L * order);
			          tmpBlockInfo.bsize = len;
			          tmpBlockInfo.bhash = Sha1Util.sha1Hex(tmpBytes);
			          if (uploadInfo.block_info == null)
			            uploadInfo.block_info = new ArrayList<BlockInfo>();
			          uploadInfo.block_info.add(tmpBlockInfo);
			          // Hex hashes are appended in block order; the final file hash is taken over
			          // this string, so block order changes the result.
			          fileSHA1s.append(tmpBlockInfo.bhash);
			          order += 1L;
			          bytes -= len;
			          if (totalLength - bytes <= totalLength)
			          {
			            // The last block always reports 100, whatever the step is.
			            if (bytes <= 0L)
			            {
			            	DownloadEvent event = new DownloadEvent();
			            	event.errno = "0";
			            	event.progress = 100;
			            	event.state = TransferState.UPLOAD_FILE_HASH;
			            	if (this.listener != null)
			            	{
			            		YunpanSDKMessage sdkMessage = new YunpanSDKMessage();
			            		sdkMessage.what = 0;
			            		sdkMessage.message = event;
			            		this.listener.onNewMessage(sdkMessage);
			            	}   	
			            }
			            else
			            {
		                    // For the three-block file with stored step 4: after block one 1048576
		                    // bytes remain, and 33 > 0+4 sends 33; after block two, 66 > 37 sends
		                    // 66; block three then sends 100.
		                    int localPercent = (int)((double)(totalLength - bytes) / totalLength * 100.0D);
		                    // report only when progress has advanced by more than the step
		                    if (localPercent > percent + this.progressStep)
		                    {
		                    	percent = localPercent;
			            		DownloadEvent event = new DownloadEvent();
			            		event.errno = "0";
			            		event.progress = percent;
			            		event.state = TransferState.UPLOAD_FILE_HASH;
			            		if (this.listener != null)
			            		{
			            			YunpanSDKMessage sdkMessage = new YunpanSDKMessage();
			            			sdkMessage.what = 0;
			            			sdkMessage.message = event;
			            			this.listener.onNewMessage(sdkMessage);
			            		}				            		
		                    }
			            }
			          }
			        } 
			        // Only a fully read file gets totalblock and fileHash. An empty file skips the
			        // loop and ends here with zero blocks and block_info left null.
			        if (bytes == 0L)
			        {
			          uploadInfo.totalblock = order;
			          uploadInfo.fileHash = Sha1Util.sha1Hex(fileSHA1s.toString().getBytes());
			        }
			        else if (this.running.get())
			        {
			          // Bytes remaining while still running means a read came up short, so code 30
			          // is sent with an empty result. If stop() caused the exit, the partly filled
			          // result is returned with no error.
			          DownloadEvent.postErrorCode(null, "30");
			          YunpanSDKMessage.sendExceptionMessage(this.listener, "30");
			          uploadInfo = new RequestUploadInfo();
			        }
		      }
	          catch (OutOfMemoryError e)
	          {
	  	        // A failed buffer allocation and any I/O error both give code 70 and an empty
	  	        // result, which drops the blocks already hashed.
	  	        FileLogger.logThrowable(e);
	            e.printStackTrace();
	            DownloadEvent.postErrorCode(null, "70");
		          YunpanSDKMessage.sendExceptionMessage(this.listener, "70");
		          uploadInfo = new RequestUploadInfo();
	          }
	          catch (Exception e)
	          {
		        FileLogger.logThrowable(e);
		        e.printStackTrace();
		        DownloadEvent.postErrorCode(null, "70");
		        YunpanSDKMessage.sendExceptionMessage(this.listener, "70");
		        uploadInfo = new RequestUploadInfo();
	          }
	          finally
	          {
	        	// The stream is closed on every way out of the try block, including after stop()
	        	// and errors.
	        	if (fis != null)
	            {
	              try
	              {
	            	fis.close();
	              }
	              catch (IOException e)
	              {
	                e.printStackTrace();
	              }
	            }
	          }
	      }
		  else
		  {
			  // Code 31 is sent when the path names no existing file, and code 32 below when the
			  // path is null or empty; both return the empty RequestUploadInfo made at the start.
			  DownloadEvent.postErrorCode(null, "31");
			  YunpanSDKMessage.sendExceptionMessage(this.listener, "31");
		  }
        }
        else
        {
        	DownloadEvent.postErrorCode(null, "32");
        	YunpanSDKMessage.sendExceptionMessage(this.listener, "32");
        }
        return uploadInfo;
    }
 
    public final void stop()
    {
    	// This takes effect only between blocks; the block being read and hashed finishes first.
    	this.running.set(false);
    }

    public final void setProgressStep(int step)
    {
    	// Clamps to the range 0..19 and then subtracts one. Step 5 stores 4, so a gain of at least
    	// 5 percent is needed; step 25 stores 19; step -3 stores 0; step 0 stores -1, so every
    	// block sends an event.
    	if (step < 0)
    		this.progressStep = 0;
    	else if (step > 19)
    		this.progressStep = 19;
    	else
    		this.progressStep = (step - 1);
    }

    public final void setListener(IYunpanMessage listener)
    {
    	this.listener = listener;
    }
}
