/*
 * Gathers the fixed values for building and reading API requests: numeric limits, short status
 * codes, the protocol, path, charset and output format, the query parameter keys, and the errno
 * strings that responses are checked against. All members are static constants, so no instance
 * ever holds state.
 */
package com.qihoo.yunpan.sdk.android.config;

public final class ApiParams {
	
	public static final int MAX_RETRY_COUNT = 5;
	public static final int MIN_LEVEL = 1;
	public static final int MIN_COUNT = 1;


	public static final int DEFAULT_LIMIT = 20;

	/**
	 * These codes are strings, not ints, so they must be compared with equals; the list is not in
	 * numeric order, with 22, 21 and 30 placed last.
	 */
	public static final String CODE_10 = "10";
	public static final String CODE_20 = "20";
	public static final String CODE_31 = "31";
	public static final String CODE_32 = "32";
	public static final String CODE_40 = "40";
	public static final String CODE_41 = "41";
	public static final String CODE_42 = "42";
	public static final String CODE_43 = "43";
	public static final String CODE_50 = "50";
	public static final String CODE_51 = "51";
	public static final String CODE_60 = "60";
	public static final String CODE_70 = "70";
	public static final String CODE_22 = "22";
	public static final String CODE_21 = "21";
	public static final String CODE_30 = "30";
	public static final String PROTOCOL_HTTP = "http";

	public static final String API_PATH = "/intf.php";
	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String FORMAT_JSON = "json";
	
	/**
	 * Each key is the literal parameter name, so several are abbreviations (v, q, t, ofmt);
	 * renaming a constant is harmless, but changing its value changes the key itself.
	 */
	public static final String PARAM_METHOD = "method";
	public static final String PARAM_QID = "qid";
	public static final String PARAM_VERSION = "v";
	public static final String PARAM_THUMB = "thumb";
	public static final String PARAM_DEVICE_TYPE = "devtype";
	public static final String PARAM_DEVICE_ID = "devid";
	public static final String PARAM_DEVICE_NAME = "devname";
	public static final String PARAM_REQUEST_TICK = "rtick";
	public static final String PARAM_SIGN = "sign";
	public static final String PARAM_OUTPUT_FORMAT = "ofmt";
	public static final String PARAM_PID = "pid";
	public static final String PARAM_QUERY = "q";
	public static final String PARAM_TIME = "t";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_PATH = "path";
	public static final String PARAM_FILE_NAME = "fname";
	public static final String PARAM_FILE_PATHS = "fpaths";
	public static final String PARAM_FILE_SIZE = "fsize";
	public static final String PARAM_FILE_HASH = "fhash";
	public static final String PARAM_IS_CREATE_DIR = "is_createdir";
	public static final String PARAM_CONFLICT = "conflict";
	public static final String PARAM_TK = "tk";

	public static final int MAX_BATCH = 5;
		
	/**
	 * errno values are strings too; UserInfoStore and LoginRetryHelper compare a response's errno
	 * field against ERRNO_OK with equals and treat anything else, including null, as failure.
	 */
	public static final String PARAM_ERRNO = "errno"; 
	public static final String ERRNO_OK = "0";		
	/**
	 * In LoginRetryHelper.handleLoginResult, ERRNO_2006 starts a fresh login and ERRNO_2008 posts
	 * an InvalidCookieTask instead; ERRNO_2014 and ERRNO_9999 take no branch there.
	 */
	public static final String ERRNO_2006 = "2006";
	public static final String ERRNO_2008 = "2008";
	public static final String ERRNO_2014 = "2014";
	public static final String ERRNO_9999 = "9999";
	
	
	
	public static final String PARAM_KEEP_ALIVE = "is_keep_alive";
	public static final String PARAM_FROM = "from";
	public static final String PARAM_FIELDS = "fields";
	public static final String PARAM_FORMAT = "format";
	public static final String PARAM_SIG = "sig";


	public static final String PARAM_AUTH_KEY = "auth_key";
	public static final String PARAM_AUTH_NAME = "auth_name";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_DT = "dt";
	
	public static final String PARAM_BHASH = "bhash";
	
}
