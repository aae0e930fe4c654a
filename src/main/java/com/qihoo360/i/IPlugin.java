package com.qihoo360.i;

/**
 * 由插件入口 com.qihoo360.plugin.clear.Entry.create 返回的插件对象.
 */
public interface IPlugin {
}
