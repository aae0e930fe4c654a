/*
 * Instance wrapper over the static TrashDatabase queries; constructing one calls
 * TrashDatabase2.isSupported with the context first.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;

import java.util.List;

/**
 * 清理数据库过滤查询接口封装类
 *
 */

public class TrashQueryManager {
    private static final String TAG = TrashQueryManager.class.getSimpleName();
    private Context context = null;

    /**
     * 构造函数，初始化清理数据库
     *
     * @param context 系统上下文
     */
    public TrashQueryManager(Context context) {
        this.context = context;
        TrashDatabase2.isSupported(context);
    }

    public List<FileEntry> queryItems(String path) {
        // Item queries here always pass flags 10000 and no size or days output.
        return TrashDatabase.queryTrashItems(path, 10000);
    }

    /**
     * 查询清理数据库总文件个数
     * @param path 文件路径
     * @param match 文件名匹配
     * @return
     */
    public int queryCount(String path, String match) {
        return TrashDatabase.queryCount(path, match);
    }
}
