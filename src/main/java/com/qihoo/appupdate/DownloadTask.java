/*
 * Controls a download through pause and resume, and reports its file, progress, state, error and
 * timing.
 */
package com.qihoo.appupdate;

public interface DownloadTask {

	public void pause();
	
	public void resume();
	
	public boolean isCancelled();
	
	public boolean isFinished();
	
	public String getFilePath();
	
	public long getFileSize();
	
	public int getState();
	
	public Integer getErrorCode();
	
	public Long getDownloadedBytes();
	
	public Long getElapsedTime();

}
