package com.qihoo.yunpan.sdk.android.upload;

/**
 * Upload and download states; DownloadEvent.getTaskType groups them.
 */
public enum TransferState { 
	NULL,                   //初始状态
	UPLOAD_PROCESSING,      //等待上传服务器回复
	UPLOAD_FILE_HASH,       //HASH
	UPLOAD_TRANSFER_DATA,   //根据MetaInfo上传文件块
	UPLOAD_COMPLETE,        //文件确认上传成功
	DOWNLOAD_PROCESSING,    //等待下载服务器回复
	DOWNLOAD_TRANSFER_DATA, //根据MetaInfo下载文件块
	DOWNLOAD_COMPLETE       //文件下载完成
}
