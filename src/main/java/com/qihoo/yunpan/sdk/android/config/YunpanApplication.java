/*
 * Keeps a static reference to the running Application, set in onCreate or by setInstance, so
 * static code such as UserInfoStore can reach a Context; until one is set, getContext returns
 * null.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class YunpanApplication  extends Application{
	
	private static Application instance  = null;
	
	public static Application getInstance(){
		return instance;
	}
	
	
	/**
	 * An exception, for example when the manifest has no meta-data, is printed and leaves "",
	 * while an absent key makes getString return null.
	 */
	private String getMetaData(String key){
		String value="";
		if( key==null || key.equals("") ){
			return value;
		}
		try{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString(key);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	public static void setInstance(Application app){
		instance = app;
	}
    
    public static Context getContext(){
    	if(instance != null){
    		return instance.getBaseContext();
    	}else{
    		return null;
    	}
    }
	
    @Override
	public final void onCreate(){
		super.onCreate();
		instance  = this;
	}

}
