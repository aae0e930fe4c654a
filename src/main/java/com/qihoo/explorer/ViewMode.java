package com.qihoo.explorer;

/**
* 界面类别枚举
*
*/
public enum ViewMode {
    /**
     * Item taps switch from SURFACE to DETAIL.
     */
    SURFACE,//目录界面
    DETAIL//文件列表界面
}
