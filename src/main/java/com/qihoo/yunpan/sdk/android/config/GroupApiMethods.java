package com.qihoo.yunpan.sdk.android.config;

// GROUP Methods
public final class GroupApiMethods {

	// user group info methods.
	/** 加入群 */
	public static final String GROUP_APPLY_JOIN = "GroupInfo.applyJoin";

	/** 获取用户已加入的/创建的群列表 */
	public static final String GROUP_USER_LIST = "GroupInfo.getUserGroupList";

	/** 获取指定gid的群信息 */
	public static final String GROUP_INFO_BY_GID = "GroupInfo.getGroupInfoByGid";
	
	/** 获取热门排行群列表 */
	public static final String GROUP_HOT_LIST = "GroupInfo.getHotGroupsList";

	/** 获取该用户创建的最大gid */
	public static final String GROUP_MAX_CID_BY_QID = "GroupInfo.getUserMaxGroupCidByQid";

	/** 成员退出群 */
	public static final String GROUP_MEMBER_QUIT = "GroupInfo.memberQuit";

	/** 解散群 */
	public static final String GROUP_DISBAND = "GroupInfo.disbanded";

	// user group file API
	/** 获取列表子文件和目录的信息 */
	public static final String GROUP_FILE_NODE_LIST = "GroupFile.getNodeList";

	/** 创建文件夹 */
	public static final String GROUP_FILE_CREATE_DIR = "GroupFile.createDir";

	/** 删除文件 */
	public static final String GROUP_FILE_RECYCLE = "GroupFile.recycle";

	/** 文件移动 */
	public static final String GROUP_FILE_MOVE = "GroupFile.move";

	/** 文件重命名 */
	public static final String GROUP_FILE_RENAME = "GroupFile.rename";

	/** 获取最近一次更新的文件 */
	public static final String GROUP_FILE_LATEST_UPDATES = "GroupFile.getLatestUpdateFiles";

	// user group sync API
	/** 获取原文件下载地址信息 */
	public static final String GROUP_SYNC_DOWNLOAD_INFO = "GroupSync.getDownloadInfo";

	/** 获取群文件视频下载地址信息 */
	public static final String GROUP_SYNC_VIDEO_URL = "GroupSync.getVideoDownLoadUrl";

}
