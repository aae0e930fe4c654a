/*
 * Collects junk-file groups for a cleaning scan and then clears them. An outside scan calls
 * addTempFile and addLostFile for each entry it finds. scanThumbnails checks the thumbnail folder
 * against MediaStore. loadExtraItems asks a ClearService to scan system directories. Each group
 * field stays null until initItem creates it on the first match, and accumulate adds to its size
 * and count. getItems gathers the groups in a fixed order. cleanItems later sends one clear
 * request per group to the service.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TrashScanner {
	/**
	 * Reset to false at the start of scanRuntimeLogs and checked between its remote scans; when it
	 * is true, the remaining scans are skipped.
	 */
	private boolean cancelled;
	/**
	 * Supplies the ClearService for scanRuntimeLogs; release cancels it.
	 */
	private ClearServiceLocator helper;
	private final ScanCallback callback;
	private final Context context;
	/**
	 * Each group field is null until its first match and is skipped by getItems while null.
	 */
	private ScanResult2 tempFiles;
	private ScanResult2 galleryThumbnails;
	private ScanResult2 invalidThumbnails;
	private ScanResult2 logFiles;
	private ScanResult2 lostFiles;
	private ScanResult2 lostDirs;
	/**
	 * Holds the groups from loadExtraItems across calls.
	 */
	private List<ScanResult2> extraItems;

	private static final String TAG = TrashScanner.class.getSimpleName();
	
	public TrashScanner(Context context, ScanCallback callback) {
		this.context = context;
		this.callback = callback;
		helper = new ClearServiceLocator();
	}

	public void release() {
		if (helper != null) {
			helper.cancel();
		}
	}
	
	/**
	 * Creates a group, stores it in the field chosen by key and gives it an empty filePaths list.
	 * Only the thumbnail group gets level 1; the rest get 2. A key with no case builds an item
	 * that is then dropped.
	 */
	private void initItem(int key) {
		ScanResult2 item = new ScanResult2();
		switch (key) {
		case 365:
			lostFiles = item;
			lostFiles.type = key;
			lostFiles.level = 2;
			lostFiles.filePaths = new ArrayList<String>();
			break;
		case 362:
			galleryThumbnails = item;
			galleryThumbnails.path = "DCIM/.thumbnails";
			galleryThumbnails.type = key;
			galleryThumbnails.level = 1;
			galleryThumbnails.title = ApkInfoUtils.getString(context, "sysclear_trash_gallery_thumbnail","图库缩略图");
			galleryThumbnails.warning = ApkInfoUtils.getString(context, "sysclear_trash_gallery_thumbnail_warn","删除后可能造成相机卡顿现象");
			galleryThumbnails.filePaths = new ArrayList<String>();
			break;
		case 364:
			lostDirs = item;
			lostDirs.path = "LOST.DIR";
			lostDirs.type = key;
			lostDirs.level = 2;
			lostDirs.filePaths = new ArrayList<String>();
			break;
		case 361:
			tempFiles = item;
			tempFiles.type = key;
			tempFiles.level = 2;
			tempFiles.filePaths = new ArrayList<String>();
			break;
		case 363:
			logFiles = item;
			logFiles.type = key;
			logFiles.level = 2;
			logFiles.filePaths = new ArrayList<String>();
			break;
		case 367:
			invalidThumbnails = item;
			invalidThumbnails.path = "DCIM/.thumbnails";
			invalidThumbnails.type = key;
			invalidThumbnails.level = 2;
			invalidThumbnails.title = ApkInfoUtils.getString(context, "sysclear_trash_gallery_invalid_thumbnail","无效图库缩略图");
			invalidThumbnails.filePaths = new ArrayList<String>();
			break;
		}
	}

	/**
	 * Takes any path that does not end in LOST.DIR. The size comes from accumulate(null), so each
	 * file counts 4096 bytes; three files give size 12288 and count 3.
	 */
	public synchronized boolean addLostFile(boolean root, ScanResultItem item,
			String root_path) {
		if (!root_path.endsWith("LOST.DIR")) {
			if (lostFiles == null) {
				initItem(365);
			}
			lostFiles.filePaths.add(root_path);
			accumulate(null, lostFiles);
			return true;
		}
		return false;
	}

	public synchronized boolean addTempFile(boolean root, ScanResultItem item, String root_path) {
		// Only files are matched. The name is lowercased first, so ".TMP" matches too.
		if (item.isFile()) {
			// The suffix tests run on item.path, but root_path is what gets stored. For example
			// "A.TMP" becomes "a.tmp" and is a temp file, and "dalvik-cache" matches anywhere in
			// the path.
			String trim = item.path.toLowerCase();
			if (trim.endsWith(".tmp") || trim.endsWith(".temp")
					|| trim.contains("dalvik-cache")) {
				if (tempFiles == null) {
					initItem(361);
				}
				tempFiles.filePaths.add(root_path);
				accumulate(item, tempFiles);
			} else {
				if (trim.endsWith(".log")) {
					// A name such as "data/gps.log" is rejected, while "app.log" goes to logFiles.
					if (trim.endsWith("gps.log")) {
						return false;
					}
					if (logFiles == null) {
						initItem(363);
					}
					logFiles.filePaths.add(root_path);
					accumulate(item, logFiles);
				} else {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Classifies the files in DCIM/.thumbnails under root_path. Entries that are not jpg are
	 * gallery thumbnails at once. Jpgs are looked up in MediaStore: a thumbnail whose source image
	 * file exists joins galleryThumbnails, and the others join invalidThumbnails.
	 */
	public synchronized void scanThumbnails(String root_path, List<MediaVolume> Volumes) {
		Cursor cursor = null;
		File file = new File(root_path + "/DCIM/.thumbnails");
		if (file.exists() && file.isDirectory()) {
			long root_size = AppCacheScanner.findSizeForPath(Volumes, root_path); 
			// A one-element out-parameter that receives the total size of the listing.
			long size[] = new long[1];
			List<ScanResultItem> item_list = TrashDataReader.queryItemsWithSize(file.getAbsolutePath(),
					10000, size);
			// Without the native library the folder is listed with java.io.File.
			if (item_list == null) {
				item_list = AppScanner.listItems(file.getAbsolutePath(), 10000, size);
			}
			if (item_list != null) {
				// The listing is used only when its total size is not larger than the size found
				// for root_path.
				if (size[0] <= root_size) {
					long now = System.currentTimeMillis();
					// Jpgs waiting for the MediaStore check, keyed by absolute path; whatever is
					// still here after the lookups is treated as invalid.
					Map<String, ScanResultItem> map = new HashMap<String, ScanResultItem>();
					for (ScanResultItem item : item_list) {
						String key = file.getAbsolutePath() + File.separator
								+ item.path;
						if (item.path.endsWith(".jpg")
								|| item.path.endsWith(".JPG")) {
							map.put(key, item);
							continue;
						} else {
							if (galleryThumbnails == null) {
								initItem(362);
							}
							galleryThumbnails.filePaths.add(key);
							accumulate(item, galleryThumbnails);
							continue;
						}
					}
					if (map.size() > 0) {
						ContentResolver contentResolver = context.getContentResolver();
						SparseArray<String> paths = null;
						try {
							String[] Thumbnails_Project = new String[] {
									Thumbnails.IMAGE_ID,
									Thumbnails.DATA };
							// At most 500 paths a query, as SQLite takes at most 999 arguments.
							List<String> map_keyset = new ArrayList<String>(map.keySet());
							paths = new SparseArray<String>();
							// Sends the keys in batches of 500; with 1200 keys the batches start
							// at 0, 500 and 1000, and the last has min(500, 200) = 200 arguments.
							for (int from = 0; from < map_keyset.size(); from += 500) {
								String[] args = new String[Math.min(500, map_keyset.size() - from)];
								int i = 0;
								String selection = null;
								for (String path : map_keyset.subList(from, from + args.length)) {
									// Builds one "_data=?" term per argument, joined with " or ".
									selection = selection == null ? "_data=?"
											: selection + " or " + "_data=?";
									args[i++] = path;
								}
								cursor = contentResolver.query(
										Thumbnails.EXTERNAL_CONTENT_URI,
										Thumbnails_Project, selection, args,
										null);
								while (cursor != null && cursor.moveToNext()) {
									int id_index = cursor
											.getColumnIndex(Thumbnails.IMAGE_ID);
									if (id_index != -1) {
										int id = cursor.getInt(id_index);
										int data_index = cursor
												.getColumnIndex(Thumbnails.DATA); // 此字段值为全路径名
										if (data_index != -1) {
											String img_path = cursor.getString(data_index);
											// Maps source image id to thumbnail path. A second row
											// with the same IMAGE_ID replaces the first, so the
											// earlier path stays in map and later lands in
											// invalidThumbnails.
											paths.put(id, img_path);
										}
									}
								}
								// Each batch's cursor is closed before the next query. Setting it
								// to null keeps the finally block from closing it twice.
								if (cursor != null) {
									cursor.close();
									cursor = null;
								}
							}
							if (paths.size() > 0) {
								// The ids are written into the SQL text; ids 5 and 9 give "_id in
								// (5, 9)".
								String where_clause = "_id in ("
										+ paths.keyAt(0);
								for (int i_where = 1; i_where < paths.size(); i_where++) {
									int curr_id = paths.keyAt(i_where);
									where_clause = where_clause + ", "
											+ curr_id;
								}
								where_clause = where_clause + ")";
								String[] Media_Project = new String[] {
										Media._ID, Media.DATA };
								cursor = contentResolver.query(
										Media.EXTERNAL_CONTENT_URI,
										Media_Project, where_clause, null,
										null);
								while (cursor != null && cursor.moveToNext()) {
									int id_index = cursor
											.getColumnIndex(Media._ID);
									if (id_index != -1) {
										int id = cursor.getInt(id_index);
										int data_index = cursor
												.getColumnIndex(Media.DATA); // 此字段值为全路径名
										if (data_index != -1) {
											String img_path = cursor.getString(data_index);
											// 这个为缩略图
											if (new File(img_path).exists()) {
												if(galleryThumbnails == null) {
													initItem(362);
												}
												String key = paths.get(id, null);
												ScanResultItem item = map.get(key);
												paths.remove(id);
												map.remove(key);
												if(item != null) {
													galleryThumbnails.filePaths.add(key);
													accumulate(item, galleryThumbnails);
												}
											}
										}
									}
								}
								// Ids left in paths had no existing source image in the Media
								// table.
								for(int j=0; j<paths.size(); j++) {
									String key = paths.valueAt(j);
									ScanResultItem item = map.get(key);
									map.remove(key);
									if(item != null) {
										if(invalidThumbnails == null) {
											initItem(367);
										}
										invalidThumbnails.filePaths.add(key);
										accumulate(item, invalidThumbnails);
									}
								}
							}
						} catch (Exception e) {
							// If a query fails, the method returns here, so jpgs not yet
							// classified join neither group. Entries already added to a group stay
							// there.
							return;
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Exception e) {
								}
							}
						}
						try {
							// Jpgs left in map have no matching thumbnail row at all.
							Iterator<Entry<String, ScanResultItem>> iterator = map.entrySet().iterator();
							while(iterator.hasNext()) {
								Entry<String, ScanResultItem> item = iterator.next();
								ScanResultItem value = item.getValue();
								if(value != null) {
									if(invalidThumbnails == null) {
										initItem(367);
									}
									invalidThumbnails.filePaths.add(item.getKey());
									accumulate(value, invalidThumbnails);
								}
							}
						} catch(Exception e){
						}
					}
				}
			}
		}
	}

	/**
	 * 运行时扫描的文件要开一个新的数组
	 */
	public synchronized void loadExtraItems() {
		// Each call appends the groups of a new scan, so calling it twice lists the same
		// directories twice.
		if (extraItems == null) {
			extraItems = new ArrayList<ScanResult2>();
		}
		List<ScanResult2> temp_extra = scanRuntimeLogs(context);
		if (temp_extra.size() > 0)
			extraItems.addAll(temp_extra);
	}

	/**
	 * Builds a new list on each call, but the groups in it are the live field objects.
	 */
	public List<ScanResult2> getItems() {
		List<ScanResult2> items = new ArrayList<ScanResult2>();
		if (tempFiles != null) {
			items.add(tempFiles);
		}
		if (galleryThumbnails != null) {
			items.add(galleryThumbnails);
		}
		if (invalidThumbnails != null) {
			items.add(invalidThumbnails);
		}
		if (logFiles != null) {
			items.add(logFiles);
		}
		if (lostFiles != null) {
			items.add(lostFiles);
		}
		if (lostDirs != null) {
			items.add(lostDirs);
		}
		if (extraItems != null && extraItems.size() > 0) {
			items.addAll(extraItems);
		}
		return items;
	}

	public void finish() {
	}

	/**
	 * A null item counts 4096 bytes. Every call adds one to count.
	 */
	private final synchronized void accumulate(ScanResultItem item,
			ScanResult2 list_item) {
		list_item.size = list_item.size + (item != null ? item.size : 4096L);
		list_item.count++;
	}

	/**
	 * Adds fixed groups only for paths found under at least one root. pushLog.txt gets one entry
	 * per root that has it, sized by file length. Each other path gets a single entry with no
	 * size, and the backup folder gets level 1.
	 */
	public void collectLogs(List<ScanResult2> items, List<String> RootPaths) {
		addIfExists(ApkInfoUtils.getString(context,"sysclear_trash_bugreports","错误报告"), "bugreports", items, RootPaths, 2);
		addIfExists(ApkInfoUtils.getString(context,"sysclear_trash_sleeplog","系统睡眠日志"), "sleeplog", items, RootPaths, 2);
		addIfExists(ApkInfoUtils.getString(context,"sysclear_trash_logs","系统通用日志"), "logs", items, RootPaths, 2);
		addExistingDirs(ApkInfoUtils.getString(context,"sysclear_trash_pushLog","GDC推送日志"), "pushLog.txt", items, RootPaths, 2);
		addIfExists(ApkInfoUtils.getString(context,"sysclear_trash_backups","刷机备份"), "clockworkmod/backup", items, RootPaths, 1);
	}

	/**
	 * 判断文件路径指定的文件是否存在
	 */
	private final boolean hasFileInDirs(String path, List<String> RootPaths) {
		// Returns on the first root where the path exists; an empty root list gives false.
		for (String pPath : RootPaths) {
			File file = new File(pPath + File.separator + path);
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 仅当文件存在时才添加列表
	 */
	private final void addExistingDirs(String name, String path,
			List<ScanResult2> list, List<String> RootPaths, int level) {
		for (String rootPath : RootPaths) {
			File file = new File(rootPath + File.separator + path);
			if (file.exists()) {
				ScanResult2 item = new ScanResult2();
				item.size = file.length();
				item.title = name;
				item.path = path;
				item.type = 368;
				item.level = level;
				// These entries keep filePaths null, so cleanItems clears them by dir_path.
				item.isFile = true;
				list.add(item);
			}
		}
	}

	private final void addIfExists(String name, String path,
			List<ScanResult2> list, List<String> RootPaths, int level) {
		if (hasFileInDirs(path, RootPaths)) {
			ScanResult2 item = new ScanResult2();
			item.title = name;
			item.path = path;
			item.type = 368;
			item.level = level;
			list.add(item);
		}
	}

	/**
	 * Asks the service to scan path and turns the returned Bundle's size, count and file_path_list
	 * into a group. It returns false on a null result or an exception, and the caller uses that to
	 * fall back to a second path.
	 */
	private static boolean addRemoteDir(List<ScanResult2> items, int id, String path,
			String name, ClearService service) {
		boolean isOK = false;
		Bundle item = new Bundle();
		item.putString("dir_path", path);
		try {
			item = service.scan(id, item);
			if (item == null)
				return isOK;
		} catch (Exception e) {
			return isOK;
		}
		ScanResult2 ScanResultItem = new ScanResult2();
		ScanResultItem.title = name;
		ScanResultItem.path = path;
		ScanResultItem.type = 366;
		ScanResultItem.level = 2;
		ScanResultItem.size = item.getLong("size", 0);
		ScanResultItem.count = item.getLong("count", 0);
		ScanResultItem.filePaths = item.getStringArrayList("file_path_list");
		items.add(ScanResultItem);
		isOK = true;
		return isOK;
	}

	/**
	 * Runs the remote directory scans in turn, checking cancelled between steps. The service is
	 * registered under TAG before the scans and removed in the finally block.
	 */
	public List<ScanResult2> scanRuntimeLogs(Context context) {
		List<ScanResult2> items = new ArrayList<ScanResult2>();
		cancelled = false;
		ClearService service = this.helper.getClearService(this.context);
		if (service != null) {
			ClearServiceLocator.addToService(service,TAG);
			List<ScanResult2> temp = new ArrayList<ScanResult2>();
			try {
				addRemoteDir(temp, 11,"/data/log",ApkInfoUtils.getString(context,"sysclear_trash_rt_log","系统运行日志"),service);
				if (cancelled) {
					// The finally block runs after the return value is chosen. It adds temp to
					// that same list, so scans already done are still returned.
					return items;
				}
				// "/data/tombstones" is scanned only when "/data/tombstone" yields no result.
				if(!addRemoteDir(temp, 11,"/data/tombstone",ApkInfoUtils.getString(context,"sysclear_trash_rt_tombstone","系统错误日志"),service)){
					addRemoteDir(temp, 11,"/data/tombstones",ApkInfoUtils.getString(context,"sysclear_trash_rt_tombstone","系统错误日志"),service);
				}
				if (cancelled) {
					return items;
				}
				addRemoteDir(temp, 11,"/apps",ApkInfoUtils.getString(context,"sysclear_trash_rt_apps","出厂自带安装包"),service);
				if (cancelled) {
					return items;
				}
				addRemoteDir(temp, 11,"/data/anr",ApkInfoUtils.getString(context,"sysclear_trash_rt_anr","系统未响应日志"),service);
				if (cancelled) {
					return items;
				}
				addRemoteDir(temp, 12,"/data/dalvik-cache",ApkInfoUtils.getString(context,"sysclear_trash_rt_dalvik","虚拟机缓存残留"),service);
			} catch (Exception e) {
			} finally {
				if (temp.size() > 0)
					items.addAll(temp);
				ClearServiceLocator.removeFromService(service,TAG);
			}
		}
		return items;
	}

	/**
	 * 以下是清理方法
	 */
	public static void cleanItems(Context context, List<ScanResult2> items) {
		if (items != null && items.size() != 0) {
			ClearService service = new ClearServiceLocator().getClearService(context);
			if (service != null) {
				boolean delete_apps = containsAppsDir(items);
				try {
					ClearServiceLocator.addToService(service, TAG);
					if (delete_apps) {
						// The permissions under /apps are changed before any clear request is
						// sent.
						chmodApps(context);
					}
					for (ScanResult2 temp : items) {
						Bundle item = new Bundle();
						int code;
						if (temp.filePaths != null && temp.filePaths.size() != 0) {
							item.putStringArrayList("file_path_list", temp.filePaths);
							code = 22;
						} else {
							item.putString("dir_path", temp.path);
							code = 21;
						}
						service.clear(code, item);
					}
				} catch (Exception e) {
				} finally {
					ClearServiceLocator.removeFromService(service, TAG);
				}
			}
		}
	}

	/**
	 * Runs the command through the shell only when that service is running; otherwise nothing
	 * happens.
	 */
	private static void chmodApps(Context context) {
		RtShellExecutor shell = new RtShellExecutor();
		context = context.getApplicationContext();
		if (shell.isRtServiceRunning()) {
			ArrayList<String> cmds = new ArrayList<String>();
			cmds.add("-c");
			cmds.add("chmod 777 /apps/*");
			shell.execvpCommand(context, "sh", cmds, 5000L);
		}
	}

	private static boolean containsAppsDir(List<ScanResult2> items) {
		boolean delete_apps = false;
		if (items != null && items.size() > 0) {
			for (ScanResult2 item : items) {
				// Matches the exact path "/apps" that scanRuntimeLogs gives its group.
				if ("/apps".equals(item.path)) {
					delete_apps = true;
					break;
				}
			}
		}
		return delete_apps;
	}
}
