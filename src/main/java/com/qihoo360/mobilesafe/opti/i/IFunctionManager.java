/*
 * Callers pass an interface's Class and cast the returned Object to that interface, after checking
 * it for null.
 */
package com.qihoo360.mobilesafe.opti.i;

/**
 * 宿主提供给清理插件的功能接口：按接口类返回宿主的实现，不支持时返回 null.
 */
public interface IFunctionManager {

	Object query(Class<?> cls);
}
