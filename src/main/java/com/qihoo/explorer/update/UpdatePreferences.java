/*
 * Holds the update notification ids and keeps update-check state in the "upgrade_config" shared
 * preferences: a force flag that overrides the schedule, and the time when the next check is due.
 */
package com.qihoo.explorer.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdatePreferences {
	
	//For notification
	public static final String PACKAGE_NAME = "com.qihoo.explorer";
	public static final int ID_PROGRESS = 0x01;
	public static final int ID_COMPLETE = 0x02;
	public static final int ID_ERROR = 0x03;

	private static final String TAG = "UpdateConfig";
	private static final String PREFS_NAME = "upgrade_config";
	private static final String KEY_FORCE = "force";
	private static final String KEY_CHECK = "check";
	
	/**
	 * 24*60*60*1000 = 86,400,000 ms, which still fits in int arithmetic before widening.
	 */
	private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	private static final long CHECK_INTERVAL_MILLIS = ONE_DAY_MILLIS;

	private Context context;
	
	public UpdatePreferences(Context context) {
		this.context = context;
	}
	
	public final void setForce(boolean isForce) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
		editor.putBoolean(KEY_FORCE, isForce);
		// commit writes the value synchronously before returning.
		editor.commit();
	}
	
	public final boolean isForce() {
		return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_FORCE, false);
	}
	
    /**
     * Force always wins, and a missing check time defaults to 0, so the very first call returns
     * true.
     */
    public final boolean shouldCheck() {
    	if (isForce()) {
    		return true;
    	}
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    	long nextCheckMillis = prefs.getLong(KEY_CHECK, 0);
    	long curTime = System.currentTimeMillis();
    	String debugMsg = "curTime: " + curTime + "; nextTime: " + nextCheckMillis;
    	return curTime >= nextCheckMillis;
    }
    
    public final void scheduleNextCheck() {
    	// The next check becomes due one day from now, e.g. a call at t schedules t + 86,400,000.
    	long nextCheckMillis = System.currentTimeMillis() + CHECK_INTERVAL_MILLIS;
    	SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
    	prefs.putLong(KEY_CHECK, nextCheckMillis);
    	prefs.commit();
    }
    
}
