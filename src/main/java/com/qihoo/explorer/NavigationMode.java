/*
 * Browsing modes: plain directories, categories, or cloud.
 */
package com.qihoo.explorer;

public enum NavigationMode {
    /**
     * 常规目录浏览模式
     */
    Dir,

    /**
     * 分类浏览模式
     */
    Category,

    Cloud,
}
