package com.qihoo360.i;

/**
 * 宿主的插件管理器，创建插件时交给插件.
 */
public interface IPluginManager {
}
