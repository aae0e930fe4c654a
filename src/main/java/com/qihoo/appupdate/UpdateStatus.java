package com.qihoo.appupdate;

/**
 * 更新状态常量
 */
public final class UpdateStatus {
    /** 空闲状态 */
    public static final int STATE_IDLE = 0;
    /** 正在检查更新 */
    public static final int STATE_CHECKING = 1;
    /** 更新检查完成 */
    public static final int STATE_DONE = 2;
}
