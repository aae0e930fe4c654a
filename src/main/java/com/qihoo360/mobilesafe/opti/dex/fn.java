/*
 * Runs as a command-line entry that main dispatches on its first two arguments. batchClearCache
 * reads an int count and that many UTF package names from an object stream, and asks the package
 * manager to clear each package's cache. clearService instead publishes a Service binder and
 * blocks in the main looper. Service keeps a set of client names and ends the process once the
 * last one is removed. Its file operations recurse through directories but do not descend into
 * symbolic links.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.AppGlobals;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * oclt.jar 的入口，由 app_process 以 root 身份运行（见 ProcessRunner）。命令：
 * "batchClearCache 文件" 清除文件中所列各包的缓存（文件为 int 个数 + 各个包名 UTF），
 * "clearService uid" 注册 rt_server_clear_service，只为该 uid 的应用服务，到最后一个使用者注销。
 * 结果写到标准输出：0 成功，-1 失败。
 */
public class fn {

	public static void main(String[] args) {
		int result = -1;
		// Too few arguments or an unknown command leaves result at -1, and only that is printed.
		if (args != null && args.length >= 2 && "batchClearCache".equals(args[0])) {
			result = batchClearCache(args[1]);
		} else if (args != null && args.length >= 2 && "clearService".equals(args[0])) {
			// Looper.loop blocks, so the lines after it run only if the loop returns; the usual
			// end is System.exit in remove, which prints nothing.
			Looper.prepareMainLooper();
			ServiceManager.addService(RtShellExecutor.RT_SERVICE_NAME, new Service(Integer.parseInt(args[1])));
			Looper.loop();
			result = 0;
		}
		System.out.print(result);
	}

	private static int batchClearCache(String listFile) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(listFile));
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				// An exception partway through, such as the stream ending before count names,
				// returns -1 even though the earlier packages were already handled.
				AppGlobals.getPackageManager().deleteApplicationCacheFiles(in.readUTF(), null);
			}
			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 以 root 身份做文件操作的清理服务 */
	static class Service extends ClearServiceStub {
		private final Set<String> clients = new HashSet<String>();
		/** 启动服务的应用的 uid：只有它能调用 */
		private final int clientUid;

		Service(int clientUid) {
			this.clientUid = clientUid;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Checking here, before dispatch, makes every call from another uid fail with
			// SecurityException, whatever the transaction code.
			if (Binder.getCallingUid() != clientUid) {
				throw new SecurityException("uid " + Binder.getCallingUid() + " may not use " + RtShellExecutor.RT_SERVICE_NAME);
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public synchronized void add(String client) {
			clients.add(client);
		}

		@Override
		public synchronized void remove(String client) {
			clients.remove(client);
			// Removing a name that was never added also exits if the set is then empty.
			if (clients.isEmpty()) {
				System.exit(0);
			}
		}

		@Override
		public boolean canAccess(String path) {
			File file = new File(path);
			return file.exists() && file.canRead() && file.canWrite();
		}

		@Override
		public boolean deletePath(String path) {
			File file = new File(path);
			delete(file);
			// Success is judged by absence afterwards, so a path that never existed also returns
			// true.
			return !file.exists();
		}

		/**
		 * code 12 (dalvik-cache) lists only the files whose source, e.g. data@app@a.apk@classes.dex
		 * for /data/app/a.apk, is gone.
		 */
		@Override
		public Bundle scan(int code, Bundle args) {
			File dir = new File(args.getString("dir_path"));
			File[] files = dir.listFiles();
			if (files == null) {
				return null;
			}
			long size = 0;
			ArrayList<String> paths = new ArrayList<String>();
			for (File file : files) {
				if (code == 12) {
					String name = file.getName();
					int end = name.lastIndexOf('@');
					// Names with no '@' or with '@' only at index 0 are skipped along with those
					// whose source file still exists.
					if (end <= 0 || new File("/" + name.substring(0, end).replace('@', '/')).exists()) {
						continue;
					}
				}
				size += sizeOf(file);
				paths.add(file.getAbsolutePath());
			}
			Bundle result = new Bundle();
			result.putLong("size", size);
			result.putLong("count", paths.size());
			result.putStringArrayList("file_path_list", paths);
			return result;
		}

		@Override
		public void clear(int code, Bundle args) {
			// Code 21 deletes the entries of the directory but keeps the directory itself; any
			// code other than 21 or 22 does nothing.
			if (code == 22) {
				List<String> paths = args.getStringArrayList("file_path_list");
				if (paths != null) {
					for (String path : paths) {
						delete(new File(path));
					}
				}
			} else if (code == 21) {
				File[] files = new File(args.getString("dir_path")).listFiles();
				if (files != null) {
					for (File file : files) {
						delete(file);
					}
				}
			}
		}

		private static long sizeOf(File file) {
			File[] children = file.listFiles();
			// listFiles gives null for a plain file, and also for a directory it cannot list,
			// which is then counted by its own length.
			if (children == null) {
				return file.length();
			}
			long size = 0;
			for (File child : children) {
				size += sizeOf(child);
			}
			return size;
		}

		private static void delete(File file) {
			// A symbolic link is removed as a link; the files it points to are left alone.
			File[] children = isSymlink(file) ? null : file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
			file.delete();
		}

		static boolean isSymlink(File file) {
			try {
				File parent = file.getParentFile();
				// Only the parent is canonicalized, so a difference from the absolute path shows
				// that the last segment is a link; an IOException is treated as a link to avoid
				// descending.
				File f = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
				return !f.getCanonicalFile().equals(f.getAbsoluteFile());
			} catch (IOException e) {
				return true;
			}
		}
	}
}
