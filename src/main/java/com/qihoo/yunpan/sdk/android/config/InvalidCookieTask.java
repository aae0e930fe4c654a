/*
 * Passes its cookie field to onUserCookieInvalid on SdkConfig's interface, and does nothing if the
 * cookie is null or empty or no interface is set.
 */
package com.qihoo.yunpan.sdk.android.config;

final class InvalidCookieTask implements Runnable{

	final LoginRetryHelper owner;
	public String cookie = "";
	
	InvalidCookieTask(final LoginRetryHelper owner){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		if( cookie!=null && !cookie.equals("") && SdkConfig.getYunpanInterface()!=null ){
			SdkConfig.getYunpanInterface().onUserCookieInvalid(cookie);
		}
	}
	
}
