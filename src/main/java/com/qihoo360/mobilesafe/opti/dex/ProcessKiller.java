/*
 * Ends packages and processes for ProcessClearManager by three routes:
 * ActivityManager.restartPackage, shell commands run through the executor given to setShell (pm
 * disable and enable, kill -9), and an app_process launch of ForceStopTool. The constructor looks
 * up forceStopPackage on IActivityManager by reflection, choosing the signature by SDK level, and
 * records only whether it exists. killPackage always tries restartPackage first and uses the shell
 * routes only while the shell service reports running.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 结束进程
 */
public class ProcessKiller {
	private static final String TAG = ProcessClearManager.class
			.getSimpleName();
	private final ActivityManager activityManager;
	private final Context context;
	/**
	 * True when the reflective lookup found forceStopPackage; the Method itself is not kept.
	 */
	private final boolean forceStopSupported;
	private RtShellExecutor shell;

	public ProcessKiller(Context context) {
		this.context = context;

		activityManager = (ActivityManager) FileUtils.getSystemService(this.context,
				Context.ACTIVITY_SERVICE);
		Method forceStopPackageMethod = null;

		try {
			// From JELLY_BEAN_MR1 onward, the looked-up signature has an extra int parameter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				forceStopPackageMethod = IActivityManager.class.getMethod(
						"forceStopPackage", String.class, int.class);
			} else {
				forceStopPackageMethod = IActivityManager.class.getMethod(
						"forceStopPackage", String.class);
			}
		} catch (Exception error) {

		}
		forceStopSupported = (forceStopPackageMethod != null);
	}

	/**
	 * Must be set before any kill method runs; they all use shell without a null check.
	 */
	public void setShell(RtShellExecutor shell) {
		this.shell = shell;
	}

	/**
	 * 结束进程
	 * @param pkg  包信息
	 */
	final void killPackage(AppPackageInfo pkg) {
		// restartPackage runs even when the shell service is down, and its errors are only logged.
		restartPackage(pkg.packageName);//重启包

		if (shell.isRtServiceRunning()) {
			// 优先禁用组件
			if (pkg.componentsToForbit != null) {
				disableComponents(pkg);
			} else if (forceStopSupported && pkg.type != 100) {
				killWithAppProcess(pkg);//结束进程
			}

			if (pkg.uid != 0) {
			}
		}
	}

	void restartPackage(String packageName) {
		try {
			activityManager.restartPackage(packageName);
		} catch (Exception exception) {
			Log.e(TAG, "restartPackage exception:" + exception.getMessage(),
					exception);
		}
	}

	/**
	 * 通过 app_process 运行强制停止工具
	 * @param pkg 包信息
	 * @return 执行结果
	 */
	private boolean killWithAppProcess(AppPackageInfo pkg) {
		// app_process runs ForceStopTool's main with "-fs" and the package name, and CLASSPATH
		// points it at the jar from OcltJarPath. The method returns the executor's result.
		ArrayList<String> argList = new ArrayList<String>();
		argList.add(ForceStopTool.class.getName());
		argList.add("-fs");
		argList.add(pkg.packageName);

		ArrayList<String> envList = new ArrayList<String>();
		envList.add("CLASSPATH=" + OcltJarPath.getJarPath(context));

		return shell.execveCommand(context, "app_process", argList, envList, 0L);
	}

	/**
	 * 先禁用再重新启用包中指定的组件
	 * @param packageInfo  包信息
	 * @return 是否有组件被处理
	 */
	boolean disableComponents(AppPackageInfo packageInfo) {
		boolean disabled = false;

		if (packageInfo.componentsToForbit != null && packageInfo.componentsToForbit.length > 0) {
			int index;
			for (index = 0; index < packageInfo.componentsToForbit.length; index++) {
				// A name starting with "." is expanded in place to its flattened full form, so the
				// array is rewritten. For example, ".Svc" in com.example.app becomes
				// com.example.app/com.example.app.Svc.
				if (packageInfo.componentsToForbit[index].startsWith(".")) {
					ComponentName comp = ComponentName.unflattenFromString(packageInfo.packageName
							+ "/" + packageInfo.componentsToForbit[index]);
					packageInfo.componentsToForbit[index] = comp
							.flattenToString();
				}

				ArrayList<String> argList = new ArrayList<String>();
				argList.add("-c");
				// Each component is single-quoted and passed to "pm disable" through sh -c, with a
				// 5000 ms argument.
				argList.add(String.format("%s disable %s", "pm",
						shellQuote(packageInfo.componentsToForbit[index])));

				shell.execvpCommand(context, "sh", argList, 5000L);

			}

			// A second pass re-enables every component, so all disables finish before any enable
			// runs.
			for (index = 0; index < packageInfo.componentsToForbit.length; index++) {
				ArrayList<String> argList = new ArrayList<String>();
				argList.add("-c");
				argList.add(String.format("%s enable %s", "pm",
						shellQuote(packageInfo.componentsToForbit[index])));

				shell.execvpCommand(context, "sh", argList, 5000L);
			}

			// True whenever the array is non-empty, whatever the command results were.
			disabled = true;
		}

		return disabled;
	}

	/**
	 * 用 kill -9 结束进程
	 * @param packageInfo  以 ";" 分隔的字符串，取第一段
	 */
	public void killProcess(String packageInfo) {
		// Only the first ";" field is used; for example, "1234;x" runs kill -9 '1234'.
		String[] splitpids = packageInfo.split(";");
		if (splitpids != null && splitpids.length > 0) {
			ArrayList<String> cmd = new ArrayList<String>(2);
			String params = String.format("kill -9 %s", shellQuote(splitpids[0]));
			cmd.clear();
			cmd.add("-c");
			cmd.add(params);

			shell.execvpCommand(context, "sh", cmd, 5000L);

		}

	}

	/**
	 * 将参数包在单引号中，作为 sh 的单个字面参数传递
	 */
	private static String shellQuote(String arg) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen), so a'b becomes
		// 'a'\''b'. String.valueOf turns null into the text "null".
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

}
