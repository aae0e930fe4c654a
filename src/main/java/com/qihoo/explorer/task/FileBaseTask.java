/*
 * Holds the state that the file tasks share with their worker threads: the id, progress, name,
 * pause and cancel flags, the worker thread, and the handler that results are posted to.
 * Subclasses start a worker in execute, and that work polls isCancelled between units. cancel goes
 * through interruptWorker. setHandler and setTaskId must be called before execute, because the
 * workers post messages that carry the task id as arg2.
 */
package com.qihoo.explorer.task;

import android.os.Handler;

import com.qihoo.explorer.util.UserHelper;

public abstract class FileBaseTask {
	
	public static final String TAG = "FileBaseTask";
	
	protected final int invalidId = -1;
	
	protected int taskId = -1;
	
	protected int progress = 0;
	
	protected String taskName = "";
	
	/**
	 * qid of the account signed in when the task was made ("0" when none).
	 */
	protected final String userQid = UserHelper.getUserQid();
	
	protected boolean cancelled = false;
	
	protected boolean paused = false;
	
	protected Thread worker = null;
	
	protected Handler handler = null;
	
	public FileBaseTask() {
		cancelled = false;
	}
	
	public abstract void execute();
	
	public abstract void cancel();
	
	public abstract void release();
		
	private void setProgress(int progress) {
		this.progress = progress;
	}
	
	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	public final int getProgress() {
		return this.progress;
	}
	
	public final int getTaskId() {
		return taskId;
	}
	
	public final String getTaskName() {
		return taskName;
	}
	
	/**
	 * Whether the task belongs to the account signed in now.
	 */
	public final boolean getCurrentUser() {
		// The qid is taken once, at construction, so this returns false after a different account
		// signs in.
		return userQid.equals(UserHelper.getUserQid());
	}
	
	protected final void interruptWorker() {
		cancelled = true;
		if (worker != null && worker.isAlive()) {
			worker.interrupt();
		}
	}
	
	protected final boolean isCancelled() {
		// True once interruptWorker has run, or when the worker thread was interrupted some other
		// way.
		return cancelled || worker.isInterrupted();
	}
}
