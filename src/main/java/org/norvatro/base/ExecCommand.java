/*
 * Builds a Command whose command line runs a library-named file from the app's native library
 * directory, leaving line and completion handling to subclasses.
 */
package org.norvatro.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.io.File;

public abstract class ExecCommand extends Command {
	
	/**
	 * Assembles directory, separator, "lib", path, "_exec.so", a space, then args. For example,
	 * path "foo" and args "-v" give "<libdir>/libfoo_exec.so -v".
	 */
	public ExecCommand(Context context, String path, String args) {
		super(getNativeLibDir(context) + File.separator + LIB_PREFIX + path + EXEC_SUFFIX + " " + args);
	}

	public static final String LIB_PREFIX = "lib";
	public static final String EXEC_SUFFIX = "_exec.so";

	/**
	 * Static because it is called inside the super(...) argument, where no instance method may yet
	 * be used. The SDK check guards the nativeLibraryDir field; older releases fall back to
	 * dataDir plus "/lib".
	 */
	@SuppressLint("NewApi")
	private static String getNativeLibDir(Context c) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
			c.getApplicationInfo().nativeLibraryDir : (c.getApplicationInfo().dataDir + File.separator + LIB_PREFIX);
	}

	/**
	 * Redeclared abstract so each concrete subclass must supply its own line handler and
	 * completion step.
	 */
	@Override
	public abstract void onLine(String line);

	@Override
	public abstract void onDone();
	
}
