/*
 * Runs Java code in a separate app_process process through an RtShellExecutor and reads back an
 * integer result. execAppProcess finds app_process and puts the named jar from the app's files
 * directory on CLASSPATH, installing it through ResourceFiles when it is missing. It then parses
 * the executor's output as an int. batchClearCache serializes a package list to a cache file and
 * makes it readable. It then runs the class fn from oclt.jar with that file's path and deletes the
 * file afterwards. setProcessName renames the current process through reflection.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProcessRunner {

    private static final String TAG = ProcessRunner.class.getSimpleName();
    // app_process 所在目录
    private static String appProcessPath = null;

    /**
     * 执行 app_process 进程
     * 
     * @param executor
     * @param context
     * @param classJarName Jar包名字
     * @param canonicalClassName 包名 + 类名
     * @param args 参数
     * @return 执行结果，执行器为空返回-5，失败返回-1
     */
    public static int execAppProcess(RtShellExecutor executor, Context context,
            String classJarName, String canonicalClassName,
            ArrayList<String> args) {
        // -5 marks a missing executor, so callers can tell it apart from the -1 returned for every
        // other failure.
        if (executor == null) {
            return -5;
        }
        // 判断app_process是否可用
        if (getAppProcessPath() == null) {
            return -1;
        }
        // params
        ArrayList<String> params = new ArrayList<String>(5);
        // The app_process directory goes first in the argument list, ahead of the class name and
        // its arguments.
        params.add(getAppProcessPath());
        params.add(canonicalClassName);
        params.addAll(args);
        // env
        ArrayList<String> env = new ArrayList<String>(1);
        env.add("CLASSPATH=" + getStreamFilePath(context, classJarName));
        byte[] ret = executor.execCommand(context,
                ResourceFiles.joinPath(getAppProcessPath(), "app_process"), params, env, 0);

        try {
            if (ret != null) {
                String retString = new String(ret);

                // The output must be bare decimal digits. "3" yields 3, while "3\n" makes valueOf
                // throw, and the method then returns -1.
                return Integer.valueOf(retString);
            }
        } catch (Exception e) {
        }

        return -1;
    }

    public static int batchClearCache(RtShellExecutor executor, Context context,
			List<String> pkgList) {
		
		File pkgListSerializeFile = new File(context.getCacheDir(), "batch_clear_cache.cache");
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		
		try {
			fileOutputStream = new FileOutputStream(pkgListSerializeFile);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			// The file holds an int count followed by one writeUTF string per package, and the
			// reader must use the same order.
			objectOutputStream.writeInt(pkgList.size());
			for(String pkgName : pkgList) {
				objectOutputStream.writeUTF(pkgName);
			}
		} catch (Exception e) {
		} finally {
			try {
				if(objectOutputStream != null) {
					objectOutputStream.close();
				}
				if(fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (Exception closeException) {
				Log.w(TAG, "close stream failed, ", closeException);
			}
		}
		// The child process has to open this file from the app's private cache directory, so its
		// permissions are widened first.
		FileUtils.makeReadable(pkgListSerializeFile.getAbsolutePath());
		
		ArrayList<String> params = new ArrayList<String>(5);
        params.add("batchClearCache");
        params.add(pkgListSerializeFile.getAbsolutePath());
		int result = execAppProcess(executor, context, "oclt.jar", fn.class.getName(), params);
		// The file is deleted only after execAppProcess has returned with the child's output.
		pkgListSerializeFile.delete();
		return result;
	}
    
    /**
     * 获得Shell 执行 app_process 所在目录
     * 
     * @return app_process所在目录
     */
    public static String getAppProcessPath() {
        // Only a found path is cached. When the lookup returns null the field stays null, so every
        // call searches again.
        if (appProcessPath == null) {
            appProcessPath = findExecutablePath("app_process");
        }
        return appProcessPath;
    }

    /**
     * 返回jar包在流文件中的位置
     * 
     * @param context
     * @param fileName
     * @return jar包在流文件中的位置
     */
    private static String getStreamFilePath(Context context, String fileName) {
        File fileInStream = context.getFileStreamPath(fileName);
        if (fileInStream == null || !fileInStream.exists()
                || !fileInStream.isFile()) {
            ResourceFiles.install(context, fileName, true);
        }
        // The path is looked up again after a possible install, and the file's existence is not
        // checked a second time.
        return context.getFileStreamPath(fileName).getAbsolutePath();
    }

    /**
     * 设置进程名称
     * @param processName 进程名称
     */
    public static void setProcessName(String processName) {
        // 取得所有方法
        Method[] methods = android.os.Process.class.getDeclaredMethods();
        // setArgV0 is not public API, so it is located by name among the declared methods. The
        // loop stops at the first match, and any failure to invoke it is ignored.
        Method method = null;
        for (int i = 0; i < methods.length; i++) {
            if ("setArgV0".equals(methods[i].getName())) {
                // 取得此方法
                method = methods[i];
                // 取消Java的权限检查
                method.setAccessible(true);
                try {
                    // 设置进程名称
                    method.invoke(null, processName);
                } catch (Exception e) {
                    // 如果抛出异常就放弃
                }
                break;
            }
        }
    }

    /**
     * 查找可执行文件所在目录
     * @param exe
     * @return 可执行文件所在目录
     */
    private static String findExecutablePath(String exe) {
        // Checks /system/bin, then /system/xbin, then each $PATH entry in order, and returns the
        // first directory that holds a regular file named exe. For PATH "/sbin:/vendor/bin" it
        // tries /sbin/app_process and then /vendor/bin/app_process. A PATH without a colon is
        // checked as a single directory.
        String path = null;
        if (exe != null) {

            // 在 "/system/bin/"、 "/system/xbin/" 常规路径查找
            path = "/system/bin/";
            File file = new File(path, exe);
            if (file.isFile()) {
                return path;
            }

            path = "/system/xbin/";
            file = new File(path, exe);
            if (file.isFile()) {
                return path;
            }

            // 获取系统环境变量$PATH
            String pathenv = System.getenv("PATH");

            if (TextUtils.isEmpty(pathenv)) {
                // 如果找不到环境变量，返回空
                return null;
            } else if (pathenv.contains(":")) {
                String[] sparr = pathenv.split(":");

                for (String sp : sparr) {
                    file = new File(sp, exe);
                    if (file.isFile()) {
                        return sp;
                    }
                }
            } else {
                file = new File(pathenv, exe);
                if (file.isFile()) {
                    return pathenv;
                }
            }
        }
        // 未找到结果
        return null;
    }
}
