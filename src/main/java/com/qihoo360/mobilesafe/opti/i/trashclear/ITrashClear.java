package com.qihoo360.mobilesafe.opti.i.trashclear;

import java.util.List;

/**
 * 垃圾扫描与清理. scan 与 clear 在调用线程上进行，结束后才返回；扫描到的每一项经 onFoundItem 交给调用者，
 * 清理只处理交给它的各项. cancelScan/cancelClear 可从其它线程调用.
 */
public interface ITrashClear {

	void scan(ICallbackTrashScan callback);

	void cancelScan();

	void clear(List<TrashInfo> trashInfos, ICallbackTrashClear callback);

	void cancelClear();

	void destroy();
}
