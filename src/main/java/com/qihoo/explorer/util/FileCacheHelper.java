/*
 * Static helpers for the local side of the cloud drive. They build cache directory paths, write
 * and read bitmaps in those directories, and decide from size, timestamp and a stored hash record
 * whether a remote file must be downloaded. They also derive temporary, unique and label-encoded
 * cloud paths. Transfer tasks become pipe-separated strings in formatTaskInfo and are read back by
 * parseTransportType. Two lazily created static callback lists are filled through the register and
 * unregister methods and fired in registration order by notifyRefresh and notifyComplete.
 */
package com.qihoo.explorer.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.cache.LocalFileDb;
import com.qihoo.explorer.cache.YunFileManager;
import com.qihoo.explorer.callback.CompleteCallback;
import com.qihoo.explorer.callback.RefreshCallback;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.yunpan.sdk.android.config.QidUtils;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class FileCacheHelper {

	/**
	 * Preferences file and key read by isLoggedIn, where only the stored QID value decides the
	 * login state.
	 */
	public static final String PREFS_NAME = "SettingInfos";
	public static final String USER_NAME_KEY = "NAME";
	public static final String PASSWORD_KEY = "PASSWORD";
	public static final String QID_KEY = "QID";

	private static final String DOT = ".";
	/**
	 * Used with a leading DOT by getTempName, and stripped again by getOriginalName.
	 */
	private static final String TEMP_SUFFIX = ".temp";

	/**
	 * These three paths are computed once, when the class loads. If the storage base changes, they
	 * stay stale until resetCacheDirs runs, and every save, read and migration uses whatever value
	 * is current.
	 */
	public static String IMAGE_DIR = getImageDir();
	public static String THUMB_DIR = getThumbDir();
	public static String PREVIEW_DIR = getPreviewDir();

	private static List<RefreshCallback> refreshCallbacks = null;
	private static List<CompleteCallback> completeCallbacks = null;

	/*
	 * 传输错误信息
	 */
	public static String getTransportErrorMessage(int errno,
			TransportTaskInfo.Type transportType) {
		int resId = R.string.download_fail;
		if (transportType == TransportTaskInfo.Type.Upload) {
			resId = R.string.upload_fail;
		}
		String errorMessage = QihooApplication.getAppContext().getString(resId);
		// These codes keep only the plain failure text. Any other code gets a comma plus the cloud
		// message, e.g. an upload with errno 5 yields upload_fail text, comma, then the lookup
		// result for "5".
		if (errno == 0
				|| errno == 1
				|| errno == 2
				|| errno == 3
				|| errno == 100
				|| errno == 200
				|| errno == 300
				|| errno == 400
				|| errno == 500) {
		} else {
			errorMessage += QihooApplication.getAppContext().getString(
					R.string.comma);
			errorMessage += ErrorMessages.getErrorMessage(errno);
		}

		return errorMessage;
	}

	/**
	 * 取得文件路径中的文件名(不带后缀)
	 */
	public static String getNameFromPath(String filePath) {
		String fileName = "";
		if (!TextUtils.isEmpty(filePath)) {
			// The separator must be past position 0. So "a.jpg" or "/a.jpg" both give "", while
			// "/sd/a.jpg?x=1" gives "a.jpg?x=1" before the query is cut off.
			int index = filePath.lastIndexOf(File.separator);
			if (index > 0) {
				fileName = filePath.substring(index + 1, filePath.length());
				int suffixIndex = fileName.lastIndexOf("?");
				// A '?' at position 0 is kept. Only a later one starts a query that is dropped.
				if (suffixIndex > 0) {
					fileName = fileName.substring(0, suffixIndex);
				}
				fileName = FileUtils.getNameWithoutExt(fileName);
			}
		}

		return fileName;
	}

	/**
	 * 在文件名后面添加文本
	 */
	public static String buildNameWithSuffix(String name, String suffix) {
		String result = "";
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(suffix)) {
			String extension = FileUtils.getExtension(name);
			// The suffix goes between the base name and the extension as FileUtils splits them.
			// For base "a", suffix "_1" and extension "jpg", the result is "a_1.jpg". Without an
			// extension no dot is added, and an empty name or suffix gives "".
			result = FileUtils.getNameWithoutExt(name) + suffix
					+ (TextUtils.isEmpty(extension) ? "" : DOT + extension);
		}

		return result;
	}

	/**
	 * 封装传输任务信息
	 */
	public static String formatTaskInfo(String srcPath, String dstPath,
			TransportTaskInfo.Type transportType) {
		String taskInfo = "";

		// Uploads write src first and downloads write dst first, so the first field always holds
		// one side's path whatever the direction. Types other than these two give "".
		if (TransportTaskInfo.Type.Upload == transportType) {
			taskInfo = String.format("%s|%s|%s", srcPath, dstPath,
					transportType);
		} else if (TransportTaskInfo.Type.Download == transportType) {
			taskInfo = String.format("%s|%s|%s", dstPath, srcPath,
					transportType);
		}

		return taskInfo;
	}

	/**
	 * 字符串替换
	 */
	private static String replaceAll(String strTarget, String strSubString,
			String strReplace) {
		int intIndex = 0;
		if (strTarget == null) {
			return null;
		}
		StringBuffer strBuffer = new StringBuffer();
		// Plain text matching, not regex. Each pass copies the text before the match plus the
		// replacement and continues on the remaining tail. For example, ("a&b&", "&", "&amp;")
		// gives "a&amp;b&amp;". A null target returns null.
		while ((intIndex = strTarget.indexOf(strSubString)) != -1) {
			strBuffer.append(strTarget.substring(0, intIndex)).append(
					strReplace);
			strTarget = strTarget.substring(intIndex + strSubString.length());
		}
		strBuffer.append(strTarget);
		return strBuffer.toString();
	}

	/**
	 * 更新所有缓存目录
	 */
	public static void resetCacheDirs() {
		// Recomputes the directories from getCacheDir, so they pick up the current base path and
		// date subdirectory.
		THUMB_DIR = getThumbDir();
		PREVIEW_DIR = getPreviewDir();
		IMAGE_DIR = getImageDir();
	}

	/**
	 * 存储预览大图
	 */
	public static void savePreview(Bitmap bitmap, String key) {
		if (null != bitmap && !TextUtils.isEmpty(key)) {
			FileCacheHelper.writeBitmap(bitmap, key, PREVIEW_DIR,
					Bitmap.CompressFormat.JPEG);
		}
	}

	/**
	 * 存储缩略图
	 */
	public static void saveThumbnail(Bitmap bitmap, String key,
			Bitmap.CompressFormat compressFormat) {
		if (null != bitmap && !TextUtils.isEmpty(key)) {
			FileCacheHelper.writeBitmap(bitmap, key, THUMB_DIR,
					compressFormat);
		}
	}

	/**
	 * 存储图片缓存文件
	 */
	private static void writeBitmap(Bitmap bitmap, String name, String dirString,
			Bitmap.CompressFormat compressFormat) {
		File imgDir = new File(dirString);
		if (!imgDir.exists()) { // 目录不存在，创建目录
			imgDir.mkdirs();
		}
		// The file name is a plain concatenation, so the directory string must end with a
		// separator. Paths from getCacheDir always do.
		File file = new File(dirString + name);
		try {
			// A failed create is only logged. The output stream below will still try to open or
			// create the file.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality is fixed at 80. The stream is flushed and closed here only when compression
			// succeeds. closeQuietly in the finally block covers the failure and exception cases.
			if (bitmap.compress(compressFormat, 80, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(fos);
		}
	}

	/**
	 * 注册操作完成后统一的回调
	 */
	public static void registerCompleteCallback(CompleteCallback completeCb) {
		// Null is ignored and the list is created on first use. Duplicates are not checked, so a
		// callback added twice fires twice.
		if (completeCb != null) {
			if (completeCallbacks == null) {
				completeCallbacks = new ArrayList<CompleteCallback>();
			}
			completeCallbacks.add(completeCb);
		}
	}

	/**
	 * 注册刷新列表的回调
	 */
	public static void registerRefreshCallback(RefreshCallback refreshCb) {
		if (refreshCb != null) {
			if (refreshCallbacks == null) {
				refreshCallbacks = new ArrayList<RefreshCallback>();
			}
			refreshCallbacks.add(refreshCb);
		}
	}

	/**
	 * 对文件列表进行排序
	 */
	public static void sortFileItems(List<YunFileItem> items, List<YunFileItem> folderList) {
		String lastSortTypeStr = CommonConfigPrefs.getInstance().getString(
				"last_sort_type", "-1");
		// The code is stored as a string. Values 1 to 3 sort by name, size or date descending, and
		// 4 to 6 ascending. Anything else, including the default "-1", sorts by name ascending. A
		// non-numeric stored value makes Integer.valueOf throw NumberFormatException.
		int lastSortType = Integer.valueOf(lastSortTypeStr);
		if (lastSortType == 1) {
			// Files and folders are sorted as two separate lists with the same field and order.
			FileSorter2.sort(items, SortField2.NAME,
					SortOrder2.DESCENDING);
			FileSorter2.sort(folderList, SortField2.NAME,
					SortOrder2.DESCENDING);
		} else if (lastSortType == 2) {
			FileSorter2.sort(items, SortField2.SIZE,
					SortOrder2.DESCENDING);
			FileSorter2.sort(folderList, SortField2.SIZE,
					SortOrder2.DESCENDING);
		} else if (lastSortType == 3) {
			FileSorter2.sort(items, SortField2.DATE,
					SortOrder2.DESCENDING);
			FileSorter2.sort(folderList, SortField2.DATE,
					SortOrder2.DESCENDING);
		} else if (lastSortType == 4) {
			FileSorter2.sort(items, SortField2.NAME,
					SortOrder2.ASCENDING);
			FileSorter2.sort(folderList, SortField2.NAME,
					SortOrder2.ASCENDING);
		} else if (lastSortType == 5) {
			FileSorter2.sort(items, SortField2.SIZE,
					SortOrder2.ASCENDING);
			FileSorter2.sort(folderList, SortField2.SIZE,
					SortOrder2.ASCENDING);
		} else if (lastSortType == 6) {
			FileSorter2.sort(items, SortField2.DATE,
					SortOrder2.ASCENDING);
			FileSorter2.sort(folderList, SortField2.DATE,
					SortOrder2.ASCENDING);
		} else {
			FileSorter2.sort(items, SortField2.NAME,
					SortOrder2.ASCENDING);
			FileSorter2.sort(folderList, SortField2.NAME,
					SortOrder2.ASCENDING);
		}
	}

	/**
	 * 当前用户是否登录
	 */
	public static boolean isLoggedIn(Context context) {
		// Mode 0 is Context.MODE_PRIVATE. A missing QID reads as "", and QidUtils.isValid alone
		// decides the result.
		SharedPreferences preferences = context.getSharedPreferences(
				PREFS_NAME, 0);
		String userQid = preferences.getString(QID_KEY, "");
		return QidUtils.isValid(userQid);
	}

	/**
	 * 文件名命名验证
	 */
	private static boolean validateFileName(Context context,
			String name, boolean isFolder) {
		// Every rejection shows a toast prefixed with the localized "folder" or "file" word and
		// returns false.
		String typeName = context.getString(isFolder ? R.string.folder
				: R.string.file);
		if (!TextUtils.isEmpty(name)) {
			try {
				// The limit counts UTF-8 bytes, not characters, so 254 bytes is the maximum. For
				// example, 85 three-byte CJK characters make 255 bytes and are rejected.
				if (name.getBytes("UTF-8").length >= 255) { // 名字过长
					ToastUtil.showToast(context,
							typeName + context.getString(R.string.name_too_long));
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ToastUtil.showToast(context,
						typeName + context.getString(R.string.name_illegal));
				return false;
			}
			// Rejects a leading dot and the characters | / \ * < > ? " :.
			if (name.startsWith(".") || name.contains("|") || name.contains("/")
					|| name.contains("\\") || name.contains("*")
					|| name.contains("<") || name.contains(">")
					|| name.contains("?") || name.contains("\"")
					|| name.contains(":")) {
				ToastUtil.showToast(context,
						typeName + context.getString(R.string.name_illegal));
				return false;
			}
		} else {
			ToastUtil.showToast(context,
					typeName + context.getString(R.string.name_cant_empty));
			return false;
		}

		return true;
	}

	/**
	 * 判断文件缓存是否过期
	 */
	private static boolean isCacheStale(String filePath, long remoteSize,
			long remoteModifyTime) {
		File srcFile = new File(filePath);
		// The cache is stale when the file is missing or its byte length differs from the remote
		// size.
		boolean result = !srcFile.exists() || srcFile.length() != remoteSize;

		StorageInfo info = StorageUtils
				.getStorageInfo(com.qihoo.explorer.constants.AppConstants.yunpanDirPath);
		// On a vfat storage an unequal timestamp alone also marks the cache stale. On other file
		// systems timestamps are not compared.
		if (info != null && info.fsType == FileSystemType.vfat
				&& srcFile.lastModified() != remoteModifyTime) {
			result = true;
		}

		return result;
	}

	/**
	 * 判断文件是否需要下载
	 */
	public static boolean needsDownload(String remotePath,
			String localPath, String remoteSHA1, long remoteModifyTime,
			long remoteSize) {
		// Download is the default. Any empty path or hash skips every check and returns true.
		boolean result = true;

		if (!TextUtils.isEmpty(remotePath) && !TextUtils.isEmpty(localPath)
				&& !TextUtils.isEmpty(remoteSHA1)) {
			File localFile = new File(localPath);
			// Cheap file-system checks run first. The database is only queried when the local file
			// already matches in size, and in timestamp on vfat.
			if (!localFile.exists() || localFile.length() != remoteSize) {
				result = true;
			} else {
				StorageInfo info = StorageUtils
						.getStorageInfo(AppConstants.yunpanDirPath);
				if (info != null && info.fsType == FileSystemType.vfat
						&& localFile.lastModified() != remoteModifyTime) {
					result = true;
				} else {
					ContentValues values = LocalFileDb.getInstance()
							.getByPath(remotePath);
					if (values == null) {
						result = true;
					} else {
						String cacheHash = values.getAsString("hash");

						Long cacheMTime = values.getAsLong("modify_time");
						Long cacheSize = values.getAsLong("size");
						// The download is skipped only when the stored hash, modify time and size
						// all equal the remote values. A missing record or any mismatch means
						// download.
						if (remoteSHA1.equals(cacheHash)
								&& remoteModifyTime == cacheMTime
								&& remoteSize == cacheSize) {
							result = false;
						} else {
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 获取预览大图
	 */
	public static Bitmap getPreviewBitmap(String key) {
		return decodeBitmapFromCache(key, PREVIEW_DIR);
	}

	/**
	 * 迁移image目录
	 */
	public static void migrateImageDir() {
		/*
		 * 只有云端根目录中存在文件且没有“image”目录时，才把该目录改名为
		 * “.yunpan_cache_thumb”
		 */
		boolean needRename = false;
		List<YunFileItem> items = YunFileManager.getInstance().listFiles(
				File.separator);
		// A null or empty root listing leaves needRename false. A root entry named "image" also
		// cancels it.
		if (items != null && !items.isEmpty()) {
			needRename = true;
			for (YunFileItem item : items) {
				if ("image".equals(item.getYunFile().getFname())) {
					needRename = false;
					break;
				}
			}
		}
		if (needRename) {
			final File imageDir = new File(IMAGE_DIR);
			if (imageDir.exists()) {
				final File thumbDir = new File(THUMB_DIR);
				// Renames the old image cache directory to the thumbnail directory only if the old
				// one exists. The result of the rename is not checked.
				imageDir.renameTo(thumbDir);
			}
		}
	}

	/**
	 * 取消完成回调
	 */
	public static void unregisterCompleteCallback(CompleteCallback cb) {
		if (completeCallbacks != null && cb != null) {
			// Null arguments, or a list never created, make this a no-op.
			completeCallbacks.remove(cb);
		}

	}

	/**
	 * 取消刷新回调
	 */
	public static void unregisterRefreshCallback(RefreshCallback cb) {
		if (refreshCallbacks != null && cb != null) {
			refreshCallbacks.remove(cb);
		}

	}

	/**
	 * 为缺失的各级目录添加文件夹记录
	 */
	public static void createRemoteFolders(String dstDir, String baseDir) {
		// The part of dstDir below baseDir is split into segments. For example, baseDir "/a/" and
		// dstDir "/a/b/c" give "b/c", so the paths "/a/b/" and "/a/b/c/" are checked.
		String pendingStr = StringHelper.replace(dstDir, baseDir, "");

		if (!TextUtils.isEmpty(pendingStr)) {
			ArrayList<String> list = new ArrayList<String>();
			String[] folders = pendingStr.split(File.separator);

			for (String folder : folders) {
				// baseDir is extended one segment at a time, so every prefix of the path is
				// tested. Prefixes with no record at all are collected.
				baseDir += folder + File.separator;
				int count = YunFileManager.getInstance().countByPath(baseDir);
				if (count == 0) {
					list.add(baseDir);
				}
			}

			// Each missing level gets a folder record (type 1) with create and modify times in
			// seconds. All are added first, then saved once.
			if (!list.isEmpty()) {
				for (String path : list) {
					YunFile yunFile = new YunFile();
					yunFile.create_time = System.currentTimeMillis() / 1000;
					yunFile.modify_time = System.currentTimeMillis() / 1000;
					yunFile.name = path;
					yunFile.type = 1; // 1：folder

					YunFileManager.getInstance().addItem(
							YunFileManager.fromYunFile(yunFile));
				}

				YunFileManager.getInstance().save();
			}
		}
	}

	/**
	 * 获取缩略图
	 */
	public static Bitmap getThumbnail(String key) {
		// Returns null when no cached thumbnail exists or decoding fails.
		return decodeBitmapFromCache(key, THUMB_DIR);
	}

	/*
	 * 通知刷新
	 */
	public static void notifyRefresh() {
		if (refreshCallbacks != null) {
			// Callbacks run synchronously in registration order on the caller's thread.
			for (RefreshCallback callback : refreshCallbacks) {
				callback.onRefresh();
			}
		}
	}

	/**
	 * 文件在云端是否有更新
	 */
	public static boolean isRemoteDifferent(String path, String hash) {
		boolean result = false;
		String remoteHash = YunFileManager.getInstance().getHash(path);

		// Counts as different when no hash is known for the path or the given hash does not equal
		// it.
		if (TextUtils.isEmpty(remoteHash) || !hash.equals(remoteHash)) {
			result = true;
		}

		return result;
	}

	/**
	 * 从缓存目录解码图片文件
	 */
	private static Bitmap decodeBitmapFromCache(String key, String dirString) {
		Bitmap bitmap = null;
		// Simple concatenation, relying on the directory ending with a separator. The file is
		// decoded at full size, and any exception is logged and yields null.
		String cachePath = dirString + key;
		File cacheFile = new File(cachePath);
		if (cacheFile.exists()) {
			FileInputStream fin = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1; // 按原图大小解码
				fin = new FileInputStream(cachePath);
				bitmap = BitmapFactory.decodeStream(fin, null, opts);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(fin);
			}
		}

		return bitmap;
	}

	/*
	 * 云盘目录下的子目录路径
	 */
	public static String getCacheDir(String fname) {
		// The result is base path + date subdirectory + separator + fname + separator. For fname
		// "/", the name is omitted. The trailing separator is what writeBitmap and
		// decodeBitmapFromCache concatenate onto.
		String info = AppConstants.yunpanDirPath
				+ ImageLoader.getDateSubDir();
		if (!File.separator.equals(fname)) {
			info += File.separator + fname;
		}
		return info + File.separator;
	}

	/*
	 * 通知完成
	 */
	public static void notifyComplete() {
		if (completeCallbacks != null) {
			for (CompleteCallback callback : completeCallbacks) {
				callback.onComplete();
			}
		}
	}

	/*
	 * 图片保存目录
	 */
	private static String getImageDir() {
		return FileCacheHelper.getCacheDir("image");
	}

	/**
	 * 生成临时文件名
	 */
	public static String getTempName(String yunPath) {
		String name = FileUtils.getFileName(yunPath);
		// Inserts a dot before the file name and appends ".temp" inside the same parent. If
		// getParentDir returns "/d/" and the name is "a.txt", the result is "/d/.a.txt.temp".
		return FileUtils.getParentDir(yunPath) + DOT + name + TEMP_SUFFIX;
	}

	/*
	 * 缩略图保存目录
	 */
	private static String getThumbDir() {
		return FileCacheHelper.getCacheDir(".yunpan_cache_thumb");
	}

	/**
	 * 从临时文件名还原原文件路径
	 */
	public static String getOriginalName(String tmpName) {
		String fileName = FileUtils.getFileName(tmpName);
		// Reverses getTempName: ".a.txt.temp" loses ".temp" and the leading dot and is rejoined
		// with its parent. A name without both markers returns only the bare file name, not its
		// full path.
		if (fileName.startsWith(DOT) && fileName.endsWith(TEMP_SUFFIX)) {
			String suffixRepalced = fileName.substring(0,
					fileName.length() - TEMP_SUFFIX.length());
			String oriName = suffixRepalced.substring(1);
			return FileUtils.getParentDir(tmpName) + oriName;
		}
		return fileName;
	}

	/*
	 * 预览目录
	 */
	private static String getPreviewDir() {
		return FileCacheHelper.getCacheDir(".yunpan_cache_preview");
	}

	/**
	 * 将路径开头的分隔符替换为云盘标签
	 */
	public static String encodeSeparator(String yunPath) {
		// Only the first separator is replaced, which is the leading one for an absolute cloud
		// path. decodeSeparator swaps the label back.
		return yunPath.replaceFirst(File.separator, AppConstants.myCloudLabel);
	}

	/**
	 * 将旧的路径还原
	 */
	public static String decodeSeparator(String yunPath) {
		return yunPath.replaceFirst(AppConstants.myCloudLabel, File.separator);
	}

	/**
	 * 解析传输类型
	 */
	public static TransportTaskInfo.Type parseTransportType(String taskInfo) {
		TransportTaskInfo.Type type = null;
		if (!TextUtils.isEmpty(taskInfo)) {
			// The pipe must be escaped because split takes a regex. A string with other than
			// exactly three fields, e.g. a path containing "|", gives null. In the third field,
			// "Upload" means upload and any other text means download.
			String[] array = taskInfo.split("\\|");

			if (null != array && array.length == 3) {
				String typeString = array[2];
				if ("Upload".equals(typeString)) {
					type = TransportTaskInfo.Type.Upload;
				} else {
					type = TransportTaskInfo.Type.Download;
				}
			}
		}

		return type;
	}

	/**
	 * 构造默认YunFile对象
	 */
	public static YunFile createYunFile(String fName) {
		YunFile yunFile = new YunFile();
		// Builds a folder record (type 1) with zero size and both times set to the current time in
		// seconds.
		yunFile.type = 1; // 1：folder
		yunFile.name = fName;
		yunFile.count_size = 0;
		yunFile.modify_time = System.currentTimeMillis() / 1000;
		yunFile.create_time = System.currentTimeMillis() / 1000;

		return yunFile;
	}

	/**
	 * 远端生成唯一文件/文件夹 名
	 */
	public static String getUniqueName(String yunPath) {
		String result = "";
		if (TextUtils.isEmpty(yunPath)) {
			return result;
		}

		String fileName = yunPath;
		int count = YunFileManager.getInstance().countByPath(fileName);
		// Tries "(1)", "(2)" and so on until countByPath finds no record. For a name with an
		// extension, the number goes before the extension, as in "b(1).txt". Names without an
		// extension are treated as folders: "/a/c/" becomes "/a/c(1)/" and "/a/c" becomes
		// "/a/c(1)". A free name is returned unchanged, and an empty one gives "".
		if (count != 0) {
			String extName = FileUtils.getExtension(yunPath);
			int index = 1;
			do {
				if (!TextUtils.isEmpty(extName)) { // 文件
					fileName = FileUtils.getNameWithoutExt(yunPath) + "("
							+ index + ")." + extName;
				} else { // 文件夹
					if (yunPath.endsWith(File.separator)) {
						fileName = yunPath.substring(0, yunPath.length() - 1)
								+ "(" + index + ")" + File.separator;
					} else {
						fileName = yunPath + "(" + index + ")";
					}
				}
				count = YunFileManager.getInstance().countByPath(fileName);
				++index;
			} while (count > 0);
		}
		result = fileName;

		return result;
	}

	/**
	 * 获取url参数
	 */
	public static String extractQueryValue(String url) {
		String result = null;
		if (!TextUtils.isEmpty(url)) {
			// Without a '?', lastIndexOf gives -1 and the whole URL is parsed as the query. Only a
			// parameter named "d" with exactly one '=' counts. For example, "x?a=1&d=abc" gives
			// "abc". No URL decoding is done.
			String queryString = url.substring(url.lastIndexOf("?") + 1,
					url.length());
			String[] array = queryString.split("&");
			for (String param : array) {
				String[] keyValue = param.split("=");
				if (keyValue.length == 2 && "d".equals(keyValue[0])) {
					return keyValue[1];
				}
			}
		}
		return result;
	}

	/**
	 * 文本加了 HTML 转义的文本
	 */
	private static String escapeHtml(String strText) {
		String strReturn = strText;
		// '&' goes first so the entities added later are not escaped again. "\r\n" is folded into
		// "\n" before newlines become <br>. Tabs become four &nbsp;, and pairs of spaces become
		// two &nbsp;.
		strReturn = replaceAll(strReturn, "&", "&amp;");
		strReturn = replaceAll(strReturn, "<", "&lt;");
		strReturn = replaceAll(strReturn, ">", "&gt;");

		strReturn = replaceAll(strReturn, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
		strReturn = replaceAll(strReturn, "\r\n", "\n");
		strReturn = replaceAll(strReturn, "\n", "<br>");
		strReturn = replaceAll(strReturn, "  ", "&nbsp;&nbsp;");

		strReturn = replaceAll(strReturn, "'", "&#39;");
		strReturn = replaceAll(strReturn, "\\", "&#92;");

		// A null input passes through replaceAll as null and ends as "". A non-empty result is
		// trimmed.
		if (strReturn == null) {
			strReturn = "";
		}

		if (strReturn != null && !strReturn.equals("")) {
			strReturn = strReturn.trim();
		}
		return strReturn;
	}

	/**
	 * 还原 HTML 转义的文本
	 */
	private static String unescapeHtml(String strText) {
		String strReturn = strText;
		// Each &nbsp; becomes one space, so an escaped tab comes back as four spaces rather than a
		// tab, and the backslash entity is not converted back.
		strReturn = replaceAll(strReturn, "&amp;", "&");

		strReturn = replaceAll(strReturn, "&nbsp;", " ");
		strReturn = replaceAll(strReturn, "&#39;", "'");

		strReturn = replaceAll(strReturn, "&lt;", "<");
		strReturn = replaceAll(strReturn, "&gt;", ">");

		strReturn = replaceAll(strReturn, "<br>", "\n");
		strReturn = replaceAll(strReturn, "?D", "—");
		return strReturn;
	}
}
