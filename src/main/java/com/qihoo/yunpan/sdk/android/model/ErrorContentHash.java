/*
 * Lookup table from error code strings to display messages, filled once in the constructor. The
 * static helper turns an HTTP status into one of these codes, so the caller can pass the result to
 * get for its message.
 */
package com.qihoo.yunpan.sdk.android.model;

import java.util.Hashtable;

/**
 * 错误码定义说明
 */
public class ErrorContentHash extends Hashtable<String, String> {
	private static final long serialVersionUID = 275079465533798014L;
	
	public ErrorContentHash(){
		super();
		this.put("10", "网络不可用");
		this.put("20", "错误网络请求");
		this.put("21", "服务器内部错误");
		this.put("22", "解析返回内容异常");
		this.put("30", "处理文件数据错误");
		this.put("31", "文件不存在");
		this.put("32", "参数错误");
		this.put("40", "下载数据失败");
		this.put("41", "下载任务失败");
		this.put("42", "下载数据写入错误");
		this.put("43", "下载数据错误");
		this.put("50", "上传数据失败");
		this.put("51", "上传任务失败");
		this.put("60", "读取图片内存溢出");
		this.put("70", "未知错误");
	}
	
	/**
	 * For example, 502 gives "20", 404 or 500 gives "21", and 200 or 302 falls through to the
	 * unknown-error code "70".
	 */
	public static String getHttpErrorCode(int httpCode){
		String errCode = "70";
		if(httpCode == 502){ 
			errCode = "20";
		}else if(httpCode != 502 && httpCode >= 400 && httpCode < 600){
			errCode = "21";
		}
		return errCode;
	}
}
