package com.qihoo360.mobilesafe.opti.i.trashclear;

import java.util.ArrayList;
import java.util.List;

/**
 * 一类垃圾: 同一类型的各项及其大小、选中状态.
 */
public class TrashClearCategory {

	/** 类型, 如 32 缓存, 33 卸载残留, 34 安装包, 36 其它. */
	public int id;
	public long size;
	public long selectedSize;
	public boolean isSelected;
	public List<TrashInfo> trashInfoList = new ArrayList<TrashInfo>();

	public TrashClearCategory(int id) {
		this.id = id;
	}
}
