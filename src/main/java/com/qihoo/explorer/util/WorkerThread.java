/*
 * Each worker repeatedly takes a Runnable from the shared BlockingBuffer and runs it until its
 * stopped flag is set through interrupt. A failing task is logged and the loop goes on; one whose
 * message is "Host name may not be null" also sends a message to the fragment's uiHandler.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.fragment.BrowseCloudFragment;

public final class WorkerThread extends Thread {  
    private BlockingBuffer queue = null;  
    
    private boolean stopped = false;  
    
    private BrowseCloudFragment browseFragment = new BrowseCloudFragment();
  
    public WorkerThread(BlockingBuffer q) {  
        queue = q;  
    }  
    
    private synchronized boolean isStopped() {  
        return stopped;  
    } 
  
    @Override  
    public final synchronized void interrupt() {
    	// Setting the flag before super.interrupt() ends the loop even when the interrupt itself
    	// is swallowed by a task or by take.
    	stopped = true;
        super.interrupt();  
    }  
  
    @Override  
    public final void run() {
        while (!isStopped()) {
	        try {  
	            Runnable r = (Runnable) queue.take();
	            r.run();  
	        } catch (Exception e) {
				e.printStackTrace();
				if("Host name may not be null".equals(e.getMessage())){
					browseFragment.uiHandler.obtainMessage(224, 20, -1).sendToTarget();
				}
	        }
        }
    }  
}
