package com.qihoo.appupdate;

/**
 * 更新检查观察者接口
 */
public interface UpdateCheckObserver {
    /** 找到更新时回调 */
    void onUpdateFound(int versionCode, String versionName, String description, int minVersionCode);

    /** 无更新时回调 */
    void onNoUpdate();

    /** 检查未得到服务器答复时回调 */
    void onCheckFinished();
}
