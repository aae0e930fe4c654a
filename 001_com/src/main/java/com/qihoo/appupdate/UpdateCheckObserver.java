package com.qihoo.appupdate;

/**
 * 更新检查观察者接口
 */
public interface UpdateCheckObserver {
    /** 找到更新时回调 */
    void onUpdateFound(int versionCode, String downloadUrl, String md5, int fileSize);

    /** 无更新时回调 */
    void onNoUpdate();

    /** 检查完成时回调 */
    void onCheckFinished();
}
