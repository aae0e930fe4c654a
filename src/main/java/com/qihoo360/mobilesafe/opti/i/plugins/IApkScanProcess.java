package com.qihoo360.mobilesafe.opti.i.plugins;

/**
 * 宿主提供的安装包扫描处理，清理插件经 IFunctionManager.query 取得. 本工程中没有调用它的成员.
 */
public interface IApkScanProcess {
}
