/*
 * Shows the images of one cloud directory full-screen in a swipeable gallery, with share,
 * save-to-device and delete actions for the current image. The directory and starting image come
 * from the launching intent, and a separate thread gathers the list into imagePaths. Each path is
 * resolved to a preview URL through pathToUrlKey and then previewUrls. preloadNeighbors asks the
 * async loader for the selected image and its neighbours, and each finished drawable is scaled to
 * the screen and kept in a static bitmap cache keyed by preview URL. Deletion goes through a
 * confirm dialog and a progress dialog that handler messages update.
 */
package com.qihoo.explorer.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.account.CloudApi;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.BitmapUtils;
import com.qihoo.explorer.util.ErrnoMessages;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.ScrollPosition;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.YPGallery;
import com.qihoo.yunpan.sdk.android.config.ThumbnailSize;
import com.qihoo.yunpan.sdk.android.http.api.PreviewUrlFetcher;
import com.qihoo.yunpan.sdk.android.http.model.PreviewUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra keys. onCreate shows a toast and finishes at once if either extra is missing or
	 * empty.
	 */
	public static final String EXTRA_DIR_PATH = "cur_dir_path";
	public static final String EXTRA_IMAGE_NID = "cur_image_nid";

	public final String tag = "GalleryActivity";

	/**
	 * Message codes for GalleryHandler. saveCurrent sends msgNoNetwork, and also sends msgNoSpace
	 * with the cache path as obj.
	 */
	private final int msgDelete = 40001;
	private final int msgNoNetwork = 40101;
	private final int msgNoSpace = 40102;
	private final int msgDeleteFailed = 40103;

	/** 编辑按钮布局 */
	private LinearLayout shareBtnLayout;
	private LinearLayout saveBtnLayout;
	private LinearLayout delBtnLayout;
	TextView shareText;
	TextView delText;
	TextView saveText;
	ImageView shareImage;
	ImageView delImage;
	ImageView saveImage;
	
	LinearLayout retryView;

	/**
	 * 优化过的Bitmap内存缓存
	 */
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/** 异步加载器 */
	private AsyncImageLoader imageLoader;
	/**
	 * Display size. toScaledBitmap and gallery.setViewSize read position as the width and offset
	 * as the height.
	 */
	ScrollPosition screenInfo;
	ProgressBar progressBar;
	GalleryAdapter adapter;
	YPGallery gallery;
	/**
	 * Remote paths of the directory's images in gallery order. An index into this list is what
	 * position, adapter positions and loader positions all refer to.
	 */
	List<String> imagePaths = new ArrayList<String>();
	TextView folderInfoView;
	TextView fileNameView;
	/**
	 * Starting value for the progress bar whenever it is shown. It is restored from saved state,
	 * defaulting to 100.
	 */
	int progress;

	private AdapterView.OnItemSelectedListener itemSelectListener = new GalleryItemSelectListener(this);
	private String dirPath;
	String imageNid;
	/**
	 * Preview URLs with a load already requested, so loadImage never starts a second request for
	 * the same URL.
	 */
	HashSet<String> loadingPaths = new HashSet<String>();
	/**
	 * Resolution takes two steps: getUrlForPath maps a path to its key, then the key to its URL.
	 * It returns null if either map lacks the entry.
	 */
	HashMap<String, String> previewUrls = new HashMap<String, String>(); // <url key,
																			// preview url>
	HashMap<String, String> pathToUrlKey = new HashMap<String, String>(); // <image
																			// path,
																			// net_url_key>
	int position = -1;
	/**
	 * Saved and restored with instance state, and cleared by handleFirstShow.
	 */
	boolean firstShow = true;
	Bitmap loadingBitmap;
	Bitmap errorBitmap;
	LinearLayout topBar;
	LinearLayout bottomBar;
	/**
	 * Set when leaving through the back key or the back button. loadPreviewUrls then discards
	 * fetched URLs instead of storing them.
	 */
	boolean exiting = false;

	ProgressDialog2 deleteDialog;

	/**
	 * Created during construction on the main thread, so everything it posts runs there. onDestroy
	 * removes all pending callbacks and messages.
	 */
	Handler handler = new GalleryHandler(this);
	/**
	 * Posted only by setProgressVisible, which removes any queued copy first.
	 */
	Runnable progressUpdater = new ProgressTicker(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.browse_image);

		dirPath = getIntent().getStringExtra(EXTRA_DIR_PATH);
		imageNid = getIntent().getStringExtra(EXTRA_IMAGE_NID);
		if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(imageNid)) {
			AndroidUtils.showToast(R.string.show_no_image_error_msg);
			finish();
			return;
		}

		loadingBitmap = BitmapUtils.tintBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.gallery_load), 84, 84, 84);
		errorBitmap = BitmapUtils.tintBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.gallery_load_error), 84, 84, 84);
		// Read before the gallery is sized and before any bitmap is scaled, since both depend on
		// it.
		screenInfo = AndroidUtils.getDisplayInfo();
		imageLoader = new AsyncImageLoader();
		folderInfoView = (TextView) findViewById(R.id.floder_info);
		fileNameView = (TextView) findViewById(R.id.file_name);
		ImageButton back = (ImageButton) findViewById(R.id.browse_back);
		back.setOnClickListener(this);
		topBar = (LinearLayout) findViewById(R.id.app_top);
		topBar.setOnTouchListener(new ConsumeTouchListener(this));
		bottomBar = (LinearLayout) findViewById(R.id.app_bottom);
		delText = (TextView) findViewById(R.id.del_text);
		delImage = (ImageView) findViewById(R.id.del_image);
		delBtnLayout = (LinearLayout) findViewById(R.id.del_btn_layout);
		delBtnLayout.setOnClickListener(this);
		delBtnLayout.setOnTouchListener(new MenuTouchListener(this));
		shareText = (TextView) findViewById(R.id.share_text);
		shareImage = (ImageView) findViewById(R.id.share_image);
		shareBtnLayout = (LinearLayout) findViewById(R.id.share_btn_layout);
		shareBtnLayout.setOnClickListener(this);
		shareBtnLayout.setOnTouchListener(new MenuTouchListener(this));
		saveText = (TextView) findViewById(R.id.save_text);
		saveImage = (ImageView) findViewById(R.id.save_image);
		saveBtnLayout = (LinearLayout) findViewById(R.id.save_btn_layout);
		saveBtnLayout.setVisibility(View.VISIBLE);
		saveBtnLayout.setOnClickListener(this);
		saveBtnLayout.setOnTouchListener(new MenuTouchListener(this));

		progressBar = (ProgressBar) findViewById(R.id.show_image_progress);
		retryView = (LinearLayout) findViewById(R.id.retry);
		retryView.setOnClickListener(new GalleryOkClickListener(this));

		adapter = new GalleryAdapter(this);
		gallery = (YPGallery) findViewById(R.id.gallery_browse_image);
		gallery.setSpacing(50);
		gallery.setFadingEdgeLength(0);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(itemSelectListener);
		gallery.setViewSize(screenInfo.position, screenInfo.offset);
		gallery.setOnItemClickListener(new GalleryItemClickListener(this));

		// The directory listing is gathered on its own thread, so onCreate returns without waiting
		// for it.
		new Thread(new GalleryListLoader(this, dirPath)).start();
	}

	@Override
	protected void onDestroy() {
		// 取消广播
		handler.removeCallbacksAndMessages(null);
		TaskManager.getInstance().unregisterListener(tag);
		// The cache is static and outlives this instance. Each bitmap under this gallery's preview
		// URLs is recycled to free its pixel memory immediately, and then the whole map is
		// cleared.
		if (bitmapCache != null && imagePaths != null) {
			for (int i = 0; i < imagePaths.size(); i++) {
				String path = getUrlForPath(imagePaths.get(i));
				Bitmap bitmap = bitmapCache.get(path);
				bitmapCache.remove(path);
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;
				}
			}
			bitmapCache.clear();
		}
		if (gallery != null) {
			gallery.clearDisappearingChildren();
		}
		super.onDestroy();
		System.gc();
	}

	/**
	 * Refreshes the adapter and selection first, then starts loads only for entries missing from
	 * bitmapCache. It requests the selected image, then the previous and next positions reported
	 * by the gallery, each only if it lies within YPGallery.getInitialPosition and
	 * getLastPosition.
	 */
	final void preloadNeighbors() {
		refreshGallery();
		String centerLocalPath = getPathAt(position);
		Bitmap drawable = getCachedBitmap(centerLocalPath);
		if (drawable == null) {
			loadImage(centerLocalPath, position);
		}
		int prev = gallery.getPreviousPosition(position);
		String leftLocalPath = getPathAt(prev);
		if (prev >= YPGallery.getInitialPosition()) {
			drawable = getCachedBitmap(leftLocalPath);
			if (drawable == null) {
				loadImage(leftLocalPath, prev);
			}
		}
		int next = gallery.getNextPosition(position);
		String rightLocalPath = getPathAt(next);
		if (next <= gallery.getLastPosition()) {
			drawable = getCachedBitmap(rightLocalPath);
			if (drawable == null) {
				loadImage(rightLocalPath, next);
			}
		}
	}

	/**
	 * Static because the cache is static. Null or empty paths and absent keys both give null,
	 * which callers read as not loaded yet.
	 */
	static Bitmap getCachedBitmap(String path) {
		if (bitmapCache == null || TextUtils.isEmpty(path)) {
			return null;
		}
		return bitmapCache.containsKey(path) ? bitmapCache.get(path) : null;
	}

	/**
	 * Pushes imagePaths to the adapter, clamps position after removals and updates the title and
	 * file name. Example: with 5 images and position 4, removing one leaves 4 images and position
	 * becomes 3, so the title gets 4 and 4.
	 */
	final void refreshGallery() {
		if (imagePaths == null || imagePaths.isEmpty()) {
			finish();
		}
		adapter.setItems(imagePaths);
		adapter.notifyDataSetChanged();
		if (position >= imagePaths.size()) {
			position = imagePaths.size() - 1;
		}
		gallery.setSelection(position);
		folderInfoView.setText(getString(R.string.show_item_title,
				position + 1, imagePaths.size()));
		// The file name is set only when there is an entry to read.
		if (!imagePaths.isEmpty()) {
			fileNameView.setText(FileUtils.getFileName(imagePaths.get(position)));
		}
	}

	/**
	 * Returns the preview URL of the image at index, which is the key used by bitmapCache,
	 * loadImage and loadingPaths. An index outside imagePaths, or a missing mapping, gives null.
	 */
	String getPathAt(int index) {
		String netPath = null;
		if (index >= 0 && index < imagePaths.size()) {
			String localPath = imagePaths.get(index);
			netPath = getUrlForPath(localPath);
		}
		return netPath;
	}
	private String getUrlForPath(String path) {
		if (!pathToUrlKey.containsKey(path)) {
			return null;
		}
		String urlKey = pathToUrlKey.get(path);
		if (!previewUrls.containsKey(urlKey)) {
			return null;
		}
		return previewUrls.get(urlKey);
	}

	/**
	 * Drops null drawables, out-of-range positions and positions with no preview URL. Scaling can
	 * also recycle other cached bitmaps before the new one is stored.
	 */
	void cacheBitmap(Drawable imageDrawable, int bitmapPosition) {
		if (null != imageDrawable && bitmapPosition < imagePaths.size()&& bitmapPosition >= 0) {
			String location = getPathAt(bitmapPosition);
			if (TextUtils.isEmpty(location)) {
				return;
			}
			Bitmap bitmap = toScaledBitmap(imageDrawable);
			bitmapCache.put(location, bitmap);
			handler.postDelayed(new ScrollToPositionTask(this, bitmapPosition), 300);
		}
	}

	/** 按屏幕尺寸缩放图片 */
	private Bitmap toScaledBitmap(Drawable src) {
		Bitmap bitmap = null;
		if (src == null) {
			return null;
		}
		try {
			// Cache entries away from the current image are recycled, and a collection is
			// requested, before a new scaled copy is allocated. This lowers the memory held when
			// createBitmap runs.
			recycleDistantBitmaps();
			System.gc();
			// The cast assumes a BitmapDrawable. Any other Drawable throws ClassCastException,
			// which lands in the Exception branch and yields errorBitmap.
			bitmap = ((BitmapDrawable) src).getBitmap();
			if (bitmap != null) {
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				// Fits the image inside the screen, keeping its aspect ratio: a wider image fixes
				// the width, a taller one fixes the height. On a 720x1280 screen (ratio 0.5625), a
				// 1000x500 image becomes 720x360, and a 500x1000 image (0.5) becomes 640x1280, so
				// small images are scaled up.
				float ratio = width * 1f / height;
				float screenRatio = screenInfo.position * 1f / screenInfo.offset;
				int bitMapWidth = ratio >= screenRatio ? screenInfo.position
						: (int) (screenInfo.offset * ratio);
				int bitMapHeight = ratio >= screenRatio ? (int) (screenInfo.position
						/ ratio)
						: screenInfo.offset;
				float sx = ((float) bitMapWidth / width);
				float sy = ((float) bitMapHeight / height);
				Matrix mat = new Matrix();
				mat.postScale(sx, sy);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mat,
						true);
			}
		} catch (OutOfMemoryError e) {
			// On any failure, the shared error bitmap is returned and cached; the recycle helpers
			// skip it.
			bitmap = errorBitmap;
			e.printStackTrace();
		} catch (Exception e) {
			bitmap = errorBitmap;
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * location is the preview URL from getPathAt. A drawable returned at once is cached here and
	 * its in-flight mark cleared. Otherwise ImageLoadCallback receives the location and position
	 * for the later result.
	 */
	void loadImage(String location, int loadPosition) {
		if (loadingPaths.contains(location)) {
			return;
		}
		loadingPaths.add(location);
		// The spinner appears only for the image being viewed, not for neighbour preloads.
		if (loadPosition == position) {
			setProgressVisible(View.VISIBLE);
		}
		Drawable imageDrawable = imageLoader.loadImagePositioned(loadPosition,
				location, new ImageLoadCallback(this, location, loadPosition));
		if (imageDrawable != null) {
			loadingPaths.remove(location);
			cacheBitmap(imageDrawable, loadPosition);
		}
	}

	/**
	 * Removing the ticker before reposting keeps at most one copy queued. Passing any value other
	 * than VISIBLE just stops it.
	 */
	void setProgressVisible(int visibility) {
		progressBar.setVisibility(visibility);
		handler.removeCallbacks(progressUpdater);
		if (visibility == View.VISIBLE) {
			progressBar.setProgress(progress);
			handler.post(progressUpdater);
		}
	}

	/**
	 * Fetches 640x960 preview URLs for all given remote paths in one request. A nonzero result
	 * code from CloudApi leaves result null, and nothing changes.
	 */
	void loadPreviewUrls(ArrayList<String> remotePaths) {
		if (remotePaths == null || remotePaths.isEmpty()) {
			return;
		}
		HashMap<String, String> result = null;
		if (remotePaths != null && !remotePaths.isEmpty()) {
			PreviewUrlInfo previewUrlLists = new PreviewUrlFetcher()
					.getPreviewUrls(remotePaths, ThumbnailSize.X640_960);
			if (CloudApi.toResultCode(previewUrlLists) == 0) {
				result = previewUrlLists.urls;
			}
		}
		if (null != result && !exiting) {
			// Only keys already in previewUrls are updated; unknown keys in the result are
			// ignored. The full result still goes to CacheSaveTask on its own thread.
			for (Map.Entry<String, String> entry : result.entrySet()) {
				String urlKey = entry.getKey();
				if (previewUrls.containsKey(urlKey)) {
					previewUrls.put(urlKey, entry.getValue());
				}
			}
			if (!exiting) {
				new Thread(new CacheSaveTask(this, result)).start();
			}
		}
	}

	/**
	 * Keeps only the current, previous and next images in bitmapCache. Every other entry for this
	 * gallery is removed, and recycled unless it is the shared errorBitmap.
	 */
	final void recycleDistantBitmaps() {
		if (bitmapCache == null || bitmapCache.size() == 0
				|| position >= previewUrls.size()) {
			return;
		}
		int prev = gallery.getPreviousPosition(position);
		int next = gallery.getNextPosition(position);
		String netUrl = getPathAt(position);
		String netPrevUrl = prev >= 0 ? getPathAt(prev) : "";
		String netNextUrl = next < previewUrls.size() ? getPathAt(next) : "";
		for (int i = 0; i < imagePaths.size(); i++) {
			String key = imagePaths.get(i);
			String url = getUrlForPath(key);
			Bitmap bitmap;
			if (bitmapCache.containsKey(url) && !url.equals(netUrl)
					&& !url.equals(netPrevUrl) && !url.equals(netNextUrl)) {
				bitmap = bitmapCache.get(url);
				bitmapCache.remove(url);
				if (null != bitmap && bitmap != errorBitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				// 重置以后不需要加入循环,减少判断
				if (bitmapCache.size() == 0) {
					break;
				}
			}
		}

	}

	/**
	 * The opposite selection from recycleDistantBitmaps: only the previous and next images are
	 * freed, and the current one is kept. It runs from onConfigurationChanged, where the screen
	 * size changes.
	 */
	private void recycleOffscreenBitmaps() {
		if (bitmapCache == null || bitmapCache.size() == 0
				|| position >= imagePaths.size()) {
			return;
		}
		int prev = gallery.getPreviousPosition(position);
		int next = gallery.getNextPosition(position);
		String netUrl = getPathAt(position);
		String netPrevUrl = prev >= 0 ? getPathAt(prev) : "";
		String netNextUrl = next < imagePaths.size() ? getPathAt(next) : "";
		int count = imagePaths.size();
		for (int i = 0; i < count; i++) {
			String key = imagePaths.get(i);
			String url = getUrlForPath(key);
			Bitmap bitmap;
			if (bitmapCache.containsKey(url) && !url.equals(netUrl)
					&& (url.equals(netPrevUrl) || url.equals(netNextUrl))) {
				bitmap = bitmapCache.get(url);
				bitmapCache.remove(url);
				if (null != bitmap && bitmap != errorBitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Each bar toggles on its own state. GONE from handleFirstShow counts as hidden, so the next
	 * toggle shows the bar, while hiding here uses INVISIBLE.
	 */
	void toggleBars() {
		if (bottomBar.getVisibility() != View.VISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.INVISIBLE);
		}
		if (topBar.getVisibility() != View.VISIBLE) {
			topBar.setVisibility(View.VISIBLE);
		} else {
			topBar.setVisibility(View.INVISIBLE);
		}
	}

	/** The first selection hides both bars; a tap on the image brings them back. */
	void handleFirstShow() {
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		firstShow = false;
	}

	/**
	 * A null file shows a not-found toast only. Otherwise the bundle carries size, names, hash and
	 * modify_time multiplied by 1000 to DownloadFileActivity.
	 */
	void downloadFile(YunFile yunFile) {
		if (yunFile == null) {
			AndroidUtils.showToast(R.string.cur_node_not_exist);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("size", yunFile.count_size);
		bundle.putString("name", yunFile.getFname());
		bundle.putString("md5", yunFile.file_hash);
		bundle.putString("remoteFileName", yunFile.name);
		bundle.putLong("lastModifyTime",
				yunFile.modify_time * 1000);
		Intent intent = new Intent(GalleryActivity.this,
				DownloadFileActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The dialog is built once and reused. Each call sets the type that the delete handlers
	 * compare with msg.arg2, and restarts the progress at 1.
	 */
	void showDeleteProgress(int type) {
		if (deleteDialog == null) {
			deleteDialog = new ProgressDialog2(this, (byte) 0);
			deleteDialog.setTitle(getString(R.string.deling));
			deleteDialog.setProgressListener(new DeleteCancelListener(this));
			deleteDialog.hideBackgroundButton();
		}
		deleteDialog.setType(type);
		deleteDialog.resetProgress().show();
		deleteDialog.updateProgress(getString(R.string.ready_to_del_data), 1);
	}

	/**
	 * Deletes the image at the position field. An index outside imagePaths shows an error toast
	 * and closes the activity.
	 */
	private void confirmDelete() {
		if (position < 0 || position >= imagePaths.size()) {
			AndroidUtils.showToast(this,
					R.string.show_no_image_error_msg);
			finish();
			return;
		}
		List<String> files = new ArrayList<String>();
		files.add(imagePaths.get(position));
		new ConfirmDialog(this, new GalleryConfirmCallback(this, files), (byte) 0)
				.setMessage(getString(R.string.is_del_for_cloud))
				.setTitle(getString(R.string.del_file))
				.setOkText(getString(R.string.del))
				.show();
	}
	
	/**
	 * Reads the gallery's selected index, not position; the local named path holds that index. The
	 * single remote path goes to ShareActivity as an ArrayList extra.
	 */
	private void shareCurrent() {
		int path = gallery.getSelectedItemPosition();
		if (path < 0 || path >= imagePaths.size()) {
			AndroidUtils.showToast(this,
					R.string.show_no_image_error_msg);
			finish();
			return;
		}
		List<String> selectPaths = new ArrayList<String>();
		selectPaths.add(imagePaths.get(path));
		Intent intent = new Intent(GalleryActivity.this, ShareActivity.class);
		intent.putExtra("share_file_paths", (ArrayList<String>) selectPaths);
		startActivity(intent);
	}
	
	private void saveCurrent() {
		int path = gallery.getSelectedItemPosition();
		if (path < 0 || path >= imagePaths.size()) {
			AndroidUtils.showToast(this,
					R.string.show_no_image_error_msg);
			finish();
			return;
		}
		
		String filePath = imagePaths.get(path);
		if (filePath != null) {
			if (!SdCardUtils.isMounted()) {
				// An unmounted SD card is reported through msgNoNetwork, which the handler shows as
				// the no-SD-card message.
				handler.sendEmptyMessage(msgNoNetwork);
				return ;
			} else {
				YunFileItem item = CloudListDatabase.getInstance().findByRemoteName(filePath);
				if (item == null) {
					AndroidUtils.showToast(R.string.cur_node_not_exist);
					return;
				}
				YunFile yunFile = item.getYunFile();
				long available = SdCardUtils
						.getAvailableBytes(AppConstants.CACHE_PATH);
				// Requires free space in the cache directory of twice the file size. A
				// 3,000,000-byte image needs 6,000,000 bytes available, or else msgNoSpace is
				// sent.
				long need = yunFile.count_size * 2L;
				if (need > available) {
					handler.obtainMessage(msgNoSpace,
							AppConstants.CACHE_PATH).sendToTarget();
					return;
				}
				// A file with the same name already in the picture folder brings up a confirm
				// dialog instead of starting the download.
				File file = new File(AppConstants.PICTURE_PATH, new File(
						filePath).getName());
				if (!file.exists()) {
					downloadFile(yunFile);
				} else {
					new ConfirmDialog(this, new DeleteFileCallback(this, yunFile))
							.setTitle(getString(R.string.file_save))
							.setMessage(getString(R.string.orignal_image_exist))
							.setOkText(getString(R.string.save)).show();
				}
			}
		}
		saveBtnLayout.setEnabled(true);
}
	
	/**
	 * The delete handlers read the operation type from arg2. They touch the dialog only while it
	 * is showing with that same type, so messages for another operation leave it alone.
	 */
	void dismissDeleteDialog(Message msg) {
		int type = msg.arg2;
		if (null != deleteDialog) {
    		if (deleteDialog.isShowing() && deleteDialog.getType() == type) {
    			deleteDialog.dismiss();
    		}
    	}
	}

	/**
	 * arg1 is the percentage shown in both the progress value and the title.
	 */
	void updateDeleteProgress(Message msg) {
		int type = msg.arg2;
    	if (null != deleteDialog) {
    		if (deleteDialog.isShowing() && deleteDialog.getType() == type) {
    			int progress = msg.arg1;
    			deleteDialog.updateProgress(null, progress);
    			deleteDialog.setTitle(getString(R.string.deling) + "  "
    					+ progress + "%");
    		}
    	}
	}

	/**
	 * String.valueOf turns a null obj into the text "null". The title advances only when progress
	 * exceeds the dialog's current value, while the progress text always updates.
	 */
	void onDeleteProgressMessage(Message msg) {
		int type = msg.arg2;
    	if (null != deleteDialog) {
    		if (deleteDialog.isShowing() && deleteDialog.getType() == type) {
    			int progress = msg.arg1;
    			String obj = String.valueOf(msg.obj);
    			if (progress > deleteDialog.getProgress()) {
    				deleteDialog
    						.setTitle(getString(R.string.deling) + "  "
    								+ progress + "%");
    			}
    			deleteDialog.updateProgress(obj, progress);
    		}
    	}
	}

	/**
	 * arg1 is an error number and obj a failure count. Integer.valueOf throws
	 * NumberFormatException if obj's text is not a decimal integer. After the toast, the current
	 * entry is removed and preloadNeighbors re-clamps position; deleting index 4 of 5 leaves
	 * position at 3.
	 */
	void onDeleteDone(Message msg) {
		int errno = msg.arg1;
		int type = msg.arg2;
		int failed = Integer.valueOf(msg.obj.toString()).intValue();
		if (null != deleteDialog) {
    		if (deleteDialog.isShowing() && deleteDialog.getType() == type) {
    			deleteDialog.dismiss();
    		}
    	}
		if (failed == 0) {
			AndroidUtils.showToast(ErrnoMessages.getErrorMessage(errno));
		} else {
			AndroidUtils.showToast(getString(
					R.string.del_detail,
					failed));
		}
		if (position >= 0 && position < imagePaths.size()) {
			imagePaths.remove(position);
			preloadNeighbors();
		}
	}

	/**
	 * Closes a matching dialog and shows the text for the error number in arg1.
	 */
	void onDeleteError(Message msg) {
		int type = msg.arg2;
    	if (null != deleteDialog) {
    		if (deleteDialog.isShowing() && deleteDialog.getType() == type) {
    			deleteDialog.dismiss();
    		}
    	}
		AndroidUtils.showToast(ErrnoMessages.getErrorMessage(msg.arg1));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Setting exiting before finishing makes loadPreviewUrls drop any results still arriving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exiting = true;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Registered in onResume and removed here, so task messages reach this activity only while
		// it is in the foreground.
		TaskManager.getInstance().unregisterListener(tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		TaskManager.getInstance().registerListener(new GalleryMessageTarget(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browse_back:
			// The on-screen back button also sets exiting, like the back key.
			exiting = true;
			finish();
			break;
		case R.id.del_btn_layout:
			confirmDelete();
			break;
		case R.id.share_btn_layout:
			shareCurrent();
			break;
		case R.id.save_btn_layout:
			saveCurrent();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the top bar's visibility is saved; onRestoreInstanceState applies it to both bars.
		outState.putInt("pos", position);
		if (topBar != null) {
			outState.putInt("appTop", topBar.getVisibility());
		}
		outState.putBoolean("first", firstShow);
		if (progressBar != null) {
			outState.putInt("progress", progressBar.getProgress());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Missing keys fall back to position 0, visible bars, firstShow true and progress 100.
		position = savedInstanceState.getInt("pos", 0);
		if (bottomBar != null) {
			bottomBar.setVisibility(savedInstanceState.getInt("appTop",
					View.VISIBLE));
		}
		if (topBar != null) {
			topBar.setVisibility(savedInstanceState.getInt("appTop",
					View.VISIBLE));
		}
		firstShow = savedInstanceState.getBoolean("first", true);
		progress = savedInstanceState.getInt("progress", 100);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Neighbour bitmaps are freed and the screen size is reread before the selected image is
		// reloaded. If the loader returns the image at once, it is then scaled to the new
		// dimensions.
		recycleOffscreenBitmaps();
		retryView.setVisibility(View.GONE);

		screenInfo = AndroidUtils.getDisplayInfo();
		gallery.setViewSize(screenInfo.position, screenInfo.offset);

		int selectedPostion = gallery.getSelectedItemPosition();
		String localPath = getPathAt(selectedPostion);
		loadImage(localPath, selectedPostion);
		super.onConfigurationChanged(newConfig);
	}
}
