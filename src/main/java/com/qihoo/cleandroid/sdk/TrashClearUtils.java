package com.qihoo.cleandroid.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Size texts and the storage roots the trash lies on.
 */
public final class TrashClearUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	private TrashClearUtils() {
	}

	/**
	 * The mounted storage roots, the primary one first; null when none is mounted.
	 */
	public static List<String> getStoragePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		if (Build.VERSION.SDK_INT >= 19) {
			// Each volume's app directory is <root>/Android/data/<package>/files.
			String suffix = "/Android/data/" + context.getPackageName() + "/files";
			for (File dir : context.getExternalFilesDirs(null)) {
				if (dir == null) {
					continue;
				}
				String path = dir.getAbsolutePath();
				if (path.endsWith(suffix)) {
					String root = path.substring(0, path.length() - suffix.length());
					if (!paths.contains(root)) {
						paths.add(root);
					}
				}
			}
		}
		return paths.isEmpty() ? null : paths;
	}

	/**
	 * The size as number and unit, e.g. "0B", "512B", "1.50MB".
	 */
	public static String formatSize(long size) {
		return formatSizeNumber(size) + formatSizeUnit(size);
	}

	/**
	 * The number part: whole bytes below 1024, otherwise two decimals in the unit of
	 * formatSizeUnit(size).
	 */
	public static String formatSizeNumber(long size) {
		int unit = unitIndex(size);
		if (unit == 0) {
			return String.valueOf(size);
		}
		return String.format(Locale.US, "%.2f", size / Math.pow(1024, unit));
	}

	/**
	 * The unit part: B, KB, MB, GB or TB.
	 */
	public static String formatSizeUnit(long size) {
		return UNITS[unitIndex(size)];
	}

	private static int unitIndex(long size) {
		int unit = 0;
		double value = size;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit;
	}
}
