/*
 * Static helpers for strings, times and text layout: date and time formatting with
 * SimpleDateFormat, URL encoding and decoding that fall back to UTF-8 when the charset argument is
 * empty, literal first-match replacement, MD5 hex digests, escaping for SQL LIKE queries with '/'
 * as the escape mark, dp/px conversion and Paint-based line splitting. Two methods pick one of
 * nineteen symbol string resources at random through the application context, and
 * setRandomSymbolText puts the pick into an empty-view tip, gated by the is_use_symbol_emo
 * preference. Each method builds its own formatter or Paint, so no state is shared between calls.
 */
package com.qihoo.explorer.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.CommonPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
	public static final String TAG="StringUtil";

	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
	private static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 10dp
		// at density 1.5 gives 15.0 + 0.5, cast to 15; 3dp at density 1.75 gives 5.25 + 0.5, cast
		// to 5.
		return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
	}

	/** 
     * 获得当前日期时间 
     * 格式：yyyy-MM-dd HH:mm:ss 
     * @return 当前日期时间 
     */  
    private static String getCurrentDateTime() {  
        // A fresh SimpleDateFormat is built on every call and formats in the device's default time
        // zone.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        return mDateFormat.format(new Date(System.currentTimeMillis()));  
    }
    
    /** 
     * 日期/时间 => 字符串（转换）   
     * 格式：yyyy-MM-dd HH:mm:ss 
     */
    private static String formatDateTime(long timeMillis) {
        // Any formatting failure is logged and turned into an empty string instead of reaching the
        // caller.
        try{
            SimpleDateFormat dateT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateT.format(new Date(timeMillis));
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    } 
    
    /** 
     * 日期/时间 => 字符串（转换） 
     * 格式：yyyy-MM-dd HH:mm:ss 
     */  
    private static String formatDateTime(Long time) {  
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        // The Long is unboxed when passed to Date, so a null argument throws NullPointerException,
        // and nothing here catches it.
        return mDateFormat.format(new Date(time));  
    }
    
    /** 
     * 格式化当前时间表示 
     */  
    public static String formatCurrentTime(String format) {
        try{
            // An invalid pattern makes the constructor throw IllegalArgumentException and a null
            // one NullPointerException; both are caught below, so the caller gets an empty string.
            SimpleDateFormat mDateFormat = new SimpleDateFormat(format);
            return mDateFormat.format(new Date(System.currentTimeMillis()));
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }
    
    /** 
     * 把字符串按照所指定的显示宽度进行分割，再拼接返回 
     */  
    private static String splitTextToWidth(String text, int width) {  
    	Paint mPaint = new Paint();
        int y = 0;// 当前行的起始位置
        int n = 0;
        // This is a character count, not a pixel width; it bounds the scan over character indexes.
        int textWidth = text.length();
        // A default Paint is used, so widths reflect the default text size rather than any view's.
        float measureWidth = mPaint.measureText(text);
        if (measureWidth <= width) {
            return text;
        }
        // One slot per expected row, e.g. 250px of text at width 100 gives ceil(2.5) = 3 rows.
        String textRow[] = new String[(int) Math.ceil(measureWidth / width)];
        int end = 1;
        // 取出每行的文字
        while (y < textWidth) {
            // The window [y, end) grows one character at a time; once it is wider than width, the
            // row is cut at end, so it keeps the character that overflowed.
            if (mPaint.measureText(text, y, end) > width) {
                textRow[n++] = (String) text.subSequence(y, end);
                y = end;
            }
            // At the last index whatever remains from y is stored as the final row and the scan
            // stops.
            if (end == textWidth) {
            	textRow[n] = (String) text.subSequence(y, end);
                break;
            }
            end++;
        }
        // 拼接各行内容
        StringBuffer buffer=new StringBuffer();
        // Rows are appended with no separator between them.
        for (String temp : textRow) {  
            buffer.append(temp);
        } 
        return buffer.toString();
    }
    
    
    /** 
     * 把字符串按照所指定的显示宽度进行换行 
     * 
     * text		传入的字符串 
     * textSize	指定的字号的大小 
     * paddingWidth	指定的显示宽度 
     * padding	多余的padding值[view边框和至line之间所保留的空间，也就是装饰效果的冗余空间] 
     */  
    private static String wrapText(String text, int textSize, int paddingWidth,float padding) {  
    	Paint tmpPaint=new Paint();
    	tmpPaint.setTextSize(textSize);  
        StringBuffer buffer=new StringBuffer();
        int width=0;
        int len=text.length();
        // left is the pixel budget per line, the display width minus padding scaled by text size:
        // width 300, size 20 and padding 1.5 leave 300 - 30 = 270.
        int left=paddingWidth-(int)(textSize*padding);   
        for(int i=0,m=0;i<len;i++){  
            char charter=text.charAt(i);  
            // Widths are summed per character, so spacing effects between characters are not
            // measured.
            width=(int)(width+tmpPaint.measureText(String.valueOf(charter)));  
            // At a newline the text since m is flushed and the width restarts; m becomes i, so the
            // newline itself opens the next chunk.
            if(charter == '\n'){  
                String substring=text.substring(m, i);  
                buffer.append(substring);  
                width=0;  
                m=i;
            }else if(i != len - 1){  
                // When the running width reaches left, the line breaks before the current
                // character, which then starts the next line with width reset to 0.
                if(width >= left){
                    buffer.append(text.substring(m, i)).append("\n");
                    width=0;  
                    m=i;
                }
            }else{  
                // When the last character is not a newline, everything from m to the end is
                // appended here, closing the final line.
                buffer.append(text.substring(m, len));  
            }  
        }
        return buffer.toString();
    } 
    
    /**
     * 对字符串进行URL编码，编码为空时使用utf-8
     */
    public static String urlEncode(String s,String enc) {
        String result = "";
        try {
            // An empty enc selects UTF-8; a null enc throws NullPointerException here, uncaught.
            // An unsupported charset name is logged and the empty result is returned.
            if(enc.equals(""))  
                result = URLEncoder.encode(s, "utf-8");
            else  
                result = URLEncoder.encode(s, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 替换字符串中第一个匹配的子串，参数无效时返回空字符串
     */
    public static String replaceFirst(String s, String len, String pos){
        String result = "";
        // If s or len is null or empty, or pos is null, the result stays the empty string rather
        // than s.
        if(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(len) && pos != null){
            // If the target is absent, indexOf returns -1 and the string is returned unchanged.
            int prev = s.indexOf(len);
            // len is matched literally, not as a regular expression.
            int targetLen = len.length();
            int contLen = s.length();;
            if(prev < 0){
                result = s;
            }else if(prev != 0){
                String prevPart = s.substring(0, prev);
                String afterPart = s.substring((prev + targetLen), contLen); 
                result = new StringBuilder(prevPart).append(pos).append(afterPart).toString();
            }else{
                // A match at index 0 has no prefix, so the result starts with pos.
                String afterPart = s.substring((prev + targetLen), contLen); 
                result = new StringBuilder(pos).append(afterPart).toString();
            }
        }
        
        return  result;
    }
    
    /** 
     * 设置空视图中的随机符号
     * view		空视图view 
     */
    public static void setRandomSymbolText(TextView view){
    	String randomSymbol = "";
    	// The preference defaults to true; when it is off the tip is formatted with an empty
    	// symbol.
    	if(CommonPreferences.getInstance().getBoolean("is_use_symbol_emo", true)){
    		int[] symbolResIds = 
    		{
                R.string.symbol_1,
                R.string.symbol_2,
                R.string.symbol_3,
                R.string.symbol_4,
                R.string.symbol_5,
                R.string.symbol_6,
                R.string.symbol_7,
                R.string.symbol_8,
                R.string.symbol_9,
                R.string.symbol_10,
                R.string.symbol_11,
                R.string.symbol_12,
                R.string.symbol_13,
                R.string.symbol_14,
                R.string.symbol_15,
                R.string.symbol_16,
                R.string.symbol_17,
                R.string.symbol_18,
                R.string.symbol_19
            };
    		// Math.random() lies in [0, 1), so index runs 0 to 18, covering all nineteen entries.
    		int index = (int) (Math.random()*19);
    		randomSymbol = QihooApplication.getAppContext().getString(symbolResIds[index]);
    	}
        // empty_tip is used as a format string with the symbol as its argument.
        view.setText(QihooApplication.getAppContext().getString(R.string.empty_tip,randomSymbol));
        view.setPadding(0, 0, 0, 0);
    }
    
    /** 
     * 获得当前系统时间 
     * 格式：HH  
     * ex 15
     * @return 当前小时，失败时为-1 
     */  
    private static int getCurrentHour() {
    	// -1 is returned when formatting or parsing fails; otherwise the "HH" pattern gives a
    	// 24-hour value from 0 to 23.
    	int hour = -1;
    	try{
	        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH");  
	        String hourText = mDateFormat.format(new Date(System.currentTimeMillis()));
	        if(hourText != null && !hourText.equals("")){
	        	hour = Integer.valueOf(hourText);
	        	if(hour < 0 && hour > 24){
	        		hour = -1;
	        	}
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return hour;
    }
    
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    private static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Rounds the same way as dip2px: 45px at density 3.0 gives 15.0 + 0.5, cast to 15.
        return (int) (pxValue / scale + 0.5f);  
    }
    
    /**
     * 对字符串进行URL解码，编码为空时使用utf-8
     */
    private static String urlDecode(String s,String enc) {
        String result = "";
        try {
            // Same charset handling as urlEncode; a malformed escape such as a lone '%' makes
            // URLDecoder throw IllegalArgumentException, which is not caught.
            if(enc.equals(""))  
                result = URLDecoder.decode(s, "utf-8");
            else  
                result = URLDecoder.decode(s, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 是否是整数
     */
    private static boolean isInteger(String s) {
        // Accepts an optional leading minus followed by digits only, with no range check, so
        // "-0012" and a 30-digit string pass while "+5", "" and "1.0" fail.
        Pattern p = Pattern.compile("^-?\\d+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }
    
    /** 
     * 延迟5毫秒后获取当前时间 
     */  
    private static synchronized Long currentTimeMillisAfterDelay() {  
        // The class-level lock plus the sleep make concurrent callers take turns, so back-to-back
        // calls tend to return values about 5 ms or more apart; an interrupt cuts the sleep short
        // and is only logged.
        try {  
            Thread.sleep(5);  
        } catch (InterruptedException e) {  
            e.printStackTrace();  
        }  
        return System.currentTimeMillis();  
    } 
    
    /** 
     * 毫秒数字符串 => 日期字符串（转换） 
     * 格式为：yyyy-MM-dd 
     */  
    private static String formatDate(String dateTime) {  
        // dateTime must be a decimal millisecond count; anything else throws NumberFormatException
        // to the caller, and "0" formats as 1970-01-01 in a UTC time zone.
        Long time = Long.parseLong(dateTime);  
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
        return mDateFormat.format(new java.util.Date(time));  
    } 
    
    /** 
     * 对字符串进行MD5加密，可生成：16或32的格式
     */
    private static String md5(String str, String bit) {
        String s ="";
    	try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            md.update(str.getBytes());
            byte tmp[] = md.digest();
            StringBuffer sbuffer = new StringBuffer("");
            for (int i=0;i<tmp.length;i++) {
                int digital=0;
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255; values below 16
                // get a leading 0, giving exactly two hex digits per byte and 32 characters in
                // all.
                if (tmp[i]<0)
                    digital = tmp[i] + 256;
                else
                    digital = tmp[i];
                if (digital < 16)
                    sbuffer.append("0");
                sbuffer.append(Integer.toHexString(digital));
            }
             if (bit != null) {
                 // "16" returns hex characters 8 to 23, the middle 16 of the 32; any other value,
                 // or null, returns all 32.
                 if (bit.equals("16")) {
                     return sbuffer.toString().substring(8, 24);
                 } else {
                     return sbuffer.toString();
                 }
             } else {
                 return sbuffer.toString();
             }
        } catch (NoSuchAlgorithmException e) {    
            e.printStackTrace();  
        }
       // Reached only if MD5 is unavailable, giving an empty string.
       return s;
    }
    
    /** 
     * 获取当前时间，不进行任何处理 
     */  
    private static synchronized long nowMillis() {  
        // Same clock read without the delay; synchronized only makes callers take turns.
        return System.currentTimeMillis();  
    }  
    
    /** 
     * 处理数据库内查询特殊字符 
     */  
    private static String escapeLikePattern(String query){  
        // '/' is doubled first so the '/' escapes added by later replacements are not doubled
        // again; a quote is doubled SQL-style instead. The query must declare '/' as the LIKE
        // escape character, e.g. 50%_off becomes 50/%/_off.
        return query.replace("/", "//").replace("'","''").replace("[", "/[")  
                .replace("]", "/]").replace("%", "/%").replace("&","/&")  
                .replace("_", "/_").replace("(", "/(").replace(")", "/)");  
    } 
    
    /** 
     * 获得今天日期 
     * @return 为yyyy-MM-dd格式 
     */  
    private static String getTodayDate() {  
        SimpleDateFormat dateT = new SimpleDateFormat("yyyy-MM-dd");  
        return dateT.format(new Date(System.currentTimeMillis()));  
    } 
    
    /** 
     * 获得昨天日期 
     * @return 为yyyy-MM-dd格式 
     */  
    private static String getYesterdayDate() {  
        SimpleDateFormat dateT = new SimpleDateFormat("yyyy-MM-dd");  
        // One day is taken as a fixed 24 hours of milliseconds.
        return dateT.format(new Date(System.currentTimeMillis() - 86400000));  
    } 

    /** 
     * 随机获取一个符号表情 
     */  
    private static String getRandomSymbol() { 
        int[] symbolResIds = 
		{
            R.string.symbol_1,
            R.string.symbol_2,
            R.string.symbol_3,
            R.string.symbol_4,
            R.string.symbol_5,
            R.string.symbol_6,
            R.string.symbol_7,
            R.string.symbol_8,
            R.string.symbol_9,
            R.string.symbol_10,
            R.string.symbol_11,
            R.string.symbol_12,
            R.string.symbol_13,
            R.string.symbol_14,
            R.string.symbol_15,
            R.string.symbol_16,
            R.string.symbol_17,
            R.string.symbol_18,
            R.string.symbol_19
        };
		// Same pick as setRandomSymbolText, index 0 to 18, without the preference check.
		int index = (int) (Math.random()*19);
		return QihooApplication.getAppContext().getString(symbolResIds[index]);
    }  
}
