/*
 * Reacts to an errno from an API call. For ERRNO_2006 it logs in again and, when a non-empty token
 * comes back, posts a NewTokenTask. For ERRNO_2008, either received directly or returned by that
 * login, it takes the logged-in qid and posts an InvalidCookieTask. Both tasks run on one shared
 * low-priority HandlerThread, while the login itself runs on the caller's thread.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.yunpan.sdk.android.http.api.UserLogin;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.util.FileLogger;

public final class LoginRetryHelper {
	
	private static HandlerThread workerThread = null;
	private static Handler workerHandler = null;
	/**
	 * Creates one low-priority thread and handler, shared by all helpers, on first use. The method
	 * is synchronised, so concurrent first calls create only one thread.
	 */
	private static synchronized void ensureWorkerThread(){
		if( workerThread == null ){
			workerThread = new HandlerThread("WorkerThread");
			workerThread.setPriority(Thread.MIN_PRIORITY);
			workerThread.start();
		}
		if( workerHandler == null ){
			workerHandler = new Handler( workerThread.getLooper() );
		}
	}
	
	/**
	 * With a limit of 1, the do-while body runs once per call: attempts is at least 1 after its
	 * increment, so attempts < retryLimit is already false.
	 */
	private final int retryLimit = 1;
	int attempts = 0;
	
	/**
	 * Sleeps one second only while attempts is 0; any later call returns at once, and an interrupt
	 * is logged rather than rethrown.
	 */
	private void pauseBeforeRetry(){
		if( attempts>0 ){
			return;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}//重试前休眠1秒钟
	}
	
	public final boolean handleLoginResult( String errno ){
		boolean success = false;
		if( errno == null || errno.equals("") ){
			return success;
		}
				
		boolean obtained = false;		
		if( errno.equals( ApiParams.ERRNO_2006 ) ){
			UserLogin userLogin = new UserLogin();
			do{
				attempts ++;
				UserLoginInfo loginInfo = userLogin.login();
				if( loginInfo==null || loginInfo.errno == null ){
					obtained = false;
					pauseBeforeRetry();
				}else if( loginInfo.errno.equals( ApiParams.ERRNO_OK ) &&
						loginInfo.data != null && loginInfo.data.token !=null &&
						!loginInfo.data.token.equals("") ){
					obtained = true;
					success = true;
					
					ensureWorkerThread();
					NewTokenTask newTokenTask = new NewTokenTask(this);
					newTokenTask.qid = SdkConfig.getUserQid();
					newTokenTask.token = loginInfo.data.token;
					workerHandler.post(newTokenTask);
					
				}else if( loginInfo.errno.equals(ApiParams.ERRNO_2008) ){
					obtained = true;//如果是2006返回2008，不需要再重试登录
					
					ensureWorkerThread();
					InvalidCookieTask cookieTask = new InvalidCookieTask(this);
					// takeLoggedInQid also replaces SdkConfig.userInfo with a new YunpanUserInfo,
					// dropping the cached user data before the task runs.
					cookieTask.cookie = UserInfoStore.takeLoggedInQid();
					workerHandler.post(cookieTask);
				}else{
					pauseBeforeRetry();
				}
				
			}while(!obtained && attempts < retryLimit );
			
			
		}else if( errno.equals(ApiParams.ERRNO_2008) ){			
			ensureWorkerThread();
			InvalidCookieTask cookieTask = new InvalidCookieTask(this);
			cookieTask.cookie = UserInfoStore.takeLoggedInQid();
			workerHandler.post(cookieTask);
		}
		
		return success;
	}	
	
}
