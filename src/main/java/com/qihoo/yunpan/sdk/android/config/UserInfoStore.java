/*
 * Persists and restores a user's center info, login info and config, each encrypted and kept in a
 * preferences file named after the qid. A save serializes the object, encrypts the text with
 * DesCipher, writes it under a fixed key and then sets the matching field of SdkConfig.userInfo; a
 * load reverses those steps and fills the same field. restoreUser reads the center info first,
 * because its qid names the file that holds the other two. Exceptions are logged and turned into
 * false or null.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserInfo;
import com.qihoo.yunpan.sdk.android.util.DesCipher;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.ObjectSerializer;

public final class UserInfoStore {

	private UserInfoStore(){	}

	/**
	 * Returns "" if any link in the chain is null; otherwise it returns the qid and also replaces
	 * SdkConfig.userInfo with a new YunpanUserInfo, discarding the cached center, login info and
	 * config.
	 */
	public static String takeLoggedInQid(){
		String qid = "";
		if( SdkConfig.userInfo!=null &&
				SdkConfig.userInfo.center!=null &&
				SdkConfig.userInfo.center.user!=null &&
				SdkConfig.userInfo.center.user.qid!=null ){
			qid = SdkConfig.userInfo.center.user.qid;
			SdkConfig.userInfo = new YunpanUserInfo();
		}
		return qid;
	}
	
	/**
	 * Produces the stored form, ObjectSerializer text encrypted by DesCipher, or "" when the
	 * object is null or encodes to nothing; the save methods treat "" as nothing to write.
	 */
	private final static String serialize( Object object ){
		String str = "";
		if( object != null ){
			String source = ObjectSerializer.encodeObject(object);
			if( source!=null && !source.equals("") ){
				DesCipher cipher = new DesCipher();
				str = cipher.encrypt(source);
			}
		}
		return str;
	}

	/**
	 * Saves only a response with errno ERRNO_OK and a user with a non-empty qid; that qid picks
	 * the file, and the cache is set only after the write, so an empty encoding leaves both
	 * untouched.
	 */
	public static boolean saveUserCenterInfo( UserCenterInfo center ){
		boolean ok = false;
		if( center == null ){
			return ok;
		}
		try{
			if( center.user!=null &&
					center.errno!=null && center.errno.equals(ApiParams.ERRNO_OK) &&
					center.user.qid!=null && !center.user.qid.equals("") ){
				String str = serialize(center);
				SharedPreferences prefs = getUserPreferences( center.user.qid );
				if( prefs!=null && str!=null && !str.equals("") ){
					Editor edit = prefs.edit();
					edit.putString( KEY_CENTER_INFO, str );
					edit.commit();
					
					if(  SdkConfig.userInfo == null ){
						SdkConfig.userInfo = new YunpanUserInfo();
					}
					SdkConfig.userInfo.center = center;
					ok = true;
				}
			}
		}catch(Exception e){
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Unlike saveUserCenterInfo, the file is chosen by SdkConfig.getUserQid rather than by the
	 * object, so nothing is saved while that qid is null or empty.
	 */
	public static boolean saveUserLoginInfo( UserLoginInfo loginInfo ){
		boolean ok = false;
		String qid = SdkConfig.getUserQid();
		if( loginInfo == null ){
			return ok;
		}
		try{
			if( loginInfo.errno != null && loginInfo.errno.equals(ApiParams.ERRNO_OK) && 
					qid!=null && !qid.equals("") ){
				String str = serialize(loginInfo);
				SharedPreferences prefs = getUserPreferences( qid );
				if( prefs!=null && str!=null && !str.equals("") ){
					Editor edit = prefs.edit();
					edit.putString( KEY_LOGIN_INFO, str );
					edit.commit();
					
					if(  SdkConfig.userInfo == null ){
						SdkConfig.userInfo = new YunpanUserInfo();
					}
					SdkConfig.userInfo.loginInfo = loginInfo;
					ok = true;
				}
			}
		}catch(Exception e){
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return ok;
	}

	public static boolean saveUserConfig( YunpanUserConfig config ){
		boolean ok = false;
		String qid = SdkConfig.getUserQid();
		if( config == null ){
			return ok;
		}

		try{
			if( config.errno != null && config.errno.equals(ApiParams.ERRNO_OK) &&
					qid!=null && !qid.equals("") ){
				String str = serialize(config);
				SharedPreferences prefs = getUserPreferences( qid );
				if( prefs!=null && str!=null && !str.equals("") ){
					Editor edit = prefs.edit();
					edit.putString( KEY_USER_CONFIG, str );
					edit.commit();
					if(  SdkConfig.userInfo == null ){
						SdkConfig.userInfo = new YunpanUserInfo();
					}
					SdkConfig.userInfo.config = config;
					ok = true;
				}
			}
		}catch(Exception e){
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Returns true only after all three records load with errno ERRNO_OK. Each successful load
	 * fills SdkConfig.userInfo as it goes, so a false result can still leave the center info, or
	 * the center info and config, cached.
	 */
	public static boolean restoreUser( String qid ){
		boolean ok = false;
		if( qid == null || qid.equals("") ){
			return ok;
		}
		UserCenterInfo center = loadUserCenterInfo(qid);
		if( center==null || center.errno==null || !center.errno.equals(ApiParams.ERRNO_OK) ||
				center.user==null || center.user.qid==null || center.user.qid.equals("") ){
			return ok;
		}
		YunpanUserConfig config = loadUserConfig( center.user.qid );
		if( config == null || config.errno==null || !config.errno.equals(ApiParams.ERRNO_OK) ){
			return ok;
		}
		UserLoginInfo loginInfo = loadUserLoginInfo(center.user.qid);
		if( loginInfo == null || loginInfo.errno==null || !loginInfo.errno.equals(ApiParams.ERRNO_OK) ){
			return ok;
		}
		ok = true;

		// The refresh thread is started but not joined, so true is returned before any new config
		// arrives.
		Thread refreshThread = new Thread(new BackgroundRefreshTask());
		refreshThread.start();

		return ok;
	}

	/**
	 * A missing key, or a stored record that lacks a user qid, yields null, and in both cases
	 * SdkConfig.userInfo.center is left unchanged.
	 */
	public static UserCenterInfo loadUserCenterInfo( String qid ){
		UserCenterInfo center = null;
		if( qid==null || qid.equals("") ){
			return center;
		}
		try{
			SharedPreferences prefs = getUserPreferences(qid);
			if( prefs !=null &&
					prefs.getString( KEY_CENTER_INFO, "" ) != null &&
					!prefs.getString( KEY_CENTER_INFO, "" ).equals("") ){
				center = (UserCenterInfo)deserialize( prefs.getString( KEY_CENTER_INFO, "" ) );
				if( center==null || center.user==null || center.user.qid==null || center.user.qid.equals("") ){
					return null;
				}
				if( SdkConfig.userInfo==null ){
					SdkConfig.userInfo = new YunpanUserInfo();
				}
				SdkConfig.userInfo.center = center;
			}
		}catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return center;
	}
	
	private static final String USER_ENV_FILE_SUFFIX = "_user_environment.xml";
	/**
	 * The preferences name is the qid plus a fixed suffix, so qid 123 gives
	 * "123_user_environment.xml". If no Application is set, getContext returns null, the call
	 * throws, and null is returned.
	 */
	private static SharedPreferences getUserPreferences(final String qid){
		SharedPreferences prefs = null;
		if( qid==null || qid.equals("") ){
			return prefs;
		}
		try{
			String name = qid + USER_ENV_FILE_SUFFIX;
			prefs = YunpanApplication.getContext().getSharedPreferences
					( name, Context.MODE_PRIVATE );
		}catch(Exception e){
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}
		return prefs;
	}

	/**
	 * Unlike loadUserCenterInfo, this does not check the record's content; restoreUser does the
	 * errno test.
	 */
	private static YunpanUserConfig loadUserConfig( String qid ){
		YunpanUserConfig config = null;
		String userQid = ( qid == null || qid.equals("") )? SdkConfig.getUserQid() : qid;
		if( userQid==null || userQid.equals("") ){
			return config;
		}
		
		try{
			SharedPreferences prefs = getUserPreferences(qid);
			if( prefs!=null &&
					prefs.getString( KEY_USER_CONFIG, "") != null &&
					!prefs.getString( KEY_USER_CONFIG, "" ).equals("") ){
				config = (YunpanUserConfig) deserialize( prefs.getString( KEY_USER_CONFIG, "") );
				if( config == null ){
					return config;
				}
				if( SdkConfig.userInfo == null ){
					SdkConfig.userInfo = new YunpanUserInfo();
				}
				SdkConfig.userInfo.config = config;				
			}
		}catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}		
		return config;
	}

	private static UserLoginInfo loadUserLoginInfo( String qid ){
		UserLoginInfo loginInfo = null;
		String userQid = ( qid == null || qid.equals("") )? SdkConfig.getUserQid() : qid;
		if( userQid==null || userQid.equals("") ){
			return loginInfo;
		}
		
		try{
			SharedPreferences prefs = getUserPreferences(qid);
			if( prefs!=null &&
					prefs.getString( KEY_LOGIN_INFO, "") != null &&
					!prefs.getString( KEY_LOGIN_INFO, "" ).equals("") ){
				loginInfo = (UserLoginInfo) deserialize( prefs.getString( KEY_LOGIN_INFO, "") );
				if( loginInfo == null ){
					return loginInfo;
				}
				if( SdkConfig.userInfo == null ){
					SdkConfig.userInfo = new YunpanUserInfo();
				}
				SdkConfig.userInfo.loginInfo = loginInfo;
			}
		}catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}		
		return loginInfo;
	}

	/**
	 * Reverses serialize by decrypting and then decoding; "" input or an empty decryption gives
	 * null, and callers cast the result to the type stored under that key.
	 */
	private final static Object deserialize( final String str ){
		Object object = null;
		if( str == null || str.equals("") ){
			return object;
		}
		DesCipher cipher = new DesCipher();
		String source = cipher.decrypt(str);
		if( source != null && !source.equals("") ){
			object = ObjectSerializer.decodeObject(source);
		}
		return object;
	}
	
	
	/**
	 * Each record has its own key inside the same per-user preferences file, so the three records
	 * never overwrite one another.
	 */
	private static final String KEY_CENTER_INFO = "UserCenterInfo";
	private static final String KEY_USER_CONFIG = "YunpanUserConfig";
	private static final String KEY_LOGIN_INFO = "UserLoginInfo";

}
