/*
 * Implements IProcessCleaner by listing running app processes, grouping them per package, scoring
 * them with ProcessFilter and memory readings from MemoryStatsProvider, and ending chosen packages
 * through ProcessKiller. A full scan stores its result in ProcessInfoCache and stamps
 * lastClearTime. A mode-2 scan within 20 seconds replays that cached list instead of querying the
 * system, and clearPackages builds its kill queue from the same cached entries. The plain fields
 * clearing, stopRequested and abortRequested are shared between scans, clear loops,
 * PackageRestarter and cancelClear.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo360.mobilesafe.opti.i.processclear.AppPackageInfo;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackClear;
import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackScan;
import com.qihoo360.mobilesafe.opti.i.processclear.IProcessCleaner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class ProcessClearManager implements IProcessCleaner {

	private static final String TAG = ProcessClearManager.class
			.getSimpleName();
	/** 进程快照缓存，供快速路径复用 */
	private final ProcessInfoCache processInfoCache;
	/** 进程过滤器，决定保留/杀死 */
	private final ProcessFilter filter;
	/** 进程杀手，执行 kill */
	private final ProcessKiller processKiller;
	/** 父 context */
	private final Context context;
	/** PackageManager，获取已安装应用 */
	private final PackageManager packageManager;
	/**
	 * Settings store, also handed to the filter in the constructor; its dirty flag decides whether
	 * a mode-2 scan may replay the cache.
	 */
	public BwListManager settings;
	/**
	 * Package-private so PackageRestarter can call restartPackage through it.
	 */
	final ActivityManager activityManager;
	/** 标记请求停止 */
	public boolean stopRequested;
	
	/**
	 * Wall-clock milliseconds at the end of the last full scan. It starts at 0 and the cache
	 * starts empty, so the first mode-2 scan always does a full pass.
	 */
	private long lastClearTime;
	/** 最近一次扫描与 "刚刚" 的时间阈值（毫秒） */
	private final long recentWindow;
	private final long zeroTime = 0L;
	/** 标记正在清理 */
	public boolean clearing;
	/** 是否请求中断清理 */
	private boolean abortRequested = false;
	/** 清理开始时间（elapsedRealtime） */
	private long startTime = 0;

	public ProcessClearManager(final Context context, ICallbackClear listener) {
		recentWindow = 20000L;
		stopRequested = false;
		this.context = context;
		packageManager = this.context.getPackageManager();
		activityManager = (ActivityManager) FileUtils.getSystemService(this.context, Context.ACTIVITY_SERVICE);
		processInfoCache = new ProcessInfoCache(this);
		settings = BwListManager.getInstance(context);
		
		this.filter = new ProcessFilter(context);
		this.filter.store = settings;
		processKiller = new ProcessKiller(context);
		// The killer needs a shell executor before any kill call, because its kill methods use the
		// shell directly.
		processKiller.setShell(new RtShellExecutor());
		if (this.filter != null) {
			this.filter.init();
		}
	}

	public ProcessClearManager(final Context context) {
		this(context, null);
	}

	/**
	 * Only autoClear matters here; the enable and disable paths load settings with the
	 * constructor's context.
	 */
	@Override
	public void init(Context context, boolean autoClear) {
		if (autoClear) {
			enableAutoClear();
		} else {
			disableAutoClear();
		}
	}

	/** 扫描运行中的应用，在调用线程上回调 */
	@Override
	public void scan(int clearType, ICallbackScan callback) {
		// Both scan paths fire notifyFinish before returning, so with no Handler the whole
		// callback sequence completes before scan returns.
		clearProcesses(context, clearType, new CallbackDispatcher(this, null, callback));
	}

	/** pids 为进程号（kill -9） */
	@Override
	public void clearByPid(List<String> pids, int clearType, ICallbackClear callback) {
		// Each entry is handed to ProcessKiller.killProcess as a pid string.
		killPackages(pids, true, clearType, callback);
	}

	@Override
	public void clearByPkg(List<String> packages, int clearType, ICallbackClear callback) {
		// Here forceKill is always true, and the whole task runs synchronously on the caller's
		// thread.
		clearPackages(packages, true, clearType, callback);
	}

	@Override
	public void destroy() {
		cancelClear();
	}

	/** 关闭自动清理，并重置内存统计 */
	public void disableAutoClear() {
		settings.loadSpfConfig(context, false);
		settings.loadSpuFile(context);
		// Resets the shared memory statistics singleton, which getProcessMemory also reads.
		MemoryStatsProvider.getInstance(context).reset();
	}

	/** 开启自动清理 */
	public void enableAutoClear() {
		settings.loadSpuFile(context);
		settings.loadSpfConfig(context, true);
	}

	/**
	 * 扫描运行中的应用并通过 dispatcher 回调；模式 2 下可复用最近的扫描结果
	 * @param context
	 * @param clearPkg 扫描模式
	 * @param dispatcher 回调分发器
	 */
	public void clearProcesses(Context context,int clearPkg,CallbackDispatcher dispatcher) {
		// Only mode 2 may replay the cache. Other modes, and a mode-2 scan while a clear is marked
		// running or the settings are dirty, fall through to a full scan.
		if (2 == clearPkg) {
			if (shouldAutoClear()) {
				// Math.abs tolerates a clock that moved backwards. For example, a full scan at
				// t=100000 and a call at t=115000 gives 15000 < 20000, so the cache is replayed.
				if (Math
						.abs(System.currentTimeMillis() - lastClearTime) < recentWindow) {
					ArrayList<AppPackageInfo> pks = processInfoCache
							.getPackages();
					int total = pks.size();
					
					// An empty cache, for example after cancelClear, is not replayed; a full scan
					// runs instead.
					if (total > 0) {
						dispatcher.notifyStart();
						for (int i = 0; i < total; i++) {
							AppPackageInfo p = pks.get(i);
							// Cached entries may lack memory figures; fillMemoryUsage measures
							// them only when usedMemory is 0 or below.
							fillMemoryUsage(p);
							// Replay reports index i from 0 to total-1.
							dispatcher.notifyProgress(i, total,p.packageName);
							// Only entries with positive memory are reported as found items.
							if (p.usedMemory > 0 || (clearPkg == 6))
								dispatcher.notifyPackageCleared(p);
						}
						// Replay does not refresh lastClearTime, so the 20 s window stays anchored
						// to the last full scan.
						dispatcher.notifyFinish(0);
						return;
					}
				}
			}else {
				// Dirty settings force a full scan now and clear the dirty flag, so the next
				// mode-2 scan inside the window may replay this scan's results.
				applySettings();
			}
		}
		
		// 无法命中快速缓存时，执行完整扫描
		ArrayList<AppPackageInfo> packages = collectRunningApps(context,clearPkg,dispatcher);
		// The full result replaces the cache even when it is empty.
		processInfoCache.setPackages(packages);
	}

	/**
	 * 按名单清理进程
	 * @param appList 需要清理的包名
	 * @param forceKill 是否强制结束
	 * @param mode 清理模式
	 * @param listener 进度回调
	 */
	public void clearPackages(List<String> appList, boolean forceKill, int mode, ICallbackClear listener) {
		ClearTask task = new ClearTask(this);
		task.forceKill = forceKill;
		task.mode = mode;
		task.restartAfter = false;
		// Protected packages are dropped. Other names reuse cached scan entries, so the usedMemory
		// and pids from the last scan carry into the clear.
		task.pending = buildClearQueue(appList);
		runClearTask(task, listener);
	}

	/**
	 * 按名单直接快速结束进程
	 * @param appList 需要结束进程的名单
	 * @param forceAll
	 * @param mode
	 * @param listener
	 */
	public void killPackages(final List<String> appList, boolean forceAll,int mode, ICallbackClear listener) {
		// After this returns, clearing stays true until the next collectRunningApps resets it;
		// until then, mode-2 scans skip the cache.
		clearing = true;
		if (listener != null) {
			listener.onStart();
		}
		int index = 0;
		int total = appList.size();
		for (String pkg : appList) {
			processKiller.killProcess(pkg);
			if (listener != null) {
				// The index is pre-incremented, so progress runs from 1 to total. Memory is
				// reported as 0 for each pid kill.
				listener.onProgress(++index, total, pkg, 0);
			}
		}
		if (listener != null) {
			listener.onFinished(0);
		}
	}

	/**
	 * 收集运行中的应用并计算各自的状态与内存
	 * @param aContext
	 * @param clearform 扫描模式
	 * @param dispatcher
	 * @return 运行中的应用列表
	 */
	private ArrayList<AppPackageInfo> collectRunningApps(Context aContext,int clearform,CallbackDispatcher dispatcher) {
		dispatcher.notifyStart();
		// Resetting clearing here re-enables cache replay for later mode-2 scans.
		clearing = false;
		ArrayList<AppPackageInfo> pkgs = new ArrayList<AppPackageInfo>();
		List<RunningAppProcessInfo> runningAppProcesses = null;
		try {
			runningAppProcesses = activityManager.getRunningAppProcesses();
		} catch (Exception e) {
		}
		// On null or a failing call, an empty list is returned with a finish callback and no
		// progress.
		if (runningAppProcesses == null) {
			dispatcher.notifyFinish(0);
			return pkgs;
		}

		List<RunningAppProcessInfo> process = new ArrayList<RunningAppProcessInfo>(runningAppProcesses);
		SparseArray<ActivityManager.RunningAppProcessInfo> pidMap = new SparseArray<ActivityManager.RunningAppProcessInfo>();
		for (RunningAppProcessInfo p : process) {
			// Every process is indexed by pid, including ones skipped below, so evaluateProcesses
			// can look up any pid it recorded.
			pidMap.append(p.pid, p);

			String processName = p.processName;
			if (TextUtils.isEmpty(processName)) {
				continue;
			}

			// A process without pkgList is attributed to a package named after the process. Only
			// the first package of a shared process is used.
			String[] pkgList = p.pkgList == null ? new String[] { processName }
			: p.pkgList;

					if (pkgList.length == 0) {
						continue;
					}

					String pkgName = pkgList[0];
					// Processes of one package merge into a single entry. For example, pids 100
					// and 101 of the same package yield one AppPackageInfo with pids {100, 101}.
					boolean exit = mergePid(pkgs, pkgName, p.pid);
					if (!exit) {
						pkgs.add(createAppInfo(pkgName, p.pid, p.uid, p.importance));
					}
		}

		//load pkgs
		filter.loadPackages();
		// Progress counts merged packages from 1 to size, not individual processes.
		int index = 0;
		int size = pkgs.size();
		for (AppPackageInfo p : pkgs) {
			evaluateProcesses(p, pidMap, clearform);
			dispatcher.notifyProgress(++index, size,p.packageName);
			// A package is reported as found only when its live processes have positive measured
			// memory.
			if (p.usedMemory > 0 || (clearform == 6)) {
				dispatcher.notifyPackageCleared(p);
			}
		}
		// The time is stamped after evaluation, so the 20 s replay window starts when the scan
		// completes.
		lastClearTime = System.currentTimeMillis();
		dispatcher.notifyFinish(0);
		return pkgs;
	}

	/**
	 * An entry starts with a single pid; mergePid appends later pids of the same package.
	 */
	private AppPackageInfo createAppInfo(String pkgName, int pid, int uid, int importance) {
		AppPackageInfo pkg = new AppPackageInfo();
		pkg.packageName = pkgName;
		pkg.importance = importance;
		pkg.pids = new int[] { pid };
		pkg.uid = uid;
		return pkg;
	}

	/**
	 * 按优先级表返回两个标志中优先的一个
	 * @param origin
	 * @param other
	 * @return 优先的标志
	 */
	private int comparePriority(int origin, int other) {
		// priority[flag] is each flag's rank, and the lower rank wins. For example, 0 (rank 10)
		// against 6 (rank 1) returns 6, and 6 beats 3 (rank 7). Flag 0 ranks worst, so the first
		// other known selection replaces the initial 0.
		final int[] priority = new int[] { 10, 4, 5, 7, 9, 8, 1, 2, 6, 3 };

		if (origin == other) {
			return origin;
		}

		// Values outside the table keep origin, so an unknown selection never replaces the
		// accumulated flag.
		if (origin >= priority.length || other >= priority.length) {
			return origin;
		}

		if (priority[origin] > priority[other]) {
			return other;
		}
		
		return origin;
	}

	/**
	 * 根据过滤规则评估包内各进程，计算标志、内存与可清理的进程
	 * @param pkg
	 * @param pidMap
	 * @param mode
	 */
	private void evaluateProcesses(
			AppPackageInfo pkg,
			SparseArray<ActivityManager.RunningAppProcessInfo> pidMap, int mode) {

		String packageName = pkg.packageName;
		List<Integer> clearablePids = null;
		int flag = 0;
		boolean isJni = false;
		boolean haveKilledPids = false;
		int totalKillMemory = 0;

		// Each pid is scored separately. Pids missing from pidMap are skipped and add no memory.
		for (int pid : pkg.pids) {
			boolean matched = false;
			ActivityManager.RunningAppProcessInfo p = pidMap.get(pid);
			if (p != null) {
				// The filter's per-package verdict comes first; a result of 0 falls back to the
				// rule for the process name.
				int selection = filter.checkProcess(packageName, mode, p);
				
				if (selection == 0) {
					//根据规则查询 进程的相应状态
					selection = filter.getProcessSelection(p.processName);
				}

				// pkg.flag tracks the best-ranked selection seen so far; each later pid writes it
				// again.
				flag = comparePriority(flag, selection);
				pkg.flag = flag;
				
				// Selection 5 sets flag 3 and deselects, and 6 only deselects. Selections 8 and 9
				// mark the pid as clearable, and 9 also sets isJni.
				if (selection == 5) {
					pkg.flag = 3;
					pkg.userSelection = 0;
				} else if (selection == 6) {
					pkg.userSelection = 0;
				} else if (selection == 8
						|| selection == 9) {
					if (clearablePids == null) {
						clearablePids = new ArrayList<Integer>();
					}

					if (clearablePids != null) {
						haveKilledPids = true;
						matched = true;
						if (selection == 9) {
							isJni = true;
						}
						clearablePids.add(p.pid);
					}
				}
				
				// Memory counts toward usedMemory for every live pid, but toward the clear total
				// only for pids selected 8 or 9.
				int memory = getPackageMemory(pid, mode, packageName);
				
				if (memory > 0) {
					pkg.usedMemory += memory;
					if (matched) {
						totalKillMemory += memory;
					}
				}
			}
		}

		// On a partial match, only the matched pids and their memory are stored. For example, pids
		// {100, 101} with only 101 selected 9 give clearablePids {101} and type 100. When all pids
		// match, the whole package is marked with flag 0 and type 100 or 101. Pids missing from
		// pidMap count against a full match.
		if (clearablePids != null) {
			if (clearablePids.size() < pkg.pids.length) {
				if (haveKilledPids) {
					pkg.clearablePids = new int[clearablePids.size()];
					pkg.clearMemory = totalKillMemory;
					if (isJni) {
						pkg.type = 100;
					}
					int i = 0;
					for (int id : clearablePids) {
						pkg.clearablePids[i++] = id;
					}
				}
			} else if (clearablePids.size() == pkg.pids.length) {
				pkg.flag = 0;
				pkg.type = isJni ? 100 : 101;
			}
		}

		pkg.initSelected();
	}

	/**
	 * get package used memory
	 */
	private int getPackageMemory(int pid, int mode, String pkg) {
		// The mode is not consulted; the value is the per-pid reading from getProcessMemory.
		return getProcessMemory(pid, pkg);
	}

	/**
	 * Linear search by package name. It returns true after appending pid to the first match, or
	 * false so the caller adds a new entry.
	 */
	private boolean mergePid(ArrayList<AppPackageInfo> packagesList, String packageName, int pid) {
		boolean matched = false;
		for (AppPackageInfo p : packagesList) {
			if (packageName.equals(p.packageName)) {
				p.pids = AppUtils.append(p.pids, pid);
				matched = true;
				break;
			}
		}
		return matched;
	}

	/**
	 * Also reached from destroy. It stops a running clear loop through abortRequested and
	 * PackageRestarter through stopRequested.
	 */
	public void cancelClear() {
		requestStop();// 设置停止标志
		// 清理缓存，避免后续重复使用旧状态
		if (processInfoCache != null) {
			processInfoCache.clear();
		}
	}

	public void requestStop() {
		stopRequested = true;
		abortRequested = true;
	}

	/**
	 * Return all possible package names which should killed
	 */
	public final List<String> getClearableApps() {
		// Excludes this app's own package and any package the filter reports status 1 for with
		// query 2. A null name list yields an empty list, never null.
		List<String> packages = ApkInfoUtils.getPackageNames(context);
		List<String> clearablePackages;
		if (packages != null) {
			String selfPkg = context.getPackageName();
			clearablePackages = new ArrayList<String>();
			for (String p : packages) {
				if (p.equals(selfPkg) || (1 == filter.queryStatus(p, 2))) {
					continue;
				}
				clearablePackages.add(p);
			}
		} else {
			clearablePackages = new ArrayList<String>(1);
		}
		return clearablePackages;
	}

	/**
	 * Return all candidate packages
	 */
	public final List<String> getCandidatePackages(int cleaner_mode) {
		// Returns null when the installed list is null or empty, or when reading it throws. Once
		// the list is built, a filter exception stops adding names and returns the partial list.
		List<String> clearPackages = null;
		try {
			List<ApplicationInfo> installedPkgs = ClearGlobals.getInstalledApplications(packageManager,
					0);
			if (installedPkgs != null) {
				int count = installedPkgs.size();
				if (count != 0) {
					clearPackages = new ArrayList<String>();
					try {
						filter.loadPackages();
						for (int i = 0; i < count; i++) {
							ApplicationInfo packageInfo = installedPkgs.get(i);
							String pkg = packageInfo.packageName;
							if (filter.shouldKill(pkg, cleaner_mode)) {
								clearPackages.add(pkg);
							}
						}
					} catch (Exception error) {
					}
				}
			}
		} catch (Exception error) {
		}
		return clearPackages;
	}

	/**
	 * 执行清理任务
	 * @param task 清理任务
	 * @param listener 进度回调
	 */
	private void runClearTask(ClearTask task, ICallbackClear listener) {
		clearing = true;
		// The listener is required here; it is called without a null check.
		listener.onStart();
		startTime = SystemClock.elapsedRealtime();

		// The loop returns true only when abortRequested stopped it.
		boolean aborted = clearTaskLoop(task, listener);

		// restartAfter is false for tasks built by clearPackages.
		if (task.restartAfter) {
			startRestartThread(task.mode);
		}

		// Not sent after an aborted loop, which has already reported onFinish(1).
		if (!aborted) {
			listener.onFinished(0);
		}
	}

	/**
	 * 构建待清理队列，跳过受保护的包，优先复用缓存中的包信息
	 * @param appList 需要清理的包名
	 * @return 待清理队列
	 */
	private LinkedBlockingQueue<AppPackageInfo> buildClearQueue(
			List<String> appList) {

		// A copy of the cached list that holds the same AppPackageInfo objects as the cache.
		List<AppPackageInfo> packages = processInfoCache.getPackages();
		LinkedBlockingQueue<AppPackageInfo> pendingQueue = new LinkedBlockingQueue<AppPackageInfo>();
		try {
			boolean found;
			if (appList != null && appList.size() > 0) {
				for (String pkgName : appList) {
					// 受保护则直接跳过
					if (filter.isProtected(pkgName)) {
						continue;
					}

					found = false;

					if (packages != null) {
						for (AppPackageInfo p : packages) {
							if (pkgName.equals(p.packageName)) {
								// The cached object itself is queued, so the status written by
								// clearTaskLoop also changes the cache entry.
								pendingQueue.put(p);
								found = true;
								break;
							}
						}
					}

					if (!found) {
						// A package not in the cache gets an entry carrying only its name.
						AppPackageInfo matchedPackage = new AppPackageInfo();
						matchedPackage.packageName = pkgName;
						pendingQueue.put(matchedPackage);
					}
				}
			}
		} catch (Exception e) {

		}

		return pendingQueue;
	}

	/**
	 * 循环清理队列中的进程并回调，跳过前台应用
	 * @param task  加速清理任务
	 * @param listener 加速清理回调函数
	 */
	private boolean clearTaskLoop(ClearTask task, ICallbackClear listener) {
		int index = 0;
		int total = task.pending.size();
		abortRequested = false;
		// 预计算待清理内存总量并累加到统计
		long pendingMemory = 0L;
		// The queue's total usedMemory, times 1024, is added to the stored "o_c_p_h" value before
		// any kill, so skipped and aborted packages count too. For example, entries of 3000 and
		// 5000 add 8192000.
		for (AppPackageInfo appPackageInfo : task.pending) {
			pendingMemory += appPackageInfo.usedMemory;
		}
		long t = PrefsManager.getInstance().getLong(context, "o_c_p_h", 0L);
		PrefsManager.getInstance().putLong(context, "o_c_p_h", pendingMemory * 1024L + t);
		String fgBasePackage = null;
		String secondActivityInTask = null;
		int clearedMem = 0;

		// Each pass removes one entry, so index also counts skipped packages.
		while (!task.pending.isEmpty()) {
			try {
				// Sends onFinished(1) here and drains the queue; runClearTask then omits its own
				// onFinished(0).
				if (abortRequested) {//停止清理
					if (listener != null) {
						listener.onFinished(1);
					}
					task.pending.clear();
					return true;
				}

				index++;
				AppPackageInfo packageInfo = task.pending.take();

				List<RunningTaskInfo> tasks = null;
				try {
					// Fetches the top two tasks: entry 0 is the foreground task, and entry 1 is
					// used only in mode 8.
					tasks = activityManager.getRunningTasks(2);
				} catch (Exception e) {
				}

				if (tasks != null && tasks.size() > 0) {
					RunningTaskInfo rti = tasks.get(0);
					String fgPkg = rti.topActivity.getPackageName();

					// Foreground information is captured only while handling the first item, then
					// reused for the rest of the queue.
					if (index == 1) {
						fgBasePackage = rti.baseActivity.getPackageName();
						// The base package is kept only when it differs from the top activity's
						// package, so that both are protected.
						if (fgPkg.equals(fgBasePackage)) {
							fgBasePackage = null;
						}

						if (8 == task.mode) {
							if (tasks.size() > 1) {
								RunningTaskInfo taskInfo = tasks.get(1);
								secondActivityInTask = taskInfo.topActivity.getPackageName();
							}
						}
					}

					// Protected packages are skipped with no kill and no progress callback, but
					// they still count in index.
					if (fgPkg.equals(packageInfo.packageName)) {
						continue;
					}

					if (fgBasePackage != null && fgBasePackage.equals(packageInfo.packageName)) {
						continue;
					}

					if (secondActivityInTask != null && secondActivityInTask.equals(packageInfo.packageName)) {
						continue;
					}
				}

				// Status 2 marks the entry as cleared. The memory sum uses the scan's usedMemory,
				// not a new reading.
				packageInfo.status = 2;
				clearedMem += packageInfo.usedMemory;
				processKiller.killPackage(packageInfo);

				if (listener != null) {
					listener.onProgress(index, total, packageInfo.packageName, (int) packageInfo.usedMemory);
				}

			} catch (InterruptedException e) {
				// An interrupted take retries with the next pass, and index has already been
				// incremented.
				continue;
			}
		}

		// Integer division truncates; for example, 3000 + 5000 = 8000 gives 7.
		task.killedMemory = clearedMem / 1024;
		// processCount is the number of items taken from the queue, including skipped ones.
		task.processCount = index;
		return false;
	}

	/**
	 * 在新线程中对候选包调用 restartPackage
	 * @param mode 清理模式
	 */
	private void startRestartThread(int mode) {
		// Clears any earlier stop so the new thread is not cancelled at once; a later requestStop
		// still stops it between packages.
		stopRequested = false;
		new Thread(new PackageRestarter(this, mode)).start();
	}

	/**
	 * Fills memory only when it is not yet positive, summing over all pids. For example, readings
	 * of 1200 and 800 give 2000.
	 */
	public void fillMemoryUsage(AppPackageInfo appPkgInfo) {
		if (appPkgInfo.usedMemory <= 0) {
			int memusage = 0;
			for (int pid : appPkgInfo.pids) {
				int m = getProcessMemory(pid, appPkgInfo.packageName);
				memusage += m;
			}
			appPkgInfo.usedMemory = memusage;
		}
	}

	/**
	 * A reading of -1 becomes 0. One specific package name has its value halved by a right shift,
	 * so 3001 becomes 1500.
	 */
	private final int getProcessMemory(int pid, String pkg) {
		int memory = MemoryStatsProvider.getInstance(context)
				.getProcessMemory(pid, pkg);
		if (memory == -1) {
			memory = 0;
		}
		if ("com.qihoo360.mobilesafe".equals(pkg)) {
			memory = memory >> 1;
		}
		return memory;
	}

	/**
	 * Replay is allowed only when no clear is marked running and the settings store is not dirty.
	 */
	private boolean shouldAutoClear() {
		boolean isDirty = BwListManager.getInstance(context).isDirty();
		return !clearing && !isDirty;
	}

	private void applySettings() {
		boolean dirty = BwListManager.getInstance(context).isDirty();
		if (dirty) {
			BwListManager.getInstance(context).clearDirty();
		}
	}
}
