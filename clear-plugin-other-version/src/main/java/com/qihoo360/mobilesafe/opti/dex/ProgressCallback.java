package com.qihoo360.mobilesafe.opti.dex;

/**
 * Scan listener; onItem fires for each file, onResult for each found item.
 */
public interface ProgressCallback {
    /**开始扫描*/
    void onStart();
    /** 总的扫描进度*/
    void onProgress(int totalProgress);
    /** 每一个扫描进度 参数 当前进度 ，文件总个数，文件路径*/
    void onItem(int currentProgress, int totalFileSize, String filePath);
    /** 扫描结果回调*/
    void onResult(ScanItem filePath);
}
