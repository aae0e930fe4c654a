/*
 * Lists user-installed apps with their storage size and, on a tap, opens a sub category of the
 * files an app owns. loadAppList refills the shared component map from FileIndexer, then asks
 * PackageManager for each package's size with a PackageStatsObserver; the observers write sizes
 * back into that map and count completions, and once every app has reported the list is resorted
 * by label and redrawn. onItemClick asks the clear SDK for the app's path patterns, resolves them
 * on the first one or two storage volumes and hands the matches to the fragment's category state.
 * initView must run first, since refreshList does nothing while adapter is null.
 */
package com.qihoo.explorer.appfile;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileCategory;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo360.mobilesafe.opti.i.cloudquery.IClearQuery;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppFileList implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	BrowseCategoryFragment fragment;
	private ListView listView;
	AppListAdapter adapter;
	/**
	 * Size callbacks received since the last loadAppList, compared with the map size to detect
	 * when every package has reported; the observers update it while synchronized on this object.
	 */
	int completedCount;

	public AppFileList() {
	}

	public AppFileList(BrowseCategoryFragment fragment) {
		this.fragment = fragment;
	}

	private void queryPackageSize(PackageManager pm, String pkgName) {
		if (pkgName != null)
			try {
				Method method = pm.getClass().getMethod("getPackageSizeInfo",
						new Class[] { String.class,
								IPackageStatsObserver.class });
				method.invoke(pm, new Object[] { pkgName,
						new PackageStatsObserver(this) });
			} catch (Exception ex) {
				Log.e("AppFileList", "NoSuchMethodException");
				ex.printStackTrace();
			}
	}

	private static void logMap(Map<String, String> map) {
		for (Map.Entry entry : map.entrySet())
			Log.e((String) entry.getKey(), (String) entry.getValue());
	}

	static HashMap<String, AppInfo> getAppInfoMap() {
		return ((QihooApplication) QihooApplication.getInstance())
				.getComponentMap();
	}

	final void refreshList() {
		if (this.adapter != null) {
			// Copies the map values so sorting leaves the shared map alone; the adapter then holds
			// this new list.
			ArrayList list = new ArrayList(getAppInfoMap().values());
			Collections.sort(list, new LabelComparator(this));
			this.adapter.setItems(list);
			this.adapter.notifyDataSetChanged();
		}
	}

	public final void initView() {
		this.listView = this.fragment.listView;
		this.adapter = new AppListAdapter(this.fragment.getActivity());
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
	}

	public final void loadAppList(Context ctx) {
		HashMap map = getAppInfoMap();
		// Shows the previous results at once while the fresh load below runs.
		if ((map != null) && (!map.isEmpty()))
			refreshList();
		// Resetting the counter before the map is refilled lets the observers' count line up with
		// the new map size.
		this.completedCount = 0;
		map.clear();
		HashMap infos = FileIndexer.loadInstalledApps(ctx);
		map.putAll(infos);

		// The final refresh waits for one callback per package in the map.
		for (AppInfo app : getAppInfoMap().values()) {
			PackageManager pm = ctx.getPackageManager();
			String pkgName = app.packageName;
			if (pkgName != null)
				try {
					// getPackageSizeInfo is looked up by reflection; any exception, not only a
					// missing method, is logged with the same message, and that package keeps size
					// 0.
					Method method = pm.getClass().getMethod(
							"getPackageSizeInfo",
							new Class[] { String.class,
									IPackageStatsObserver.class });
					method.invoke(pm, new Object[] { pkgName,
							new PackageStatsObserver(this) });
				} catch (Exception ex) {
					Log.e("AppFileList", "NoSuchMethodException");
					ex.printStackTrace();
				}
		}
	}

	@Override
	public final void onClick(View v) {
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		AppInfo appInfo = (AppInfo) this.adapter.getItem(position);

		Map fileMap = new HashMap();
		IClearQuery clearQuery = null;
		List<TrashInfo> pathList;
		try {
			clearQuery = com.qihoo.cleandroid.sdk.ClearSdkFactory.createClearQuery(QihooApplication.getAppContext());
			pathList = clearQuery.queryAppPathList(appInfo.packageName);
			if ((pathList == null) || (pathList.isEmpty())) {
				return;
			}
			// Only the first two storage volumes are searched; with no volume, fileMap stays
			// empty.
			if (BrowseCategoryFragment.storageVolumes.size() > 0) {
				fileMap = FileIndexer.collectTrashPaths(new File(
						BrowseCategoryFragment.storageVolumes.get(0).path),
						pathList, false);
			}
			Map secondVolumeFileMap;
			if (BrowseCategoryFragment.storageVolumes.size() > 1)
				secondVolumeFileMap = FileIndexer.collectTrashPaths(new File(
						BrowseCategoryFragment.storageVolumes.get(1).path),
						pathList, false);
			else {
				secondVolumeFileMap = new HashMap();
			}
			fileMap.putAll(secondVolumeFileMap);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		finally {
			if (clearQuery != null)
				clearQuery.destroy();

			// the sub category is opened even when the query failed or found nothing
			BrowseCategoryFragment.currentCategory = FileCategory2.APPFILE_SUB;

			FileCategory category = BrowseCategoryFragment.categoryInfoMap
					.get(BrowseCategoryFragment.currentCategory);
			List items = new ArrayList();
			// The app's private data directory is always listed first, ahead of the matched paths,
			// whose order follows the HashMap.
			items.add(new FileItem("/data/data/" + appInfo.packageName));
			for (String fileName : (Set<String>) fileMap.keySet()) {
				FileItem item = new FileItem(fileName);
				item.setInfo((String) fileMap.get(fileName));
				items.add(item);
			}

			// When the sub category is missing it is created with its string and icon, then looked
			// up again.
			if (category == null) {
				if (!BrowseCategoryFragment.categoryInfoMap
						.containsKey(FileCategory2.APPFILE_SUB)) {
					BrowseCategoryFragment.categoryInfoMap.put(
							FileCategory2.APPFILE_SUB,
							new FileCategory(this.fragment.getActivity()
									.getString(R.string.category_appfile_sub),
									R.drawable.c_icon_appfile,
									FileCategory2.APPFILE_SUB));
				}

				category = BrowseCategoryFragment.categoryInfoMap
						.get(BrowseCategoryFragment.currentCategory);
			}

			category.appInfo = appInfo;
			category.initFileItems();
			category.addFileItems(items);

			// Appends the app label as a new path segment, so "/Apps/" with label "Maps" becomes
			// "/Apps/Maps/".
			BrowseCategoryFragment.currentPath = (BrowseCategoryFragment.currentPath
					+ category.appInfo.label + File.separator);

			this.fragment.refreshCurrentView();
		}
	}
}
