/*
 * Hands the qid and new token to onNewUserToken on SdkConfig's interface, but only when both
 * strings are non-empty and an interface is registered.
 */
package com.qihoo.yunpan.sdk.android.config;

final class NewTokenTask implements Runnable {
	
	final LoginRetryHelper owner;
	public String qid = "";
	public String token = "";
	
	NewTokenTask( final LoginRetryHelper owner ){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		if( qid!=null && !qid.equals("") &&
				token!=null && !token.equals("") &&
				SdkConfig.getYunpanInterface()!=null ){
			SdkConfig.getYunpanInterface().onNewUserToken(qid, token);
		}
	}

}
