/*
 * Runs one block transfer on a worker thread. run() checks that address, token, file hash and
 * block are all present, hands them to a BlockDownloader, and turns the returned errno into
 * messages. On success it sends the BlockInfo with what 0 to the Handler and the listener. On any
 * failure it sends an error code to both through DownloadEvent.postErrorCode and
 * YunpanSDKMessage.sendExceptionMessage. Call setListener and setEnabled before run(), because
 * run() reads those fields as it goes.
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.http.api.BlockDownloader;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BlockUploadTask
    implements Runnable
{
    private String address;
    private String token;
    private String fhash;
    private BlockInfo block;
    private Handler handler;
    private boolean enabled;
    /**
     * Starts true and is cleared by cancel() from any thread; run() reads it once, just before
     * creating the downloader, and does not pass it on.
     */
    private AtomicBoolean running;
    private IYunpanMessage listener;

    public BlockUploadTask(String address, String token, String fhash, BlockInfo block)
    {
    	this.address = "";
    	this.token = "";
    	this.fhash = "";
    	this.block = null;    	
    	this.handler = null;
    	this.enabled = false;
    	this.running = new AtomicBoolean(true);
    	this.listener = null;
    	
    	// Arguments overwrite the defaults set above; a null argument stays null and is caught by
    	// the checks in run().
    	this.address = address;
    	this.token = token;
    	this.fhash = fhash;
    	this.block = block;
    	this.handler = null;
    }
 
    private boolean isRunning()
    {
        return this.running.get();
    }

    private boolean isEnabled()
    {
    	return this.enabled;
    }

    public final void cancel()
    {
    	this.running.set(false);
    }

    public final void setListener(IYunpanMessage listener)
    {
    	this.listener = listener;
    }
    
    public final void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;
    }

    @Override
    public final void run()
    {
    	try
    	{
        	// Null or empty strings and a null block are treated alike: code 32 is reported and no
        	// network call is made.
        	if ((this.address == null) || (this.address.equals("")) || (this.token == null) || (this.token.equals("")) || (this.fhash == null) || (this.fhash.equals("")) || (this.block == null))
        	{
        		DownloadEvent.postErrorCode(this.handler, "32");
        		YunpanSDKMessage.sendExceptionMessage(this.listener, "32");
        	}
        	else
        	{
            	if (this.running.get())
            	{
            		BlockDownloader downloader = new BlockDownloader();
            		// The enabled flag is passed to the downloader unchanged; what it does is
            		// decided inside BlockDownloader.
            		downloader.setEnabled(this.enabled);
            		GeneralInfo result = downloader.downloadBlock(this.address, this.token, this.fhash, this.block);
        		    // A null result or a missing errno both count as code 40. Only errno "0" is
        		    // success, and any other errno is passed through as-is to both receivers.
        		    if ((result != null) && (result.errno != null))
        		    {
        		    	if (result.errno.equals("0"))
        		    	{
            				if (this.handler != null)
            				{
            					Message message = new Message();
            					message.what = 0;
            					// The success message carries the same BlockInfo given to the
            					// constructor, so receivers can tell which block finished.
            					message.obj = this.block;
            					this.handler.sendMessage(message);
            				}
            				if (this.listener != null)
            				{
            					YunpanSDKMessage sdkMessage = new YunpanSDKMessage();
            					sdkMessage.what = 0;
            					sdkMessage.message = this.block;
            					this.listener.onNewMessage(sdkMessage);
            				}
            				
        		    	}
        		    	else
        		    	{
	        		    	DownloadEvent.postErrorCode(this.handler, result.errno);
	   						YunpanSDKMessage.sendExceptionMessage(this.listener, result.errno);
        		    	}
        		    }
        		    else
        		    {
        	    		DownloadEvent.postErrorCode(this.handler, "40");
        	    		YunpanSDKMessage.sendExceptionMessage(this.listener, "40");
        		    }
           	    }
        	}
        }
    	catch (OutOfMemoryError error)
    	{
	        // OutOfMemoryError is not an Exception, so it needs its own catch; it is logged, a
	        // collection is requested, and it is reported as code 40.
	        FileLogger.logThrowable(error);
	        error.printStackTrace();
	        System.gc();
    		DownloadEvent.postErrorCode(this.handler, "40");
    		YunpanSDKMessage.sendExceptionMessage(this.listener, "40");
    	}
    	catch (Exception exception)
    	{
	        FileLogger.logThrowable(exception);
    		exception.printStackTrace();
    		DownloadEvent.postErrorCode(this.handler, "40");
    		YunpanSDKMessage.sendExceptionMessage(this.listener, "40");
    	}
    }
}
