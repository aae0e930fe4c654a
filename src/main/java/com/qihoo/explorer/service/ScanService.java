/*
 * Walks the storage volumes on a background ScanTask thread and hands matching files to
 * fileCollector as ScanFileItem entries. Each volume's recycle bin directory is skipped, and
 * folders that look like downloads are recorded in the application's download map. Whether hidden
 * files are included is decided by showHidden, and how files are filtered and classed is decided
 * by filterByCategory. Both are read from preferences in onCreate, before the thread starts.
 * collectAppTrashPaths separately asks the cleaning SDK for per-package trash paths and stores the
 * merged result in the application.
 */
package com.qihoo.explorer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.appfile.FileIndexer;
import com.qihoo.explorer.constants.AppConstants;
import com.qihoo.explorer.constants.CommonConfigPrefs;
import com.qihoo.explorer.database.ScanNewDatabase;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.ScanFileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.MimeTypes;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;
import com.qihoo360.mobilesafe.opti.i.cloudquery.IClearQuery;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ScanService extends Service
{
	public static final String TAG = "ScanService";
	private Thread scanThread;
	ScanNewDatabase fileCollector;
	HashSet<String> downloadPaths;
	/**
	 * When true, zero-length files are skipped and some document names and extensions are kept
	 * only as downloads.
	 */
	boolean filterByCategory;
	boolean showHidden;

	private String downloadName;

	/**
	 * Holds each volume path with the recycle bin directory name appended. Filled in onCreate and
	 * by loadExcludedPaths.
	 */
	private HashSet<String> excludedPaths = new HashSet<String>();

	Handler handler = new Handler();

	void loadExcludedPaths()
	{
		excludedPaths.clear();

		if (BrowseCategoryFragment.storageVolumes == null)
		{
			BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
		}

		// Volumes are listed once and cached in the shared static field; later calls reuse that
		// cached list.
		for (StorageVolume storageVolume : BrowseCategoryFragment.storageVolumes)
		{
			excludedPaths.add(storageVolume.path + AppConstants.recycleBinDirName);
		}
	}

	/**
	 * Starts a scan at depth 0 with i as the depth limit.
	 */
	static void access$1200(ScanService service, File file, int i)
	{
		service.scanDirectory(file, 0, i);
	}

	private void recordDownloadDir(File path)
	{
		// A directory is recorded when its lowercased name contains "down" or its name contains
		// the localized download string. The value stored is 0.
		if (path.isDirectory() && (path.getName().toLowerCase().contains("down") || path.getName().contains(downloadName)))
		{
			((QihooApplication)getApplication()).getDownloadDirs().put(path.getAbsolutePath(), 0);
		}
	}

	final void scanDirectory(File dir, int depth, int depthToScan)
	{
		// 超出扫描深度、目录不存在或属于排除目录时直接返回
		// Excluded paths are stored as volume path + recycle bin name, ending with the separator.
		if (depth > depthToScan || (!dir.exists() || excludedPaths.contains(dir.getAbsolutePath() + File.separator)))
		{
			return;
		}

		// 记录下载文件夹
		recordDownloadDir(dir);
		File[] listOfFiles = null;
		// Listing errors, including OutOfMemoryError, are printed and treated like an empty
		// listing.
		try
		{
			listOfFiles = dir.listFiles();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		if (listOfFiles != null)
		{

			File lof;
			File[] arr = listOfFiles;
			int len = arr.length;
			for (int i = 0; i < len; i++)
			{
				lof = arr[i];
				if (showHidden || !FileUtils.isHiddenFile(lof))
				{
					if (lof.isDirectory())
					{
						// 递归子目录
						scanDirectory(lof, depth + 1, depthToScan);
					}
					else if (!filterByCategory || lof.length() != 0L)
					{
						String ext = FileUtils.extractExtension(lof.getName());
						FileCategory2 fileCategory = MimeTypes.getCategory(ext);
						// Images, audio and other files are kept only when they pass
						// isDownloadFile, and then they are reclassed as DOWNLOAD.
						if (fileCategory == FileCategory2.IMAGE || fileCategory == FileCategory2.AUDIO || fileCategory == FileCategory2.OTHER)
						{
							if (!isDownloadFile(lof))
							{
								continue; // 不是下载类文件，继续
							}
							fileCategory = FileCategory2.DOWNLOAD;
						}
						else
						{
							if (fileCategory == FileCategory2.VIDEO)
							{
								// A video is checked against downloadPaths by its lowercased
								// absolute path. On a match it is kept only as a download;
								// otherwise it stays VIDEO.
								if (downloadPaths.contains(lof.getAbsolutePath().toLowerCase()))
								{
									if (!isDownloadFile(lof))
									{
										continue;
									}
									fileCategory = FileCategory2.DOWNLOAD;
								}
							}
							else if (filterByCategory && fileCategory == FileCategory2.DOCUMENT)
							{
								// With filtering on, documents with these extensions, or with the
								// name prefixes checked below, are kept only as downloads. All
								// other documents keep their category.
								if (ext.equals("dat") || ext.equals("log") ||
									    ext.equals("cache") || ext.equals("bin"))
								{
									if (!isDownloadFile(lof))
									{
										continue;
									}
									fileCategory = FileCategory2.DOWNLOAD;
								}
								String fileName = lof.getName();
								fileName = fileName.toLowerCase();

								if (fileName.startsWith("cache") || fileName.startsWith("log") ||
									    fileName.startsWith("crash") || fileName.startsWith("error")
									    || fileName.equals("traces.txt"))
								{
									if (!isDownloadFile(lof))
									{
										continue;
									}
									fileCategory = FileCategory2.DOWNLOAD;
								}
							}
						}

						// The last argument is the parent path with a trailing separator.
						ScanFileItem info = new ScanFileItem(lof.length(), lof.getAbsolutePath(), lof.getName(), fileCategory, lof.getParentFile().getName(), (new StringBuilder(String.valueOf(lof.getParent()))).append(File.separator).toString());
						fileCollector.onFileFound(info);
					}
				}
			}

		}
	}

	private void collectAppTrashPaths() 
	{
		// Package names come from the application's component map keys; packages with no or empty
		// trash results add nothing.
		List<String> appPaths = new ArrayList<String>();
		appPaths.addAll(((QihooApplication)QihooApplication.getInstance()).getComponentMap().keySet());
		List<TrashInfo> retInfos = new ArrayList<TrashInfo>();
		Map<String, String> stringMap = new HashMap<String, String>();
		Map<String, String> emptyMap = new HashMap<String, String>();
		IClearQuery query = null;
		try
		{
			query = com.qihoo.cleandroid.sdk.ClearSdkFactory.createClearQuery(QihooApplication.getAppContext());  // 创建缓存扫描实例
			// 查询每个应用的垃圾路径

			for (String pkg : appPaths)
			{
				List<TrashInfo> trash = query.queryAppPathList(pkg);
				if (trash == null || trash.isEmpty())
				{
					continue;
				}
				retInfos.addAll(trash);
			}



			// Only the first two volumes are scanned for trash paths. On duplicate keys, the
			// second volume's entry wins through putAll.
			if (BrowseCategoryFragment.storageVolumes.size() > 0)
			{
				stringMap = FileIndexer.collectTrashPaths(new File(BrowseCategoryFragment.storageVolumes.get(0).path), retInfos, false);
			}
			Map<String, String> secondVolumeMap = emptyMap;
			if (BrowseCategoryFragment.storageVolumes.size() > 1)
			{
				secondVolumeMap = FileIndexer.collectTrashPaths(new File(BrowseCategoryFragment.storageVolumes.get(1).path), retInfos, false);
			}
			// The shared map is cleared and refilled only after every query succeeds. An exception
			// leaves the previous contents in place, and the finally block still destroys the
			// query.
			stringMap.putAll(secondVolumeMap);
			((QihooApplication)getApplication()).getStringMapH().clear();
			((QihooApplication)getApplication()).getStringMapH().putAll(stringMap);
		}
		catch (Exception e) 
		{
			// 查询失败时不更新结果
		} 
		finally 
		{
			// 释放扫描实例
			if (query != null)
			{
				query.destroy();
			}
		}	
	}

	private boolean isDownloadFile(File file)
	{
		// True when the lowercased parent path contains "down" or the file name contains the
		// localized download string. For example, "/sdcard/Download/a.jpg" matches because
		// "/sdcard/download" contains "down".
		return file.getParent().toLowerCase().contains("down") || file.getName().contains(downloadName);
	}

	public void onCreate()
	{
        super.onCreate();
        // Marked unfinished before any scan starts. When no SD card is mounted it is set back to
        // finished at once and no thread runs.
        BrowseCategoryFragment.scanFinished = false;
        if(SdCardUtils.isMounted())
        {
            downloadName = getString(R.string.download);
            excludedPaths.clear();
            if(BrowseCategoryFragment.storageVolumes == null)
            {
                BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
            }
            for(StorageVolume storageVolume : BrowseCategoryFragment.storageVolumes)
            {
                excludedPaths.add((new StringBuilder(String.valueOf(storageVolume.path)))
                                     .append(AppConstants.recycleBinDirName).toString());
            }

            // These preferences default to filtering on and hidden files off.
            filterByCategory = CommonConfigPrefs.getInstance().getBoolean("is_checked_filter_category_option", Boolean.valueOf(true));
            showHidden = CommonConfigPrefs.getInstance().getBoolean("need_to_show_hidden_files", Boolean.valueOf(false));
            // Any earlier scan thread still running is interrupted before a new one is started, so
            // only the newest thread is referenced.
            if(scanThread != null && scanThread.isAlive())
            {
                scanThread.interrupt();
                scanThread = null;
            }
            scanThread = new Thread(new ScanTask(this));
            scanThread.start();
        } else
        {
            BrowseCategoryFragment.scanFinished = true;
        }
	}

	public void onDestroy()
	{
		if (scanThread != null)
		{
			scanThread.interrupt();
		}
		super.onDestroy();
	}

	public IBinder onBind(Intent intent)
	{
		// Binding returns a ScanBinder wrapping this service.
		return new ScanBinder(this);
	}

	public void onLowMemory()
	{
		super.onLowMemory();
		System.gc();
	}

	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}
}
