/*
 * Static helpers shared across the explorer: unit, string, hex and MD5 conversions, local-time
 * date math, toasts, notifications, and saving category scan state and the last exit location.
 * Database and APK-map work is handed to CategoryScanTask, PathListIndexTask, SinglePathIndexTask
 * or ApkInfoTask on a new thread per call. Toasts are shown only on the main looper; other threads
 * repost through an Activity's runOnUiThread, and a soft reference to the last toast lets each new
 * one cancel it. The background-task notifications all use id 1001, so posting, completing and
 * cancelling address one entry.
 */
package com.qihoo.explorer.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.explorer.BackgroundTaskActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.database.ScanLastDatabase;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.fragment.BrowseCloudFragment;
import com.qihoo.explorer.fragment.BrowseDirFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppUtils {
	
	public static final String tag = "Utils";
	
	/**
	 * Equals 86,400,000; the int multiplication stays below Integer.MAX_VALUE, so nothing
	 * overflows before widening to long.
	 */
	public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	
	/**
	 * Cache for getChannelId: 0 means unresolved, and once positive the value is returned without
	 * rereading the asset.
	 */
	public static int channelId = 0;
	
	/**
	 * Returns -1 for a reversed or negative range. Otherwise [0,1) is scaled to the range width,
	 * so min 3 and max 5 give the floor of [0,3) plus 3, that is 3, 4 or 5.
	 */
	private static int randomInt(int min, int max) {        
		if ((min > max) || (min < 0) || (max < 0)) {
			return -1;
		}
    	return (int) (Math.random() * (max - min + 1)) + min;
    }
	
	/**
	 * Scales by the display density and rounds to nearest, e.g. 10 dp at density 1.5 gives 15 px.
	 */
	private static int dipToPx(Context context, float dpValue) {
		DisplayMetrics density = context.getResources().getDisplayMetrics();
		return Math.round(density.density * dpValue);
	}
	
	private static int pxToDip(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest, e.g. 16 px at density
		// 1.5 is 10.67 and becomes 11.
		return (int) (pxValue / density + 0.5f);
	}
	
	/**
	 * Each byte becomes one char of value 0 to 255, so multibyte text is not decoded. A null or
	 * missing file gives "", and on an I/O error the text read so far is returned.
	 */
	private static String readFileToString(File file) {
		if (null == file || !file.exists()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		try {
			FileInputStream fis = new FileInputStream(file);
			while (true) {
				int c = fis.read();
				if (c == -1) {
					break;
				}
				sb.append((char)c);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public static String md5Hex(String source) {
		// Encodes with the platform default charset before hashing; a null source throws.
		return md5Hex(source.getBytes());
	}
	
	/**
	 * Drops every occurrence of dest and keeps the rest in order.
	 */
	private static String removeChar(String source, char dest) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length(); ++i) {
			char c = source.charAt(i);
			if (c != dest) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Matches text against a pattern in which '*' and '?' stand for any characters.
	 */
	private static boolean matchesWildcard(String pattern, String text) {
		// Null or empty inputs give false, so even pattern "*" does not match an empty text.
		if (null == pattern || pattern.length() == 0 || null == text || text.length() == 0) {
			return false;
		}
		// Anchors make the match cover the whole text: "a?c" becomes ^\Qa\E.\Qc\E$, which matches
		// "abc" but not "abcd".
		String regex = "^";
		for (int i = 0; i < pattern.length(); ++i) {
			char c = pattern.charAt(i);
			if (c == '*') {
				regex = regex + ".*";
			} else if (c == '?') {
				regex = regex + ".";
			} else {
				// Other characters are quoted and match literally. A '?' becomes "." and so
				// matches exactly one character.
				regex = regex + Pattern.quote(String.valueOf(c));
			}
		}
		regex = regex + "$";
		return Pattern.matches(regex, text);
	}
   
	private static boolean isPhoneNumber(String phoneNumber) {
    	boolean isPhoneNumberValid = false;
    	String expression = "^1[3|4|5|8][0-9]\\d{8}$";    	
    	CharSequence inputStr = phoneNumber;
	    // A null input makes the matcher throw; the catch turns that, like any other failure, into
	    // false.
	    try {
	    	Pattern pattern = Pattern.compile(expression);
	    	Matcher matcher = pattern.matcher(inputStr);    	
	    	if (matcher.matches()) {
	    		isPhoneNumberValid = true;
	    	}
	    } catch(Exception e) {
	    	isPhoneNumberValid = false;
	    }
	    return isPhoneNumberValid;
    }
	
	private static boolean isDigit(char ch) {    	    	
    	return ch >= '0' && ch <= '9';
    }
    
    private static boolean isLetter(char ch) {    	    	
    	return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }
    
    private static boolean isValidNameChar(char ch) {
    	return isLetter(ch) || isDigit(ch) || '-' == ch || '_' == ch;
    }
    
    /**
     * Subtracts 65248 (0xFEE0) from full-width digits and Latin letters to reach their ASCII
     * forms, e.g. U+FF21 becomes 'A' (0x41). Every other char, full-width punctuation included, is
     * returned unchanged.
     */
    private static char fullWidthToHalf(char ch) {    	
    	if (ch >= '\uFF10' && ch <= '\uFF19') {
    		return (char)(ch - 65248);
    	} else if (ch >= '\uFF21' && ch <= '\uFF3A') {
    		return (char)(ch - 65248);
    	} else if (ch >= '\uFF41' && ch <= '\uFF5A') {
    		return (char)(ch - 65248);
    	}
    	return ch;
    }
    
    /**
     * Inclusive test on one UTF-16 unit; surrogate halves lie above 40869, so characters outside
     * the Basic Multilingual Plane never match.
     */
    private static boolean isChinese(char ch) {
    	return (ch >= 19968) && (ch <= 40869);
    }
    
    private static boolean isCjkPunctuation(char ch) {
    	return ch >= '\u3000' && ch <= '\u303f';
    }
    
    /**
     * Rewrites each character whose UTF-16 low byte is 0xFF: the high byte is raised by 32
     * and the low byte cleared.
     */
    private static String convertWideChars(String source) {
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < source.length(); ++i) {
    		try {
    			String ch = source.substring(i, i + 1);
    			// bytes[0] and bytes[1] hold the byte order mark
    			byte[] bytes = ch.getBytes("unicode");
    			// bytes[2] and bytes[3] are the high and low byte of the char, so U+30FF, whose
    			// low byte reads as -1, becomes U+5000.
    			if (bytes[3] == -1) {
    				bytes[2] += 32;
    				bytes[3] = 0;
    				sb.append(new String(bytes, "unicode"));
    			} else {
    				sb.append(ch);
    			}
    		} catch (UnsupportedEncodingException e) {}
    	}
    	return sb.toString();
    }
    
    public static boolean isEmail(String email) {    	
        // The whole string must match and the last label must be 2 to 4 letters; a null input
        // throws from matcher.
        String str = "^([0-9a-zA-Z_\\-\\.]+)@(([0-9a-zA-Z\\-]+\\.)+[a-zA-Z]{2,4})$";    	
        Pattern p = Pattern.compile(str);    	
        Matcher m = p.matcher(email);    	
        return m.matches();
    }
    
    /**
     * Null in, null out; each byte gives two lowercase digits, high nibble first. For 0xAB (-85),
     * >> 4 sign-extends to -6 and & 0x0F yields 10, 'a'; the low nibble yields 11, 'b'.
     */
    private static String toHex(byte[] data) {
    	if (null == data) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(data.length * 2);
    	for (int i = 0; i < data.length; ++i) {
    		sb.append("0123456789abcdef".charAt(data[i] >> 4 & 0x0F));
    		sb.append("0123456789abcdef".charAt(data[i] & 0x0F));
    	}
    	return sb.toString();
    }
    
    /**
     * Accepts either letter case; any other char throws a RuntimeException that hexToBytes does
     * not catch.
     */
    private static int hexDigitValue(char ch) {
    	if (ch >= '0' && ch <= '9') {
    		return ch - '0';
    	} else if (ch >= 'A' && ch <= 'F') {
    		return ch - 'A' + 10;
    	} else if (ch >= 'a' && ch <= 'f') {
    		return ch - 'a' + 10;
    	}
    	throw new RuntimeException("invalid hex char '" + ch + "'");
    }
    
    /**
     * Each pair of digits becomes one byte, high first: "1f" gives 1 << 4 | 15 = 31. An odd-length
     * string throws when reading the missing low digit.
     */
    private static byte[] hexToBytes(String source) {
    	if (null == source) {
    		return null;
    	}
    	int hexLength = source.length();
    	byte[] result = new byte[hexLength / 2];
    	for (int i = 0; i < hexLength; i += 2) {
    		int high = hexDigitValue(source.charAt(i));
    		int low = hexDigitValue(source.charAt(i + 1));
    		result[i / 2] = (byte) (high << 4 | low);
    	}
    	return result;
    }
    
    /**
     * Returns null when no MD5 provider exists, otherwise the 16-byte digest of the whole array.
     */
    private static byte[] md5(byte[] source) {
    	MessageDigest md = null;
    	try {
    		md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] md5 = null;
		if (md != null) {
			md.update(source);
			md5 = md.digest();
		}
		return md5;
    } 
    
    /**
     * Renders the digest as 32 lowercase hex chars in the same nibble order as toHex; returns null
     * when md5 gives null.
     */
    public static String md5Hex(byte[] source) {
        byte[] md5 = md5(source);        
        if (md5 != null) {
        	StringBuilder sb = new StringBuilder(md5.length * 2);
            for (int i = 0; i < md5.length; ++i) {
            	sb.append("0123456789abcdef".charAt(md5[i] >> 4 & 0x0F));
            	sb.append("0123456789abcdef".charAt(md5[i] & 0x0F));
            }            
            return sb.toString();
        }        
        return null;
    }
    
    /**
     * For each category with in-memory info, a clicked one has its stored rows replaced by its
     * current items, and a scanned but unclicked one has all its stored paths removed. The rest
     * are left as stored. CategoryScanTask applies the same rules to one type off the main thread.
     */
    public static void saveCategories() {
    	ScanLastDatabase dbHelper = ScanLastDatabase.defaultDbName();
    	for (FileCategory2 type: AppConstants.categoryTypes) {
    		FileCategory fc = BrowseCategoryFragment.categoryInfoMap.get(type);
    		if (null != fc) {
    			if (fc.clicked) {
    				dbHelper.deleteByCategory(type);
    				dbHelper.addFiles(fc.getFileItems(), type);
    			} else if (fc.scanned) {
    		    	List<String> list = dbHelper.queryPathsByCategory(type);
    		    	if (list.size() > 0) {
    		    		dbHelper.deletePaths(list);
    		    	}
    		    }
    		}
    	}
    }
    
    /**
     * Only categories with an assigned guide key are reloaded from ScanNewDatabase.
     */
    public static void loadCategories() {
    	long begin = System.currentTimeMillis();
    	ScanNewDatabase fm = ScanNewDatabase.defaultDbName();
    	for (int i = 0; i < AppConstants.categoryTypes.length; ++i) {
    		FileCategory2 type = AppConstants.categoryTypes[i];
    		if (CategoryGuideAdapter.isKeyAssigned(String.valueOf(type))) {
    			FileCategory category = BrowseCategoryFragment.categoryInfoMap.get(type);
    			if (null == category) {
    				continue;
    			}
    			category.initFileItems();
    			category.addFileItems(fm.queryByCategory(type));
    			long end = System.currentTimeMillis();
    			// The clock restarts after each clean, so clearFileCache runs at most once per 2000 ms
    			// of loading.
    			if (end - begin > 2000) {
    				MediaFileUtils.clearFileCache();
    				begin = System.currentTimeMillis();
    			}
    		}
    	}
    }
    
    /**
     * OTHER is never scanned; every other call starts its own thread, with no check for a scan
     * already running.
     */
    public static void scanCategoryAsync(FileCategory2 type) {
    	if (type != FileCategory2.OTHER) {
    		Thread thread = new Thread(new CategoryScanTask(type));
            thread.start();
    	}
    }
    
    /**
     * Null or empty lists start no thread; otherwise the whole list is indexed on one new thread.
     */
    public static void indexPaths(List<String> pathList) {
        if (null != pathList && pathList.size() > 0) {
            Thread thread = new Thread(new PathListIndexTask(pathList));
            thread.start();
        }
    }
    
    public static void indexPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            Thread thread = new Thread(new SinglePathIndexTask(path));
            thread.start();
        }
    }
    
    /**
     * Last toast shown on the main thread, held softly so it can be cancelled before the next one
     * appears without being kept alive; null before the first toast.
     */
    private static SoftReference<Toast> toastRef = null;
    
    private static void cancelToast() {
    	if (null != toastRef) {
    		Toast toast = toastRef.get();
    		if (null != toast) {
    			toast.cancel();
    		}
    	}
    }
    
    /**
     * On the main looper the given toast replaces the last one. From another thread the toast
     * object is unused: ToastRunnable rebuilds one from text on the UI thread, and a context that
     * is not an Activity gets nothing shown.
     */
    private static void showToastWith(Context context, Toast toast, String text) {
    	if (Looper.getMainLooper() == Looper.myLooper()) {
    		cancelToast();
    		toast.show();
    		toastRef = new SoftReference<Toast>(toast);
    	}
    	else {
	        if (context instanceof Activity) {
	        	((Activity)context).runOnUiThread(new ToastRunnable(context, text));
	        }
    	}
    }
    
    public static void showToast(Context context, int resId) {
    	showToast(context, context.getString(resId));
    }
    
    /**
     * Off the main thread the call is reposted through runOnUiThread, where ShortToastTask calls
     * back here and takes the first branch; with a non-Activity context the text is dropped.
     */
    public static void showToast(Context context, String text) {
    	if (Looper.getMainLooper() == Looper.myLooper()) {
    		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    		cancelToast();
    		toast.show();
    		toastRef = new SoftReference<Toast>(toast);
    	}
    	else {
	        if (context instanceof Activity) {
	        	((Activity)context).runOnUiThread(new ShortToastTask(context, text));
	        }
    	}
    }
    
    /**
     * True for a null or empty list, otherwise true as soon as one path exists and is readable;
     * false only when none are.
     */
    public static boolean hasReadableFile(List<String> pathList) {
    	if (null == pathList || pathList.isEmpty()) {
    		return true;
    	}
    	for (String pathName: pathList) {
    		File file = new File(pathName);
    		if (file.exists() && file.canRead()) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Needs a non-null list; true at the first path that exists and is both readable and writable.
     */
    private static boolean hasReadWritableFile(List<String> pathList) {
    	for (String pathName: pathList) {
    		File file = new File(pathName);
    		if (file.exists() && file.canRead() && file.canWrite()) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * False for null or empty. The first and last paths, and for lists over 10 the middle and a
     * random one, are probed first as shortcuts. When they fail, the final loop over every path
     * decides, so the answer matches a full scan.
     */
    public static boolean hasWritableFile(List<String> pathList) {
    	if (null == pathList || pathList.isEmpty()) {
    		return false;
    	}
    	File file = new File(pathList.get(0));
    	if (file.exists() && file.canWrite()) {
    		return true;
    	}
    	int size = pathList.size();
    	file = new File(pathList.get(size - 1));
    	if (file.exists() && file.canWrite()) {
    		return true;
    	}
    	if (size > 10) {
    		file = new File(pathList.get(size / 2));
        	if (file.exists() && file.canWrite()) {
        		return true;
        	}
    		int idx = (int)(size - Math.random() * (size - 2));
    		file = new File(pathList.get(idx));
        	if (file.exists() && file.canWrite()) {
        		return true;
        	}
    	}
    	
    	for (String pathName: pathList) {
    		file = new File(pathName);
    		if (file.exists() && file.canWrite()) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * An empty list gives true; items and their files must be non-null, and the first directory
     * ends the scan with false.
     */
    public static boolean noDirectories(List<FileItem> fileList) {    	
    	for (FileItem fi: fileList) {
    		File file = fi.getFile();
    		if ( file.isDirectory()) {
    			return false;
    		}
    	}
    	return true;
    }
    
    private static long yesterdayMillis() {
        return getTodayMillis() - ONE_DAY_MILLIS;
    }
    
    /**
     * Parses in the default time zone; a string not in this form is logged and gives 0.
     */
    private static long parseDateTime(String dateTime) {
    	long result = 0;
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date date = null;
    	try {
			date = formatter.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (null != date) {
			result = date.getTime();
		}
		return result;
    }
    
    /**
     * Appending " 00:00:00" turns a yyyy-MM-dd string into local midnight millis, or 0 if it does
     * not parse.
     */
    public static long parseDateMillis(String date) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(date);
    	sb.append(" 00:00:00");
    	return parseDateTime(sb.toString());
    }
    
    public static String currentDateFormatted() {
    	Context context = QihooApplication.getAppContext();
    	SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.simple_date_format));
        Date today = new Date(System.currentTimeMillis());
        return format.format(today);
    }
    
    public static String formatCurrentTime(String formatDesc) {
    	SimpleDateFormat format = new SimpleDateFormat(formatDesc);
        Date today = new Date(System.currentTimeMillis());
        return format.format(today);
    }
    
    /**
     * Formatting the current date as yyyy-MM-dd and parsing it back drops the time of day, giving
     * local midnight. If parsing fails the current instant is returned instead.
     */
    public static long getTodayMillis() {
        Date todayDate = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(todayDate);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parseDate = todayDate;
        try {
            parseDate = simpleDateFormat.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate);
        return calendar.getTimeInMillis();
    }

    public static String getTodayDate() {
        return formatCurrentTime("yyyy-MM-dd");
    }
    
    /**
     * Maps the six BROWSE actions to their category labels; an empty or unknown action gives "".
     */
    public static String actionToPath(String action) {
		String path = "";
		if (TextUtils.isEmpty(action)) {
			return path;
		}
		if ("com.qihoo.explorer.BROWSE.PICTURE".equals(action)) {
			path = AppConstants.pictureLabel;
		} else if ("com.qihoo.explorer.BROWSE.VIDEO".equals(action)) {
			path = AppConstants.videoLabel;
		} else if ("com.qihoo.explorer.BROWSE.MUSIC".equals(action)) {
			path = AppConstants.musicLabel;
		} else if ("com.qihoo.explorer.BROWSE.DOCUMENT".equals(action)) {
			path = AppConstants.documentLabel;
		} else if ("com.qihoo.explorer.BROWSE.APK".equals(action)) {
			path = AppConstants.installPackLabel;
		} else if ("com.qihoo.explorer.BROWSE.ZIP".equals(action)) {
			path = AppConstants.compressPackLabel;
		}
		return path;
	}
    
	/**
	 * Starts nothing when the APK key is unassigned or the map is null. The caller's map is
	 * cleared and refilled by ApkInfoTask on the new thread.
	 */
	public static void loadApkInfoAsync(HashMap<String, ContentValues> mapInfo) {
		if (!CategoryGuideAdapter.isKeyAssigned("APK") || null == mapInfo) {
    		return;
    	}
    	Thread thread = new Thread(new ApkInfoTask(mapInfo));
        thread.start();
	}
	
	/**
	 * Posts an ongoing notification under id 1001 that opens BackgroundTaskActivity;
	 * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for that Intent.
	 */
	public static void showBackgroundTaskNotification(Context context) {
		String text = context.getString(R.string.background_task_running);
		Notification notification = new Notification(R.drawable.icon_status_bar,
						text, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT; 
		Intent intent = new Intent(context, BackgroundTaskActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		text = context.getString(R.string.show_all_background_task);
		notification.setLatestEventInfo(context, context.getString(R.string.background_task_running),
				text, contentIntent);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1001, notification);
	}
	
	/**
	 * Posting under 1001 replaces the ongoing notification with an auto-cancel one, and the cancel
	 * right after removes it, so no entry remains.
	 */
	public static void showTaskCompleted() {
		Context context = QihooApplication.getAppContext();
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = context.getString(R.string.background_task_completed);
		Notification notification = new Notification(R.drawable.icon_status_bar,
						text, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, context.getString(R.string.background_task_completed),
				null, contentIntent);
		nm.notify(1001, notification);
		nm.cancel(1001);
	}
	
	public static void cancelBackgroundNotification() {
		Context context = QihooApplication.getAppContext();
		String serviceString = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager)context.getSystemService(serviceString);
		nm.cancel(1001);
	}
	
    /**
     * Does nothing when the app was opened from an intent category. On the Category tab the album
     * path is stored as is when both resolve to the same real path. Otherwise the first separator
     * becomes myPhoneLabel, so "/a/b" is stored as myPhoneLabel + "a/b", and paths under the
     * compress label store that label converted the same way. Dir stores its path raw, Cloud maps
     * an empty path to myCloudLabel, and other tabs store "".
     */
    public static void saveLastExitState() {
    	if (MainActivity.openedFromIntentCategory) {
    		return;
    	}
    	NavigationMode tab = MainActivity.currentTab;
    	String lastPath = "";
		if (tab == NavigationMode.Category) {
			String albumCanonical = "";
			if (!TextUtils.isEmpty(BrowseCategoryFragment.albumPath)) {
				albumCanonical = SdCardUtils.toRealPath(BrowseCategoryFragment.albumPath);
			}
			String currentCanonical = SdCardUtils.toRealPath(BrowseCategoryFragment.currentPath);
			if (albumCanonical.equals(currentCanonical)) {
				lastPath = BrowseCategoryFragment.albumPath;
			} else {
				if (BrowseCategoryFragment.currentPath.startsWith(AppConstants.compressPackLabel)) {
					lastPath = AppConstants.compressPackLabel.replaceFirst(File.separator, AppConstants.myPhoneLabel);
				} else {
					lastPath = BrowseCategoryFragment.currentPath.replaceFirst(File.separator, AppConstants.myPhoneLabel);
				}
			}
		} else if (tab == NavigationMode.Dir) {
			lastPath = BrowseDirFragment.currentPath;
		} else if (tab == NavigationMode.Cloud) {
			if (TextUtils.isEmpty(BrowseCloudFragment.currentPath)) {
				lastPath = AppConstants.myCloudLabel;
			} else {
				lastPath = BrowseCloudFragment.currentPath.replaceFirst(File.separator, AppConstants.myCloudLabel);
			}
		}
		CommonConfigPrefs.getInstance().putString("last_exit_path", lastPath);
		CommonConfigPrefs.getInstance().putString("last_exit_tab", String.valueOf(tab));
	}
    
    /**
     * Returns keys "path" and "tab", each "" when nothing was saved; tab holds the text written by
     * saveLastExitState.
     */
    public static ContentValues loadLastExitState() {
		String lastPath;
		String lastTab;
		lastPath = CommonConfigPrefs.getInstance().getString("last_exit_path", "");
		lastTab = CommonConfigPrefs.getInstance().getString("last_exit_tab", "");
		ContentValues values = new ContentValues(2);
		values.put("path", lastPath);
		values.put("tab", lastTab);
		return values;
    }
    
    /**
     * Skips the setVisibility call when the view already has the target state; the return value
     * says whether it changed.
     */
    public static boolean setVisibilityIfChanged(View view, int destVisibility) {
    	boolean visibilityChanged = view.getVisibility() != destVisibility;
    	if (visibilityChanged) {
    		view.setVisibility(destVisibility);
    	}
    	return visibilityChanged;
    }
    
    /**
     * The progressBar view's background must be an AnimationDrawable or the cast throws. The
     * animation starts here, and the caller must still show the dialog.
     */
    public static Dialog createProgressDialog(Context context, String messageInfo) {
    	Dialog progressDialog = new Dialog(context, R.style.progress_dialog);
    	LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.progress_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.message);
		textView.setText(messageInfo);
		View progressView = view.findViewById(R.id.progressBar);
		AnimationDrawable animationDrawable = (AnimationDrawable) progressView.getBackground();
		animationDrawable.start();
		progressDialog.setContentView(view);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
    
    /**
     * Appends one line to a per-day yyyyMMdd.log in the log folder under androidDataDirPath, which
     * is joined without a separator and so must end with one. Missing folders and the file are
     * created first; any I/O failure returns false.
     */
    private static boolean appendLog(String info) {
    	try {
    		String todayDate = formatCurrentTime("yyyyMMdd");
    		if (null == todayDate || todayDate.equals("")) {
        		return false;
        	}
    		StringBuilder fileNameSb = new StringBuilder();
    		fileNameSb.append(todayDate).append(".log");
    		StringBuilder filePathSb = new StringBuilder();
    		filePathSb.append(AppConstants.androidDataDirPath);
    		filePathSb.append("log").append(File.separator);
    		filePathSb.append(fileNameSb.toString());
    		String filePath = filePathSb.toString();
    		File file = new File(filePath);
    		if (!file.exists()) {
    			File parent = file.getParentFile();
    			if (!parent.exists()) {
    				parent.mkdirs();
    				file.createNewFile();
    			} else {
    				file.createNewFile();
    			}
    		}
    		
    		PrintWriter printWriter = new PrintWriter(new FileOutputStream(filePath, true));
    		printWriter.println(info);
    		printWriter.flush();
    		printWriter.close();
    		return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    }
	
	/**
	 * Reads channel.dat once and caches it; an unparsable or non-positive value falls back to
	 * 1001, which is cached too.
	 */
	public static int getChannelId() {
		if (channelId > 0) {
			return channelId;
		}
		String temp = FileUtils.readAssetFile("channel.dat");
		try {
			channelId = Integer.parseInt(temp);
		} catch (Exception e) {}
		if (channelId <= 0) {
			channelId = 1001;
		}
		return channelId;
	}
	
	/**
	 * Decodes bounds first, then samples by the longer side divided by 100: a 1920 x 1080 image
	 * gives 19. Sides under 100 px give 0, raised to 1 for full size. Null is returned when the
	 * bounds cannot be read.
	 */
	public static Bitmap decodeSampledBitmap(String pathName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
		// a bounds-only decode returns no bitmap, so check the decoded size instead
		if (options.outWidth > 0 && options.outHeight > 0) {
			float width = options.outWidth;
			float height = options.outHeight;
			int sampleSize = (int)((height > width ? height: width) / 100);
			if (sampleSize > 0) {
				options.inSampleSize = sampleSize;
			} else {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathName, options);
		}		
		return bitmap;
	}
}
