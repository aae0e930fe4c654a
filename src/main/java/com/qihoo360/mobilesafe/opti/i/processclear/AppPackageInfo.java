package com.qihoo360.mobilesafe.opti.i.processclear;

/**
 * 一个运行中的应用及其进程、内存和清理状态.
 */
public class AppPackageInfo {

	public String packageName;
	public int uid;
	public int importance;
	public int[] pids;
	/** 只清理这些进程；为空时按包名清理整个应用. */
	public int[] clearablePids;
	/** 占用内存 (KB). */
	public long usedMemory;
	/** clearablePids 所占内存 (KB). */
	public long clearMemory;
	/** 规则判定的标志, 0 表示没有规则保护它. */
	public int flag;
	public int type;
	public int status;
	/** -1 未定, 0 不选, 1 选中. */
	public int userSelection = -1;
	public String[] componentsToForbit;

	/**
	 * A package the rules left undecided is selected when no rule protects it (flag 0) or when
	 * some of its processes may be cleared.
	 */
	public void initSelected() {
		if (userSelection == -1) {
			userSelection = (flag == 0 || hasClearablePids()) ? 1 : 0;
		}
	}

	public boolean shouldSelect() {
		return userSelection == 1;
	}

	/**
	 * 1 clears the whole package, 2 clears only clearablePids, 3 can not be cleared.
	 */
	public int getClearType() {
		if (hasClearablePids()) {
			return 2;
		}
		return flag == 0 ? 1 : 3;
	}

	private boolean hasClearablePids() {
		return clearablePids != null && clearablePids.length > 0;
	}
}
