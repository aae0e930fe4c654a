package com.qihoo.cleandroid.sdk.internal;

import android.content.Context;

import com.qihoo360.mobilesafe.opti.i.IClearModule;
import com.qihoo360.mobilesafe.opti.i.IFunctionManager;
import com.qihoo360.mobilesafe.opti.i.processclear.IProcessCleaner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads the cleaning plug-in through its entry class and hands out the implementations its module
 * offers. The plug-in is found by class name, as a plug-in loaded apart from the host is; its
 * getModule checks the authorization and throws a RuntimeException when it fails, which reaches
 * the caller unchanged.
 */
public final class CleanSdk {

	private static final String ENTRY_CLASS = "com.qihoo360.plugin.clear.Entry";

	private static IFunctionManager functionManager;
	private static IClearModule module;

	private CleanSdk() {
	}

	/**
	 * The host's functions handed to the plug-in on its first load; without it the plug-in gets
	 * null and falls back on its own defaults.
	 */
	public static synchronized void setFunctionManager(IFunctionManager manager) {
		functionManager = manager;
	}

	/**
	 * The module is loaded once and kept; a failed load leaves it unset, so the next call tries
	 * again.
	 */
	public static synchronized IClearModule getModule(Context context) {
		if (module == null) {
			Context appContext = context.getApplicationContext();
			try {
				Class<?> entry = Class.forName(ENTRY_CLASS, true, CleanSdk.class.getClassLoader());
				Method getModule = entry.getMethod("getModule", Context.class, IFunctionManager.class, String.class);
				// No authorization code is passed, so the plug-in checks the context alone.
				module = (IClearModule) getModule.invoke(null, appContext, functionManager, null);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new RuntimeException(cause);
			} catch (Exception e) {
				throw new RuntimeException("clear plugin can not be loaded: " + ENTRY_CLASS, e);
			}
		}
		return module;
	}

	public static IProcessCleaner getProcessCleaner(Context context) {
		return getModule(context).getProcessCleanerImpl(context);
	}
}
