package com.qihoo.explorer.constants;

/**
 * 文件分类
 */
public enum CategoryType {
	/** 图片 Image */
	IMAGE,
	/** 视频 Video */
	VIDEO,
	/** 声音 Voice */
	AUDIO,
	/** 文档 Doucment */
	DOCUMENT,
	/** 压缩包 Archive */
	ARCHIVE,
	/** 回收站 Recycle Bin */
	RECYCLE_BIN,
	/** 浏览历史 */
	HISTORY,
	/** 下载目录 */
	DOWNLOAD,
	/** 应用程序 */
	APPFILE
}
