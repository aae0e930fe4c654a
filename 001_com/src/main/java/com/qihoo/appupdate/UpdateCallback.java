package com.qihoo.appupdate;

public interface UpdateCallback extends Callback{
	
	public void onComplete();
}
