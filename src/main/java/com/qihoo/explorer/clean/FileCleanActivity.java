/*
 * Hosts the two-page clean screen and owns the scan. onCreate builds the tabs and pager and fills
 * cachePaths; 100 ms later startScan launches a thread running DeleteConfirmListener, which drives
 * scanDirectory over every volume. That thread writes shared fields and the fragments' lists and
 * posts codes through handler, and CleanActivityHandler then runs updateProgress,
 * updateAllFragments or fragment refreshes on the UI thread. Tab buttons, swipes and switchType
 * stay in step through currentType and pageIndexOf.
 */
package com.qihoo.explorer.clean;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.operation.FileDeleteHelper;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.util.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FileCleanActivity extends FragmentActivity implements View.OnClickListener{
	
	public final String tag = "FileCleanActivity";
	
	private Button bigFileButton, garbageButton;
	private ImageView bigFileLine, garbageLine;
	private ViewPager viewPager;
	/**
	 * True while the scan runs; ProgressHandler keeps refreshing only while it holds.
	 */
	public boolean scanning;
	/**
	 * Once true, updateProgress stops writing, so the full bars set by updateAllFragments stay.
	 */
	public boolean scanFinished;
	/**
	 * Created while the activity is constructed on the UI thread, so its messages are handled
	 * there even when sent from the scan thread.
	 */
	Handler handler = new CleanActivityHandler(this);
	Runnable refreshTask = new ProgressHandler(this);
	
	public CleanBigFileFragment bigFileFragment;
	public CleanGarbageFragment garbageFragment;
	public CleanType currentType;
	private FileDeleteHelper deleteHelper;
	public Thread scanThread;
	
	/**
	 * These codes must match the cases in CleanActivityHandler.
	 */
	public final int msgScanProgress = 1;
	public final int msgCacheDone = 2;
	public final int msgBigFileAdded = 3;
	public final int msgGarbageRefresh = 4;
	
	/**
	 * Lower-cased absolute paths that scanDirectory never descends into.
	 */
	HashSet<String> cachePaths = new HashSet<String>();
	private boolean showHidden = true;
	long totalSize = 0;//总的文件大小
	/**
	 * Bytes counted so far; together with totalSize it gives the percentage in updateProgress.
	 */
	long scannedSize = 0;//已经扫描的文件大小
	String currentPath;
	String storageRoot;//磁盘路径
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	/**
	 * Each entry is lower-cased whole, ROOT_PATH included. The recycle-bin entry of
	 * each volume is lower-cased whole and loses its trailing separator, as scanDirectory compares
	 * lower-cased absolute paths.
	 */
	private void initCachePaths() {
		cachePaths.add(AppConstants.DCIM_THUMBNAIL_PATH.toLowerCase());
		cachePaths.add((AppConstants.ROOT_PATH + "360").toLowerCase());
		cachePaths.add((AppConstants.ROOT_PATH + ".360MobileSafeStrongbox").toLowerCase());
		cachePaths.add((AppConstants.ROOT_PATH + "LOST.DIR").toLowerCase());
		cachePaths.add((AppConstants.ROOT_PATH + "360Backup").toLowerCase());

		if (BrowseCategoryFragment.storageVolumes == null) {
			BrowseCategoryFragment.storageVolumes = SdCardUtils.listVolumes();
		}
		
		// 统计总的文件大小 
		totalSize = SdCardUtils.sumStorage(BrowseCategoryFragment.storageVolumes).totalBytes;

		for (StorageVolume volume : BrowseCategoryFragment.storageVolumes) {
			String recycleBinPath = (volume.path + AppConstants.RECYCLE_BIN_PATH).toLowerCase();
			cachePaths.add(recycleBinPath.substring(0, recycleBinPath.length() - 1));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.file_clean);
		initViews();
		initFragments();
		
		initCachePaths();
		// Whether hidden files may appear in the big-file list; defaults to true when unset.
		showHidden = CommonPreferences.getInstance().getBoolean("need_show_hidden_big_file_option", true);

		deleteHelper = new FileDeleteHelper();

		// DelayedCacheRunnable calls startScan 100 ms later on the UI thread, and startScan then
		// spawns the scan thread.
		handler.postDelayed(new DelayedCacheRunnable(this), 100L);
	}

	private void initViews() {
		((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.file_clean_activity_title);
		bigFileLine = (ImageView) findViewById(R.id.clean_big_file_line);
		bigFileButton = (Button) findViewById(R.id.clean_big_file);
		bigFileButton.setOnClickListener(this);
		garbageLine = (ImageView) findViewById(R.id.clean_garbage_line);
		garbageButton = (Button) findViewById(R.id.clean_garbage);;
		garbageButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.clean_viewpager);
	}

	private void initFragments() {
		bigFileFragment = new CleanBigFileFragment();
		garbageFragment = new CleanGarbageFragment();
		
		// The list order fixes the page indexes, garbage at 0 and big files at 1, which
		// pageIndexOf and the page listener rely on.
		ArrayList<Fragment> fragArrayList = new ArrayList<Fragment>();
		fragArrayList.add(garbageFragment);
		fragArrayList.add(bigFileFragment);
		
		viewPager.setAdapter(new FileCleanActivity$CleanFragmentPagerAdapter(this, fragArrayList));
		viewPager.setOnPageChangeListener(new FileCleanActivity$MyOnPageChangeListener(this));
		// With two pages, a limit of one keeps both fragments alive, so the scan can update either
		// view.
		viewPager.setOffscreenPageLimit(1);
		// Runs before any scan has set currentPath, so its updateProgress call returns at once.
		switchType(CleanType.CLEAN_GARBAGE);
	}

	
	/**
	 * Recursive walk that fills the big-file and garbage lists. It skips missing paths and
	 * cachePaths entries, and a path whose list call returns null (not a directory, or unreadable)
	 * adds nothing. An empty directory is recorded as a zero-size empty-dir item and not
	 * descended.
	 */
	void scanDirectory(File file) {
		// Checked at the start of each call, so an interrupt from startScan, onDestroy or
		// FileOpListener ends the walk as the pending calls return.
		if (Thread.currentThread().isInterrupted()) {
			scanning = false;
			return;
		}
		if (!file.exists()) {
			return;
		}
		String absolutePath = file.getAbsolutePath();
		// Compared lower-cased because every cachePaths entry is stored lower-cased.
		final boolean isCachePath = this.cachePaths.contains(absolutePath
				.toLowerCase());
		if (isCachePath) {
			return;
		}

		String[] entries = null;
		try {
			entries = file.list();
		}  catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError me) {
			me.printStackTrace();
		}

		if (entries == null) {
			return;
		}
		// Published before the progress message so the status line shows this directory.
		currentPath = absolutePath;
		handler.obtainMessage(msgScanProgress).sendToTarget();
		if (garbageFragment == null) {
			return;
		}
		if (CleanGarbageFragment.isEmptyDir(file)) {
			garbageFragment.adapter.getEmptyDirItem().addFile(file.getAbsolutePath(), 0);
			return;
		}

		for (String entry : entries) {
			final String filePath = file.getAbsolutePath() + File.separator
					+ entry;
			// Paths longer than 255 characters are skipped, such as a 300-character name joined to
			// its parent.
			if (filePath.length() > 255) {
				continue;
			}
			final File f = new File(filePath);
			if (!f.exists()) {
				continue;
			}

			// A subdirectory that matches an installed package is measured as app cache by
			// scanCacheDir instead of being walked here.
			if (f.isDirectory()) {
				// 去掉手机的根目录
				String relative = filePath.replaceFirst(storageRoot,
						File.separator);
				String input = relative + File.separator;
				ContentValues pack = CleanGarbageFragment.findInstalledPackage(input);
				if (pack != null) {
					garbageFragment.scanCacheDir(filePath, pack);
				} else {
					scanDirectory(f);
				}
				continue;
			}

			// Every file counts toward progress, whether or not it ends up in a list.
			scannedSize += f.length();
			String filename = f.getName();
			filename = filename.toLowerCase();

			String ext = FileUtils.extractExtension(filename);
			long length = f.length();

			// add item to big file list
			if (bigFileFragment.isAboveMinSize(length) && (showHidden || !FileUtils.isHiddenFile(f))) {
				bigFileFragment.fileItems.add(new FileItem(filePath, length));
				handler.sendEmptyMessage(msgBigFileAdded);
			}

			// add item to garbage list
			if (CleanGarbageFragment.isApkFile(ext)) {
				// Only APKs passing isApkNotNewer go into the installed-APK group and the static
				// detail list.
				if (AndroidUtils.isApkNotNewer(filePath)) {
					garbageFragment.adapter.getInstalledApkItem().addFile(filePath, f.length());
					ContentValues apkInfo = AndroidUtils.getApkValues(filePath);
					CleanDetailApkActivity.apkItems.add(new ApkItem(apkInfo.getAsString("name"), apkInfo.getAsString("package"), f.length(), filePath));
				}
			} else if (CleanGarbageFragment.isLogFile(filename, ext)) {
				garbageFragment.adapter.getLogItem().addFile(filePath, f.length());
			}
		}
		
	}

	
	/**
	 * Maps a type to its pager index, and returns -1 for anything else, which with two constants
	 * means null.
	 */
	private static int pageIndexOf(CleanType type) {
		if (CleanType.CLEAN_BIG_FILE == type) {
			return 1;
		} else if (CleanType.CLEAN_GARBAGE == type) {
			return 0;
		} else {
			return -1;
		}
	}
	
	void updateAllFragments() {
		// The message can arrive after finish has been called.
		if (isFinishing()) {
			return;
		}
		garbageFragment.updateView();
		// Forces both bars to full at scan end, whatever the byte ratio reached.
		garbageFragment.progressLayout.setProgress(100);
		garbageFragment.progressLayout.setBackgroundResource(R.color.clean_status_bar_bg);
		bigFileFragment.refreshView();
		bigFileFragment.progressLayout.setProgress(100);
		bigFileFragment.progressLayout.setBackgroundResource(R.color.clean_status_bar_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.clean_big_file:
			// Only moves the pager; the page listener then calls switchType.
			if (currentType != CleanType.CLEAN_BIG_FILE) {
				viewPager.setCurrentItem(pageIndexOf(CleanType.CLEAN_BIG_FILE));
			}
			break;
		case R.id.clean_garbage:
			if (currentType != CleanType.CLEAN_GARBAGE) {
				viewPager.setCurrentItem(pageIndexOf(CleanType.CLEAN_GARBAGE));
			}
			break;
		default:
			break;
		}
	}
	
	final void updateProgress() {
		// Nothing is shown before the first path is set, and once the scan ends the bars stay as
		// updateAllFragments left them.
		if (TextUtils.isEmpty(currentPath) || scanFinished) {
			return;
		}
		if(0 == totalSize){
			return;
		}
		final String scanning = getString(R.string.scanning_dir, currentPath);
		// Integer percent, truncated: 3,000 MB scanned of 12,000 MB gives 25, and 2,999 MB gives
		// 24.
		final int progress = (int) (scannedSize * 100 / totalSize);
		// Only the visible tab's bar is updated; the other catches up when switchType calls this
		// method.
		if (currentType == CleanType.CLEAN_GARBAGE) {
			garbageFragment.statusBar.setText(scanning);
			garbageFragment.progressLayout.setProgress(progress);
		} else if (currentType == CleanType.CLEAN_BIG_FILE) {
			bigFileFragment.scanStatusBar.setText(scanning);
			bigFileFragment.progressLayout.setProgress(progress);
		}
	}
	
	public final void startScan() {
		// A scan that is still running is interrupted but not waited for before the new thread
		// starts.
		if (scanThread != null && scanThread.isAlive()) {
			scanThread.interrupt();
			scanThread = null;
		}
		scanThread = new Thread(new DeleteConfirmListener(this));
		scanThread.start();
	}
	
	public final void switchType(CleanType type) {
		final int textHighlight = getResources().getColor(R.color.tab_bg_highlight);
		final int textNormal = getResources().getColor(R.color.grey_main_view_text);
		if (type == CleanType.CLEAN_BIG_FILE) {
			garbageLine.setImageDrawable(null);
			bigFileLine.setImageResource(R.color.tab_bg_highlight);
			garbageButton.setTextColor(textNormal);
			bigFileButton.setTextColor(textHighlight);
		} else if (type == CleanType.CLEAN_GARBAGE) {
			bigFileLine.setImageDrawable(null);
			garbageLine.setImageResource(R.color.tab_bg_highlight);
			bigFileButton.setTextColor(textNormal);
			garbageButton.setTextColor(textHighlight);
		}

		// Stored before updateProgress, so the new tab's bar is the one filled.
		currentType = type;

		if (currentType == CleanType.CLEAN_BIG_FILE) {
			// Refreshed on each switch to the big-file tab, so it shows files found meanwhile.
			bigFileFragment.refreshView();
		}

		updateProgress();
	}
	
	public final void deleteFiles(ArrayList<String> paths) {
		deleteHelper.deleteFiles(paths);
		// Called by DeleteFilesRunnable off the UI thread with paths already removed from disk.
		deleteHelper.flushPendingMedia(false);
	}
	
	/**
	 * Clears every result of the last scan (groups, package names, static detail lists and
	 * big-file items), resets both bars and starts a fresh scan.
	 */
	public final void resetScan() {
		garbageFragment.progressLayout.reset();
		garbageFragment.progressLayout.setBackgroundResource(R.color.transparent);
		for (GarbageGroup group : garbageFragment.adapter.getItems()) {
			// Selection is cleared here because GarbageGroup.clear leaves it as it was.
			group.setSelected(false);
			group.clear();
		}
		garbageFragment.updateView();
		if (garbageFragment.packageNames != null) {
			garbageFragment.packageNames.clear();
		}
		if (CleanDetailCacheActivity.cacheItems != null) {
			CleanDetailCacheActivity.cacheItems.clear();
		}
		if (CleanDetailApkActivity.apkItems != null) {
			CleanDetailApkActivity.apkItems.clear();
		}

		bigFileFragment.progressLayout.reset();
		bigFileFragment.progressLayout.setBackgroundResource(R.color.transparent);
		bigFileFragment.adapter.getItems().clear();
		bigFileFragment.fileItems.clear();
		bigFileFragment.refreshView();
		startScan();
	}

	@Override
	public void onDestroy() {
		// Interrupting lets scanDirectory return early; the thread is not joined.
		if (scanThread != null) {
			scanThread.interrupt();
		}
		// Passing null as the token removes every pending callback and message.
		handler.removeCallbacksAndMessages(null);
		// These lists are static, so they would otherwise keep entries into the next visit.
		CleanDetailApkActivity.apkItems.clear();
		CleanDetailCacheActivity.cacheItems.clear();
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	
}
