/*
 * Base for cleaning tasks: subclasses supply scan, clear and destroy. This class holds the
 * context, a clear target made of a type and a pid array, and two listener slots that subclass
 * callbacks read directly. It also keeps start and stop state flags. Each pair of flags follows
 * the same pattern: one call disables and resets, another re-enables, and a public setter marks
 * the state.
 */
package com.qihoo.cleandroid.sdk;

import android.content.Context;

public abstract class CleanTask {

	protected Context context;
	/*
	 * target
	 */
	protected int clearType = 11;
	protected int[] pids = null;
	
	/*
	 * listeners
	 */
	protected CleanListener primaryListener;
	protected CleanListener secondaryListener;
	
	/*
	 * states
	 */
	private boolean startEnabled = true;
	private boolean started;
	private boolean stopEnabled = true;
	private boolean stopped;

	public CleanTask(Context context) {
		this.context = context;
	}
	private void setTarget(int clearType, int[] pids) {
		this.clearType = clearType;
		this.pids = pids;
	}
	private void setListeners(CleanListener primaryListener, CleanListener secondaryListener) {
		this.primaryListener = primaryListener;
		this.secondaryListener = secondaryListener;
	}
	private boolean isStartEnabled() {
		return startEnabled;
	}
	private boolean isStopEnabled() {
		// Returns true after lockStop once markStopped has set stopped, so either flag alone is
		// enough.
		return stopEnabled || stopped;
	}
	/**
	 * Scan
	 */
	public abstract void scan();
	/**
	 * Clear
	 */
	public abstract void clear();
	/**
	 * destroy
	 */
	public abstract void destroy();
	
	final protected void halt() {
		startEnabled = false;
		// resume does not restore started, so after halt isStarted stays false until begin runs
		// again.
		started = false;
		if (primaryListener != null) {
			// the listener is not notified here
		}
	}
	
	public final void resume() {
		startEnabled = true;
		if (primaryListener != null) {
			// the listener is not notified here
		}
	}
	
	public void begin() {
		started = true;
	}
	
	public final boolean isStarted() {
		return started;
	}
	
	final protected void lockStop() {
		stopEnabled = false;
		// Same as halt: stopped is reset here, and only markStopped sets it again.
		stopped = false;
		if (secondaryListener != null) {
			// the listener is not notified here
		}
	}
	
	final protected void unlockStop() {
		stopEnabled = true;
		if (secondaryListener != null) {
			// the listener is not notified here
		}
	}
	
	public void markStopped() {
		stopped = true;
	}
	
	public final boolean isStopped() {
		return stopped;
	}

}
