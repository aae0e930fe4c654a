/*
 * Full-screen image viewer that pages through a list of image paths in a YPGallery, shows the file
 * name and a position counter, and offers share, open and delete actions in a bottom bar. onCreate
 * builds the path list from BrowseBaseFragment.selectedImagePaths, or from the single fileName
 * extra, finds the start position, and asks ImageLoader for the current image and its neighbours.
 * Each loaded drawable is scaled to the screen by scaleBitmap, stored in the static bitmapCache
 * keyed by path, and shown after a delay by ImageShowRunnable. Memory is bounded by evicting
 * cached bitmaps outside the current, previous and next paths before each new scale, and by
 * clearing the cache in onDestroy. The helper listeners, handler and runnables are each
 * constructed with this activity.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.image.ImageLoader;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.storage.StorageHelper;
import com.qihoo.explorer.util.BitmapUtil;
import com.qihoo.explorer.util.DisplayUtil;
import com.qihoo.explorer.util.FileNameUtils;
import com.qihoo.explorer.util.ScreenInfo;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.YPGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CopyOfBrowseImageActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Scaled bitmaps keyed by image path. Because the field is static, every instance of this
	 * activity shares it and it outlives any one instance until onDestroy clears it.
	 * getCachedBitmap reads it, cacheAndShowImage writes it, and recycleBitmap and
	 * recycleDistantBitmaps evict from it.
	 */
	static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	public static final String EXTRA_KEY = "H";
	/**
	 * onCreate reads the extra under this same key as a literal.
	 */
	public static final String EXTRA_FILE_NAME = "fileName";
	public static final String TAG = CopyOfBrowseImageActivity.class.getSimpleName();
	/**
	 * Paths in display order. GalleryAdapter holds this same list object, so additions here reach
	 * the gallery once notifyDataSetChanged is called.
	 */
	public List<String> imagePaths = new ArrayList<String>();
	String fileName;
	/**
	 * Optional list from the "OriginalImageList" extra. When it is non-empty, its entry at
	 * currentPosition supplies the shown file name, so it has to line up index for index with
	 * imagePaths.
	 */
	ArrayList<String> originalImagePaths;
	ScreenInfo screenSize;
	Bitmap loadingBitmap,errorBitmap;
	ProgressBar progressBar;
	ImageView shareImage,openImage,deleteImage;
	TextView shareText, openText, deleteText;
	/**
	 * currentPosition indexes imagePaths and stays -1 until onCreate finds fileName. progressValue
	 * seeds the progress bar each time it is shown and is restored from saved state with a default
	 * of 100.
	 */
	int currentPosition = -1,progressValue;
	/**
	 * enableButtons enables share and open only while optionsEnabled is true; delete is enabled
	 * either way.
	 */
	boolean firstLoad = true, optionsEnabled = false;
	YPGallery gallery;
	StorageHelper gh;
	ImageLoader imageLoader;
	LinearLayout topBar,bottomBar, deleteButtonLayout;
	private LinearLayout shareButtonLayout, openButtonLayout;
	private final int OPTION_SHARE = 1001, OPTION_OPEN = 1002, OPTION_DELETE = 1003;
	TextView folderInfoText, fileNameText;
	GalleryAdapter galleryAdapter;
	/**
	 * Carries the delayed image display posted by cacheAndShowImage and the progressUpdater posts
	 * from setProgressVisibility.
	 */
	Handler handler = new ActivityInitHandler(this);
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(1024, 1024);
		setContentView(R.layout.browse_image);
		// The intent may carry no list, so an empty one is substituted to keep the isEmpty checks
		// below from failing on null.
		originalImagePaths = getIntent().getStringArrayListExtra("OriginalImageList");
		if(originalImagePaths == null){
			originalImagePaths = new ArrayList<String>();
		}
		fileName = getIntent().getStringExtra("fileName");
		// Placeholder bitmaps are decoded once. errorBitmap is also what scaleBitmap returns on
		// failure, and the recycle paths skip it so the shared placeholder stays usable.
		loadingBitmap = BitmapUtil.resize(
				BitmapFactory.decodeResource(getResources(), R.drawable.gallery_load), 84, 84, 84);
		
		errorBitmap = BitmapUtil.resize(
				BitmapFactory.decodeResource(getResources(), R.drawable.gallery_load_error), 84, 84, 84);
		screenSize = DisplayUtil.getScreenSize();
		// Built before the views so that gallery.setAdapter below can bind it. The list it holds
		// is still empty here and is filled further down.
		galleryAdapter = new GalleryAdapter(this, this, this.imagePaths);
		imageLoader = new ImageLoader();
		
		folderInfoText = (TextView) findViewById(R.id.floder_info);
		fileNameText = (TextView) findViewById(R.id.file_name);
		
		ImageButton back = (ImageButton) findViewById(R.id.browse_back);
		back.setOnClickListener(this);
		topBar = (LinearLayout) findViewById(R.id.app_top);
		topBar.setOnTouchListener(new TopBarTouchListener(this));
		bottomBar = (LinearLayout) findViewById(R.id.app_bottom);
		
		deleteImage = (ImageView) findViewById(R.id.del_image);
		deleteButtonLayout = (LinearLayout) findViewById(R.id.del_btn_layout);
		deleteButtonLayout.setOnTouchListener(new ButtonTouchListener(this));
		deleteButtonLayout.setOnClickListener(this);
		deleteButtonLayout.setVisibility(0);
		shareImage = (ImageView) findViewById(R.id.share_image);
		shareButtonLayout = (LinearLayout) findViewById(R.id.share_btn_layout);
		shareButtonLayout.setOnClickListener(this);
		shareButtonLayout.setOnTouchListener(new ButtonTouchListener(this));
		openImage = (ImageView) findViewById(R.id.open_image);
		openButtonLayout = (LinearLayout) findViewById(R.id.open_type_layout);
		openButtonLayout.setVisibility(0);
		openButtonLayout.setOnClickListener(this);
		openButtonLayout.setOnTouchListener(new ButtonTouchListener(this));
		
		shareText = (TextView) findViewById(R.id.share_text);
		openText = (TextView) findViewById(R.id.open_text);
		deleteText = (TextView) findViewById(R.id.del_text);
		
		progressBar = (ProgressBar) findViewById(R.id.show_image_progress);
		gallery = (YPGallery) findViewById(R.id.gallery_browse_image);
		gallery.setSpacing(50);
		gallery.setFadingEdgeLength(0);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(itemSelectedListener);
		gallery.setScreenSize(screenSize.width, screenSize.height);
		gallery.setOnItemClickListener(new GalleryItemClickListener(this));
		// Paths chosen in the browsing fragment are copied in. If there are none, the single
		// fileName is used, which gives a one-image gallery.
		if(BrowseBaseFragment.selectedImagePaths != null && !BrowseBaseFragment.selectedImagePaths.isEmpty()){
			imagePaths.addAll(BrowseBaseFragment.selectedImagePaths);
		}
		
		if (imagePaths != null && imagePaths.isEmpty()) {
			imagePaths.add(fileName);
		}
		if (imagePaths == null || imagePaths.isEmpty()) {
			DisplayUtil.showToast(R.string.open_image_fl_error_msg);
			finish();
		} else {
			// Clearing the fragment's static selection after copying it means a later launch
			// starts from its own selection.
			BrowseBaseFragment.selectedImagePaths.clear();
			// indexOf takes the first equal path. For example, a selection of [a, b, c] with
			// fileName b gives position 1; a fileName absent from the list gives -1, which shows a
			// toast and finishes.
			currentPosition = imagePaths.indexOf(fileName);
			if (currentPosition == -1) {
				DisplayUtil.showToast(R.string.show_no_image_error_msg);
				finish();
			} else {
				// Neighbours are preloaded only when they fall inside the gallery's first and last
				// positions and are not already cached, so a swipe finds them ready. Loading the
				// current position also shows the progress bar, because loadImage checks position
				// == currentPosition.
				int prevPosition = gallery.getPreviousPosition(currentPosition);
				int nextPosition = gallery.getNextPosition(currentPosition);
				
				if (getCachedBitmap(imagePaths.get(currentPosition)) == null) {
					loadImage(imagePaths.get(currentPosition), currentPosition);
				}
				
				if (prevPosition >= YPGallery.getFirstPosition()
						&& getCachedBitmap(imagePaths.get(prevPosition)) == null) {
					loadImage(imagePaths.get(prevPosition), prevPosition);
				}
				
				if (nextPosition <= gallery.getLastPosition()
						&& getCachedBitmap(imagePaths.get(nextPosition)) == null) {
					loadImage(imagePaths.get(nextPosition), nextPosition);
				}
				
				
				if(!originalImagePaths.isEmpty()){
					fileNameText.setText(new File(originalImagePaths.get(currentPosition)).getName());
				}else{
					fileNameText.setText(FileNameUtils.getFileName(imagePaths.get(currentPosition)));
				}
				// The counter is 1-based: position 0 of 5 paths passes 1 and 5 to the format
				// string.
				folderInfoText.setText(getString(R.string.show_item_title, (currentPosition + 1), imagePaths.size()));
				// Selecting first and then notifying makes the gallery rebind its views with the
				// start image selected.
				gallery.setSelection(currentPosition);
				galleryAdapter.notifyDataSetChanged();
			}
		}
		
		enableButtons();
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the keys that onSaveInstanceState writes. Both bars take the saved top-bar
		// visibility because only that one is stored, and toggleBars flips them together.
		currentPosition = savedInstanceState.getInt("pos", 0);
		if(bottomBar != null){
			bottomBar.setVisibility(savedInstanceState.getInt("appTop", 0));
		}
		if(topBar != null){
			topBar.setVisibility(savedInstanceState.getInt("appTop", 0));
		}
		firstLoad = savedInstanceState.getBoolean("first", true);
		progressValue = savedInstanceState.getInt("progress", 100);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Repeats the view lookup and listener wiring from onCreate. galleryAdapter and screenSize
	 * must be set before this runs, because it binds the adapter and passes the screen size to the
	 * gallery.
	 */
	private void initViews() {
		folderInfoText = (TextView) findViewById(R.id.floder_info);
		fileNameText = (TextView) findViewById(R.id.file_name);
		
		ImageButton back = (ImageButton) findViewById(R.id.browse_back);
		back.setOnClickListener(this);
		topBar = (LinearLayout) findViewById(R.id.app_top);
		topBar.setOnTouchListener(new TopBarTouchListener(this));
		bottomBar = (LinearLayout) findViewById(R.id.app_bottom);
		
		deleteImage = (ImageView) findViewById(R.id.del_image);
		deleteButtonLayout = (LinearLayout) findViewById(R.id.del_btn_layout);
		deleteButtonLayout.setOnTouchListener(new ButtonTouchListener(this));
		deleteButtonLayout.setOnClickListener(this);
		deleteButtonLayout.setVisibility(0);
		shareImage = (ImageView) findViewById(R.id.share_image);
		shareButtonLayout = (LinearLayout) findViewById(R.id.share_btn_layout);
		shareButtonLayout.setOnClickListener(this);
		shareButtonLayout.setOnTouchListener(new ButtonTouchListener(this));
		openImage = (ImageView) findViewById(R.id.open_image);
		openButtonLayout = (LinearLayout) findViewById(R.id.open_type_layout);
		openButtonLayout.setVisibility(0);
		openButtonLayout.setOnClickListener(this);
		openButtonLayout.setOnTouchListener(new ButtonTouchListener(this));
		
		shareText = (TextView) findViewById(R.id.share_text);
		openText = (TextView) findViewById(R.id.open_text);
		deleteText = (TextView) findViewById(R.id.del_text);
		
		progressBar = (ProgressBar) findViewById(R.id.show_image_progress);
		gallery = (YPGallery) findViewById(R.id.gallery_browse_image);
		gallery.setSpacing(50);
		gallery.setFadingEdgeLength(0);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(itemSelectedListener);
		gallery.setScreenSize(screenSize.width, screenSize.height);
		gallery.setOnItemClickListener(new GalleryItemClickListener(this));
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each key here is read back in onRestoreInstanceState. The progress value comes from the
		// bar itself, not from progressValue.
		outState.putInt("pos", currentPosition);
		outState.putInt("appTop", topBar.getVisibility());
		outState.putBoolean("first", firstLoad);
		outState.putInt("progress", progressBar.getProgress());
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		
		// After a configuration change the cached neighbours (not the current image) were scaled
		// for the old screen, so they are dropped. The screen size is then read again and the
		// selected image reloaded, so scaleBitmap fits it to the new dimensions, for example
		// 1280x720 after turning from 720x1280.
		if (bitmapCache != null && bitmapCache.size() != 0 && currentPosition < imagePaths.size()) {
			int prevPosition = gallery.getPreviousPosition(currentPosition);
			int nextPosition = gallery.getNextPosition(currentPosition);
			String currentImagePath = imagePaths.get(currentPosition);
			
			String prevImagePath = "";
			if(prevPosition >= 0){
				prevImagePath = imagePaths.get(prevPosition) ;
			}
			String nextImagePath = "";
			if(nextPosition < imagePaths.size()){
				nextImagePath = imagePaths.get(nextPosition);
			}
			
			int count = imagePaths.size();
			for (int i = 0; i < count; i++) {
				String imagePath = imagePaths.get(i);
				if (bitmapCache.containsKey(imagePath) && !imagePath.equals(currentImagePath)) {
					if (imagePath.equals(prevImagePath) || imagePath.equals(nextImagePath)) {
						recycleBitmap(imagePath);
					}
				}
			}
		}
		screenSize = DisplayUtil.getScreenSize();
		gallery.setScreenSize(screenSize.width, screenSize.height);
		int selectedItem = gallery.getSelectedItemPosition();
		loadImage(imagePaths.get(selectedItem), selectedItem);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the original list and the static cache when the activity ends, so the bitmaps do
		// not outlive it; System.gc then asks for a collection.
		originalImagePaths.clear();
		for (int i = 0; i < imagePaths.size(); i++) {
			String imagePath = imagePaths.get(i);
			recycleCurrentBitmap();
		}
		bitmapCache.clear();
		gallery.clearDisappearingChildren();
		System.gc();
	}
	
	/**
	 * The entry is removed before its bitmap is recycled, so the cache never hands out a recycled
	 * bitmap. The shared errorBitmap and already recycled bitmaps are left alone.
	 */
	private void recycleBitmap(final String imagePath) {
		Bitmap bitmap = bitmapCache.remove(imagePath);
		if (bitmap != null && bitmap != errorBitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	/**
	 * Removes and recycles the cache entry for fileName, the path the activity was opened with.
	 */
	private void recycleCurrentBitmap() {
		Bitmap bitmap = bitmapCache.get(fileName);
		bitmapCache.remove(fileName);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	public final void enableButtons() {
		
		deleteButtonLayout.setEnabled(true);
		deleteButtonLayout.setClickable(true);
		if (optionsEnabled) {
			shareButtonLayout.setEnabled(true);
			shareButtonLayout.setClickable(true);
			openButtonLayout.setEnabled(true);
			openButtonLayout.setClickable(true);
		}
	}
	
	/**
	 * Runs the same start-up sequence as onCreate, but returns early when fileName is not in the
	 * list. The gallery, adapter and title views must already exist, because it queries gallery
	 * positions and writes the texts.
	 */
	private void initImageList() {
		if (BrowseBaseFragment.selectedImagePaths!= null && !BrowseBaseFragment.selectedImagePaths.isEmpty()) {
			imagePaths.addAll(BrowseBaseFragment.selectedImagePaths);
		}
		
		if (imagePaths != null && imagePaths.isEmpty()) {
			imagePaths.add(fileName);
		}
		if (imagePaths == null || imagePaths.isEmpty()) {
			DisplayUtil.showToast(R.string.open_image_fl_error_msg);
			finish();
		} else {
			BrowseBaseFragment.selectedImagePaths.clear();
			currentPosition = imagePaths.indexOf(fileName);
			if (currentPosition == -1) {
				DisplayUtil.showToast(R.string.show_no_image_error_msg);
				finish();
				return;
			}
			int prevPosition = gallery.getPreviousPosition(currentPosition);
			int nextPosition = gallery.getNextPosition(currentPosition);
			
			if (getCachedBitmap(imagePaths.get(currentPosition)) == null) {
				loadImage(imagePaths.get(currentPosition), currentPosition);
			}
			
			if (prevPosition >= YPGallery.getFirstPosition()
					&& getCachedBitmap(imagePaths.get(prevPosition)) == null) {
				loadImage(imagePaths.get(prevPosition), prevPosition);
			}
			
			if (nextPosition <= gallery.getLastPosition()
					&& getCachedBitmap(imagePaths.get(nextPosition)) == null) {
				loadImage(imagePaths.get(nextPosition), nextPosition);
			}
			
			
			if(!originalImagePaths.isEmpty()){
				fileNameText.setText(new File(originalImagePaths.get(currentPosition)).getName());
			}else{
				fileNameText.setText(FileNameUtils.getFileName(imagePaths.get(currentPosition)));
			}
			folderInfoText.setText(getString(R.string.show_item_title, (currentPosition + 1), imagePaths.size()));
			gallery.setSelection(currentPosition);
			galleryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps only the current, previous and next paths of imagePaths cached and removes and
	 * recycles every other cached path in the list, except errorBitmap. For example, with 10
	 * images and currentPosition 4, paths 3, 4 and 5 stay. scaleBitmap calls this before each
	 * allocation.
	 */
	final void recycleDistantBitmaps() {
		if (bitmapCache != null && bitmapCache.size() != 0 && currentPosition < imagePaths.size()) {
			int prevPosition = gallery.getPreviousPosition(currentPosition);
			int nextPosition = gallery.getNextPosition(currentPosition);
			String currentImagePath = imagePaths.get(currentPosition);
			
			String prevImagePath = "";
			if(prevPosition >= 0){
				prevImagePath = imagePaths.get(prevPosition) ;
			}
			String nextImagePath = "";
			if(nextPosition < imagePaths.size()){
				nextImagePath = imagePaths.get(nextPosition);
			}
			int count = imagePaths.size();
			for (int i = 0; i < count; i++) {
				String imagePath = imagePaths.get(i);
				
				if (bitmapCache.containsKey(imagePath) && !imagePath.equals(currentImagePath)
						&& !imagePath.equals(prevImagePath) && !imagePath.equals(nextImagePath)) {
					Bitmap bitmap = bitmapCache.get(imagePath);
					bitmapCache.remove(imagePath);
					if (bitmap != null && bitmap != errorBitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// Stops early once nothing is left to evict.
					if (bitmapCache.size() == 0){ 
						return;
					}
				}
			}
		}
	}
	private void recycleAdjacentBitmaps() {
		if (bitmapCache != null && bitmapCache.size() != 0 && currentPosition < imagePaths.size()) {
			int prevPosition = gallery.getPreviousPosition(currentPosition);
			int nextPosition = gallery.getNextPosition(currentPosition);
			String currentImagePath = imagePaths.get(currentPosition);
			
			String prevImagePath = "";
			if(prevPosition >= 0){
				prevImagePath = imagePaths.get(prevPosition) ;
			}
			String nextImagePath = "";
			if(nextPosition < imagePaths.size()){
				nextImagePath = imagePaths.get(nextPosition);
			}
			
			int count = imagePaths.size();
			for (int i = 0; i < count; i++) {
				String imagePath = imagePaths.get(i);
				if (bitmapCache.containsKey(imagePath) && !imagePath.equals(currentImagePath)) {
					if (imagePath.equals(prevImagePath) || imagePath.equals(nextImagePath)) {
						recycleCurrentBitmap();
					}
				}
			}
		}
	}

	
	/**
	 * Each bar is flipped on its own between VISIBLE and INVISIBLE. INVISIBLE keeps the bar's
	 * layout space, so the gallery is not laid out again.
	 */
	private void toggleBars() {
		if(this.bottomBar.getVisibility() != View.VISIBLE){
			this.bottomBar.setVisibility(View.VISIBLE);
		}else{
			this.bottomBar.setVisibility(View.INVISIBLE);
		}
		if(this.topBar.getVisibility() != View.VISIBLE){
			this.topBar.setVisibility(View.VISIBLE);
		}else{
			this.topBar.setVisibility(View.INVISIBLE);
		}
		
	}

	
	/**
	 * The progress bar appears only for the image in view. A drawable returned at once is cached
	 * and shown here; the ImageLoadCallback, built with the same position, is handed to the loader
	 * for results it delivers through that callback.
	 */
	private void loadImage(final String uri, final int position) {
		
		if (position == currentPosition) {
			setProgressVisibility(View.VISIBLE);
		}
		Drawable drawable = imageLoader.loadDrawable(position, uri, new ImageLoadCallback(this, position));
		if (drawable != null) {
			cacheAndShowImage(drawable, position);
		}
	}
	
	private void cacheAndShowImage(final Drawable bitmapDrawable, final int position) {
		// The bounds check drops results whose position no longer exists in the list. The scaled
		// bitmap is stored under its path, and ImageShowRunnable for that position is posted with
		// a 300 ms delay.
		if (position < imagePaths.size() && position >= 0) {
			bitmapCache.put(imagePaths.get(position), scaleBitmap(bitmapDrawable));
			handler.postDelayed(new ImageShowRunnable(this, position), 300L);

		}
	}
	
	@Override
	public void onClick(final View v) {
		// Dispatches on the view id. Share uses the gallery's selected position, while open and
		// delete use currentPosition. An out-of-range index shows a toast and finishes. Delete
		// first checks that the file exists and is writable, then only shows a ConfirmDialog whose
		// DeleteConfirmListener receives the user's choice; no file is touched here.
		switch (v.getId()) {
		case R.id.share_btn_layout:
			int selectedItem = gallery.getSelectedItemPosition();
			if (selectedItem >= 0 && selectedItem < imagePaths.size()) {
				FileNameUtils.shareFile(this, new File(imagePaths.get(selectedItem)));
				shareButtonLayout.setEnabled(true);
			} else {
				DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
				finish();
			}
			
			break;
		case R.id.open_type_layout:
			if (currentPosition >= 0 && currentPosition < imagePaths.size()) {
				BrowseBaseFragment.openFile(this, new File(imagePaths.get(currentPosition)));
				openButtonLayout.setEnabled(true);
			} else {
				DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
				finish();
			}
			
			break;
		case R.id.del_btn_layout:
			if (currentPosition >= 0 && currentPosition < imagePaths.size()) {
				File file = new File(imagePaths.get(currentPosition));
				if(!file.exists()){
					DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
				}else if(!file.canWrite()){
					DisplayUtil.showToast(this, R.string.target_file_cant_delete);
				} else {
					deleteButtonLayout.setEnabled(false);
					ConfirmDialog dialog = new ConfirmDialog(this,
							new DeleteConfirmListener(this), (byte) 0).setTitle(
							getString(R.string.delete_image)).setMessage(
							getString(R.string.delete_image_confirm));
					dialog.show();
					deleteButtonLayout.setEnabled(true);
				}
			}else{
				DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
				finish();
			}
			break;
		case R.id.browse_back:
			
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Makes the same checks as the delete case in onClick, then asks for confirmation.
	 */
	private void deleteCurrentImage() {
		
		if (currentPosition >= 0 && currentPosition < imagePaths.size()) {
			File file = new File(imagePaths.get(currentPosition));
			if(!file.exists()){
				DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
				
			}else if(!file.canWrite()){
				
				DisplayUtil.showToast(this, R.string.target_file_cant_delete);
				
			} else {
				deleteButtonLayout.setEnabled(false);
				ConfirmDialog dialog = new ConfirmDialog(this,
						new DeleteConfirmListener(this), (byte) 0).setTitle(
						getString(R.string.delete_image)).setMessage(
						getString(R.string.delete_image_confirm));
				dialog.show();
				deleteButtonLayout.setEnabled(true);
			}
		}else{
			DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
			finish();
		}
	}
	
	private void shareCurrentImage() {
		
		// Uses the gallery's selection rather than currentPosition, the same as the share case in
		// onClick.
		int selectedItem = gallery.getSelectedItemPosition();
		if (selectedItem >= 0 && selectedItem < imagePaths.size()) {
			FileNameUtils.shareFile(this, new File(imagePaths.get(selectedItem)));
			shareButtonLayout.setEnabled(true);
		} else {
			DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
			finish();
		}
	}
	
	private void openCurrentImage() {
		
		if (currentPosition >= 0 && currentPosition < imagePaths.size()) {
			BrowseBaseFragment.openFile(this, new File(imagePaths.get(currentPosition)));
			openButtonLayout.setEnabled(true);
		} else {
			DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
			finish();
		}
	}
	
	/**
	 * Shows the dialog without the existence and write checks, so callers must make them first.
	 */
	private void confirmDelete() {
		deleteButtonLayout.setEnabled(false);
		ConfirmDialog dialog = new ConfirmDialog(this, new DeleteConfirmListener(this), (byte) 0).setTitle(
				getString(R.string.delete_image)).setMessage(getString(R.string.delete_image_confirm));
		dialog.show();
		deleteButtonLayout.setEnabled(true);
	}
	
	public final void startImageSaveTask() {
		// currentPosition must be a valid index here, or get throws IndexOutOfBoundsException
		// before the thread starts.
		String path = imagePaths.get(currentPosition);
		new ImageSaveThread(this, path).start();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	static Bitmap getCachedBitmap(final String fileName) {
		// Returns null for a path that is not cached.
		return bitmapCache == null ? null : bitmapCache.get(fileName);
	}

	// Scales the drawable's bitmap to fit the screen while keeping its aspect ratio.
	private Bitmap scaleBitmap(Drawable drawable) {
		Bitmap newBitmap = null;
		if (drawable != null) {
			try {
				// Evicts far bitmaps and requests a collection before allocating the scaled copy,
				// which lowers the chance of OutOfMemoryError.
				recycleDistantBitmaps();
				System.gc();
				// The cast assumes a BitmapDrawable. Any other drawable throws ClassCastException,
				// which is caught below and turned into errorBitmap.
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					int bitmapHeight = bitmap.getHeight();
					int bitmapWidth = bitmap.getWidth();
					float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
					float screenRatio = (float) screenSize.width / (float) screenSize.height;
					int bitmapScaledWidth = 1;
					int bitmapScaledHeight = 1;
					// The image is fitted inside the screen. If it is relatively wider than the
					// screen, width is matched; otherwise height is. With a 720x1280 screen (ratio
					// 0.5625), a 2000x1000 image (ratio 2.0) becomes 720x360, and a 1000x3000
					// image (ratio 0.333) becomes 426x1280.
					if (bitmapRatio >= screenRatio) {
						bitmapScaledWidth = bitmapScaledWidth * screenSize.width;
						bitmapScaledHeight = (int) ((float) bitmapScaledWidth / bitmapRatio);
					} else {
						bitmapScaledHeight = bitmapScaledHeight * screenSize.height;
						bitmapScaledWidth = (int) ((float) bitmapScaledHeight * bitmapRatio);
					}
					// Both factors come out almost equal, for example 720/2000 = 0.36 twice, so
					// the aspect ratio is kept. createBitmap is called with filtering on.
					float scaleWidth = ((float) bitmapScaledWidth) / bitmapWidth;
					float scaleHeight = ((float) bitmapScaledHeight) / bitmapHeight;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					newBitmap = Bitmap.createBitmap( bitmap, 0, 0,
							bitmapWidth, bitmapHeight, matrix, true);
				}
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError or any other exception the placeholder is returned, and
				// cacheAndShowImage stores it in place of the image.
				e.printStackTrace();
				return errorBitmap;
			} catch (Exception ex) {
				ex.printStackTrace();
				return errorBitmap;
			}
		}
		// A null drawable or a null bitmap gives null, which is then cached as null.
		return newBitmap;
	}
	
	private void setProgressVisibility(final int visibility) {
		// Pending progressUpdater posts are removed before any new post, so only one chain runs at
		// a time. When the bar is shown it restarts from progressValue.
		progressBar.setVisibility(visibility);
		handler.removeCallbacks(progressUpdater);
		if (visibility == View.VISIBLE) {
			progressBar.setProgress(progressValue);
			handler.post(progressUpdater);
		}
	}
	
	/**
	 * Field initializers run before onCreate, so this listener is ready when onCreate registers it
	 * on the gallery.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new GalleryItemSelectedListener(this);
	Runnable progressUpdater = new ProgressRunnable(this);
}
