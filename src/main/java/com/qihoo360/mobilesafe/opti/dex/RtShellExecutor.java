/*
 * Runs a program as a child of this process, collects its standard output, and checks through
 * ServiceManager whether a named root service is registered. The three exec methods all go through
 * run(). They differ only in whether environment entries are added and whether the caller gets the
 * output or the exit status. While the caller waits, up to an optional timeout, two reader threads
 * drain stdout and stderr.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.os.ServiceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 执行 shell 命令。命令以本进程的身份运行 (Runtime.exec)；需要 root 的操作先用
 * isRtServiceRunning 判断 root 服务是否存在。
 */
public class RtShellExecutor {
	private static final String TAG = RtShellExecutor.class.getSimpleName();
	/** root 清理服务在 ServiceManager 中的名字 */
	static final String RT_SERVICE_NAME = "rt_server_clear_service";

	public RtShellExecutor() {
	}

	/**
	 * root 服务已在 ServiceManager 注册时为 true
	 */
	public boolean isRtServiceRunning() {
		try {
			// Any Throwable from the lookup counts as not running.
			return ServiceManager.getService(RT_SERVICE_NAME) != null;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 运行 path，参数为 args（不含 path 本身），env 中的 "KEY=VALUE" 加入继承的环境变量。
	 * @param timeout 毫秒，0 表示一直等到结束
	 * @return 标准输出；启动失败或超时返回 null
	 */
	public byte[] execCommand(Context context, String path, ArrayList<String> args,
			ArrayList<String> env, long timeout) {
		return run(path, args, env, timeout, null);
	}

	/**
	 * 按 PATH 查找 file 并运行
	 * @return 标准输出；启动失败或超时返回 null
	 */
	public byte[] execvpCommand(Context context, String file, ArrayList<String> args, long timeout) {
		return run(file, args, null, timeout, null);
	}

	/**
	 * 按 PATH 查找 file，带环境变量运行
	 * @return 退出码为 0 时为 true
	 */
	public boolean execveCommand(Context context, String file, ArrayList<String> args,
			ArrayList<String> env, long timeout) {
		// The -1 starting value stays when run fails or times out, so those cases return false.
		int[] exitCode = new int[] { -1 };
		run(file, args, env, timeout, exitCode);
		return exitCode[0] == 0;
	}

	private byte[] run(String file, List<String> args, List<String> env, long timeout, int[] exitCode) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(file);
		if (args != null) {
			cmd.addAll(args);
		}
		Process process = null;
		try {
			String[] envp = null;
			// With no extra entries, envp stays null and the child inherits this process's
			// environment. A non-null envp replaces that environment, so the inherited entries are
			// copied in first.
			if (env != null && env.size() > 0) {
				List<String> all = new ArrayList<String>();
				for (java.util.Map.Entry<String, String> e : System.getenv().entrySet()) {
					all.add(e.getKey() + "=" + e.getValue());
				}
				all.addAll(env);
				envp = all.toArray(new String[all.size()]);
			}
			process = Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]), envp);
			// Closing stdin at once lets a child that reads input see end of file instead of
			// waiting.
			process.getOutputStream().close();
			OutputReader out = new OutputReader(process.getInputStream());
			OutputReader err = new OutputReader(process.getErrorStream());
			out.start();
			err.start();
			if (timeout > 0) {
				if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
					return null;
				}
			} else {
				process.waitFor();
			}
			// Joining the stdout reader makes sure the buffer holds all output before it is
			// copied; stderr is drained but never read.
			out.join();
			if (exitCode != null) {
				exitCode[0] = process.exitValue();
			}
			return out.buffer.toByteArray();
		} catch (Exception e) {
			Log.w(TAG, "exec " + file + " failed: " + e.getMessage());
			return null;
		} finally {
			if (process != null) {
				// Destroying in finally also kills a child still running after a timeout.
				process.destroy();
			}
		}
	}

	/** 读完一个输出流，避免子进程因管道满而阻塞 */
	private static class OutputReader extends Thread {
		private final InputStream in;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		OutputReader(InputStream in) {
			this.in = in;
		}

		@Override
		public void run() {
			byte[] b = new byte[4096];
			int n;
			try {
				while ((n = in.read(b)) != -1) {
					buffer.write(b, 0, n);
				}
			} catch (Exception e) {
			}
		}
	}
}
