/*
 * Refreshes BackgroundTaskActivity's task list in answer to task messages. The listed codes
 * refresh it at once, 21081 shows the completion notice, and any other code refreshes it at most
 * once per 200 ms.
 */
package com.qihoo.explorer;

import android.os.Handler;
import android.os.Message;

import com.qihoo.explorer.util.AppUtils;

/**
 * 处理FileBaseTask消息
 */
final class BackgroundTaskHandler extends Handler {

    final BackgroundTaskActivity activity;
    /**
     * The last time the task list was refreshed.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    BackgroundTaskHandler(BackgroundTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 20102:
            case 20305:
            case 20405:
            case 20501:
            case 20607:
            case 20707:
            case 20803:
            case 20813:
            case 20821:
            case 20901:
            case 22102:
            case 22501:
            case 22607:
            case 22707:
            case 22807:
                // 这些消息立即刷新任务列表
                activity.refreshTasks();
                break;
            case 21081:
                AppUtils.showTaskCompleted();
                break;
            default:
                // 其他消息最多每200毫秒刷新一次
                long now = System.currentTimeMillis();
                // lastUpdateTime starts at construction and only this branch moves it. With
                // creation at t=0, messages at 150 and 210 ms give one refresh, at 210, and a
                // message at 300 ms is dropped.
                if (now - lastUpdateTime >= 200) {
                    lastUpdateTime = now;
                    this.activity.refreshTasks();
                }
                break;
        }
    }
}
