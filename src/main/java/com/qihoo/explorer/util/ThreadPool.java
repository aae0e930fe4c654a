/*
 * Fixed-size worker pool: the constructor creates the given number of WorkerThread instances
 * sharing one BlockingBuffer of the given capacity and starts each one, execute puts tasks into
 * that buffer for whichever worker takes them next, and shutdown sets the stopped flag and
 * interrupts every worker.
 */
package com.qihoo.explorer.util;

import java.util.ArrayList;
import java.util.List;

public final class ThreadPool {  
    private boolean stopped;  
    
    private BlockingBuffer taskQueue = null;  
    
    private List<WorkerThread> workers;  
      
    @SuppressWarnings("unused")
	private ThreadPool(int threads, int queueSize) {  
        workers = new ArrayList<WorkerThread>();  
          
        stopped = false;  
        taskQueue = new BlockingBuffer(queueSize);  
  
        for (int i = 0; i < threads; ++i) {  
            workers.add(new WorkerThread(taskQueue));  
        }  

        for (WorkerThread w : workers) {
            w.start();  
        }  
    }  
      
    @SuppressWarnings("unused")
	private synchronized void shutdown() {  
        stopped = true;  

        for (WorkerThread w : workers) {
            w.interrupt();  
        }  
    }
    
    @SuppressWarnings("unused")
	private synchronized void execute(Runnable task){  
        // After shutdown tasks are refused; both methods are synchronized, so no task slips in
        // while shutdown runs.
        if (stopped) {  
        	throw new IllegalStateException("ThreadPool is stopped");
        }  
  
        try {
			// If the put is interrupted, the task is dropped after its stack trace is logged.
			taskQueue.put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
}
