package com.qihoo.yunpan.sdk.android.model;

/**
 * Error messages arrive here with what set to -1.
 */
public interface IYunpanMessage {
	/**
	 * 所有上传、下载的操作均会在异步的线程内进行，并且该接口是非UI的实时回调函数。
	 * 由于是在异步的线程内返回数据，SDK处理完message消息以后不会重复使用该消息，所以并不需要在多线程间加锁
	 * @param message 服务器返回的消息结构
	 */
	void onNewMessage(YunpanSDKMessage message);
}
