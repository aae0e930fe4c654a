/*
 * Calls UserConfigFetcher.getUserConfig once per run and ignores its result;
 * UserInfoStore.restoreUser runs it on a new thread.
 */
package com.qihoo.yunpan.sdk.android.config;

import com.qihoo.yunpan.sdk.android.http.api.UserConfigFetcher;

final class BackgroundRefreshTask implements Runnable{

	@Override
	public final void run(){
		UserConfigFetcher configFetcher = new UserConfigFetcher();
		configFetcher.getUserConfig();
	}

}
