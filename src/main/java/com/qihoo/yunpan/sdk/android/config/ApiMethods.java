/*
 * Collects, as public static final strings, the remote API method names in Category.action form
 * and the host names used for lookup and login. Because each is a compile-time constant, Java
 * inlines its value into every class that reads it, so changing a value here also means rebuilding
 * those classes.
 */
package com.qihoo.yunpan.sdk.android.config;

public final class ApiMethods {
	
	public static final String TASK_COMMON = "Task.commonTask";
	public static final String DOWNLOAD_META_INFO = "Download.getMetaInfo";
	public static final String DOWNLOAD_BLOCK = "Download.downloadBlock";

	/**
	 * These values are bare host names with no scheme, port or path, unlike the Category.action
	 * method names elsewhere in this class.
	 */
	public static final String QDNS_YUNPAN_HOST = "qdns.yunpan.360.cn";
	public static final String LOGIN_YUNPAN_HOST = "login.yunpan.360.cn";
	public static final String LOGIN_HOST = "login.360.cn";
	public static final String USER_INTF_LOGIN = "UserIntf.login";
	public static final String WEBAPI_ACTIVE = "Webapi.active";
	public static final String USER_REGISTER_BY_EMAIL = "UserIntf.registerByEmail";
	public static final String USER_CAPTCHA = "UserIntf.getCaptcha";
	
	public static final String THUMB_PREVIEW_URL = "Thumb.getPreviewUrlByNidsV2";
	
	
	public static final String FILE_NODE_BY_NAME = "File.getNodeByName";
	public static final String FILE_CREATE_DIR = "File.createDir";
	public static final String FILE_MOVE = "File.move";
	public static final String FILE_DELETE = "File.delete";
	public static final String FILE_RENAME = "File.rename";
	public static final String FILE_NODE_LIST = "File.getNodeList";
	public static final String FILE_NODE_LIST_MOBILE = "File.getNodeListForMobile";
	public static final String FILE_COPY = "File.copyFile";
	public static final String FILE_VIDEO_OUTPUT_URL = "File.getVideoOutputStaticUrl";



	
	public static final String USER_SESSION_LOGIN = "User.login";				
	public static final String USER_DETAIL = "User.getUserDetail";				
	public static final String USER_CONFIG = "User.getConfig";					
	public static final String USER_QUERY_CONFIG = "User.queryConfig";			
	public static final String USER_LEVEL_INFO = "User.getUserLevelInfo";			
	

	
	
	public static final String LINK_CREATE = "Link.createFile";					
	public static final String LINK_CANCEL_SHARE = "Link.cancelShareLink";		
	
	public static final String SYNC_DOWNLOAD_INFO_V2 = "Sync.getDownloadInfoV2";

	

	
	/**
	 * The MUpload and MSync names are plain strings like the rest; the order in which they are
	 * used is decided by callers, not by this class.
	 */
	public static final String MUPLOAD_REQUEST = "MUpload.request";
	public static final String MUPLOAD_COMMIT = "MUpload.commit";
	public static final String MUPLOAD_BLOCK = "MUpload.block";
	public static final String MSYNC_ADDR = "MSync.getAddr";
	public static final String MSYNC_ADD_FILE = "MSync.addFile";
	


}
