/*
 * Lets the plug-in read and write settings through the host's default SharedPreferences.
 */
package com.qihoo360.mobilesafe.opti.i.plugins;

import android.content.SharedPreferences;

/**
 * 宿主提供的配置存储.
 */
public interface ISharedPreferences {

	SharedPreferences getDefaultSharedPreferences();
}
