package com.qihoo360.mobilesafe.opti.dex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * root 清理服务 rt_server_clear_service 的接口（见 ClearServiceStub）
 */
public interface ClearService extends IInterface {

	/** 登记一个使用者 */
	void add(String client) throws RemoteException;

	/** 注销一个使用者 */
	void remove(String client) throws RemoteException;

	/** 服务能否读写 path */
	boolean canAccess(String path) throws RemoteException;

	/** 删除 path（目录连同其内容） */
	boolean deletePath(String path) throws RemoteException;

	/**
	 * 扫描 "dir_path" 目录，返回 "size"、"count"、"file_path_list"；目录不存在时为 null
	 */
	Bundle scan(int code, Bundle args) throws RemoteException;

	/**
	 * code 21 删除 "dir_path" 目录下的内容，22 删除 "file_path_list" 中的文件
	 */
	void clear(int code, Bundle args) throws RemoteException;
}
