/*
 * Shows a list of image paths in a full-screen swipeable gallery. A top bar shows the file name
 * and position, and a bottom bar can open, share or delete the current image. onCreate takes the
 * starting file name from the intent, and loadImages takes the paths from
 * BrowseBaseFragment.copiedPaths, then loads the current image and its two neighbours through
 * AsyncImageLoader. Each loaded drawable is scaled to fit the screen by scaleDrawable and stored
 * in the static bitmapCache keyed by path, which the adapter reads through getCachedBitmap. Before
 * each scale, recycleDistantBitmaps frees the cached bitmaps away from the current position, so
 * memory stays bounded.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.operation.FileDeleteHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.model.FileItem;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.BitmapUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.ScrollPosition;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.YPGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowseImageActivity extends Activity implements
        View.OnClickListener {
    private final int requestCodeOne = 1001, requestCodeTwo = 1002, requestCodeThree = 1003;
    /**
     * FILE_NAME_KEY names the intent extra holding the path to show first; it must equal one of
     * the copied paths exactly, or loadImages closes the activity.
     */
    public static final String ACTION_KEY_VALUE = "H", FILE_NAME_KEY = "fileName";
    public static final String TAG = BrowseImageActivity.class.getSimpleName();

    YPGallery gallery = null;
    public List<String> imagePaths = new ArrayList<String>();
    ArrayList<String> originalImageList;
    Bitmap errorBitmap;
    Bitmap loadingBitmap;
    /**
     * currentPosition stays -1 until loadImages finds the initial file; loadProgress holds the
     * last percentage reported for the current image only, and progressRunnable reads it.
     */
    int currentPosition = -1, loadProgress;
    AsyncImageLoader thumbnailLoader;
    /**
     * firstLoad is cleared by handleFirstSelection; share and open are re-enabled in enableButtons
     * only while buttonsLocked is true.
     */
    boolean firstLoad = true, buttonsLocked = false;
    /**
     * Its position and offset fields act as the available width and height, both in scaleDrawable
     * and in gallery.setViewSize.
     */
    ScrollPosition screenInfo;
    Handler handler = new BrowseImageHandler(this);
    /**
     * Static, so it outlives a single activity instance until onDestroy empties it; values may be
     * null or the shared errorBitmap, and lookups are by exact path string.
     */
    static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    TextView folderInfoView, fileNameView, shareText, openText, deleteText;
    ProgressBar progressBar;
    String initialFileName;
    BrowseImagePagerAdapter galleryAdapter;
    FileDeleteHelper fileOperator;

    ImageView shareImage, openImage, deleteImage;
    private LinearLayout shareButtonLayout, openTypeLayout;
    LinearLayout bottomBar, topBar, deleteButtonLayout;

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new BrowseGallerySelectListener(this);

    Runnable progressRunnable = new BrowseProgressTicker(this);

    /**
     * action is a View visibility constant; removing pending callbacks first keeps at most one
     * progress ticker queued, and the ticker is restarted only when the bar is shown.
     */
    void updateProgress(final int action) {
        progressBar.setVisibility(action);
        handler.removeCallbacks(progressRunnable);
        if (action == View.VISIBLE) {
            progressBar.setProgress(loadProgress);
            handler.post(progressRunnable);
        }
    }

    /**
     * Returns a copy scaled to fit inside screenInfo while keeping the aspect ratio, or
     * errorBitmap when the drawable is not a BitmapDrawable or memory runs out.
     */
    private Bitmap scaleDrawable(Drawable drawable) {
        if (drawable == null)
            return null;
        Bitmap loadedBitmap = null;
        try {
            // Distant bitmaps are freed before the scaled copy is allocated, which lowers the
            // chance of an OutOfMemoryError.
            recycleDistantBitmaps();
            System.gc();
            loadedBitmap = ((BitmapDrawable) drawable).getBitmap();

            if (loadedBitmap != null) {
                int imageHeight = loadedBitmap.getHeight();
                int imageWidth = loadedBitmap.getWidth();
                float actualRatio = imageWidth / (float) imageHeight;
                float expectRatio = screenInfo.position / (float) screenInfo.offset;
                // Example on a 720x1280 screen (ratio 0.5625): a 2000x1000 image (ratio 2.0) is
                // wider, so fitX=720 and fitY=360; a 1000x2000 image (ratio 0.5) is taller, so
                // fitX=640 and fitY=1280.
                int fitX = actualRatio >= expectRatio ? screenInfo.position: (int) (screenInfo.offset * actualRatio);
                int fitY = actualRatio >= expectRatio ? (int) (screenInfo.position / actualRatio): screenInfo.offset;
                float scaleRatioX = (float) fitX / imageWidth;
                float scaleRatioY = (float) fitY / imageHeight;
                Matrix delta = new Matrix();
                delta.postScale(scaleRatioX, scaleRatioY);
                loadedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0,
                        imageWidth, imageHeight, delta, true);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            loadedBitmap = errorBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            loadedBitmap = errorBitmap;
        }
        return loadedBitmap;
    }

    /**
     * Out-of-range indices are ignored; otherwise the scaled bitmap replaces any earlier entry for
     * that path, and a DelayedSelectRunnable for the index is posted 300 ms later on the main
     * handler.
     */
    void cacheBitmap(Drawable downloadedImage, int index) {
        if (index >= imagePaths.size() || index < 0)
            return;
        bitmapCache.put(imagePaths.get(index), scaleDrawable(downloadedImage));
        handler.postDelayed(new DelayedSelectRunnable(this, index), 300);
    }

    /**
     * Bound to one gallery index, so a load that finishes after the user swiped away still caches
     * its bitmap but does not touch the progress bar.
     */
    class ImageLoadCallback implements
            com.qihoo.explorer.imageloader.LoadCallback {

        private int mIndex;

        public ImageLoadCallback(final int index) {
            mIndex = index;
        }

        @Override
        public void onLoaded(final Drawable imageDrawable, final String imageUrl) {
            // The adapter is refreshed before and after caching; the second refresh lets the
            // current item pick up the bitmap just stored by cacheBitmap.
            if (mIndex == currentPosition) {
                galleryAdapter.notifyDataSetChanged();
                updateProgress(View.GONE);
            }
            cacheBitmap(imageDrawable, mIndex);
            if (mIndex == currentPosition) {
                galleryAdapter.notifyDataSetChanged();
            }
        }

        public void onPreImageLoad(final String imageUrl) {
        }

        /**
         * Progress from non-current images is dropped so the bar reflects only the image on
         * screen.
         */
        public void onProgressUpdate(final int progress) {
            if (mIndex == currentPosition) {
                loadProgress = progress;
            }
        }

    }

    /**
     * A non-null return means the loader already had the drawable, and it is cached at once;
     * otherwise ImageLoadCallback caches it when loading ends.
     */
    void loadImage(final String imageUrl, final int index) {
        if (index == currentPosition) {
            updateProgress(View.VISIBLE);
        }
        Drawable cachedImage = thumbnailLoader.loadImagePositioned(index, imageUrl, new ImageLoadCallback(index));
        if (cachedImage != null) {
            cacheBitmap(cachedImage, index);
        }
    }

    /**
     * The gallery's first selection event is for the image loadImages has already loaded together
     * with its neighbours and titled, so it only ends the first-load phase; later selections load
     * and title the newly selected image.
     */
    static void handleFirstSelection(BrowseImageActivity activity) {
        activity.firstLoad = false;
    }

    /**
     * Returns null both for paths never cached and for paths cached with a null bitmap.
     */
    static Bitmap getCachedBitmap(final String path) {
        return (bitmapCache == null) ? null : bitmapCache.get(path);
    }

    /**
     * Order matters: screenInfo and galleryAdapter must exist before initViews uses them, and
     * initViews must run before loadImages touches the gallery and title views.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.browse_image);
        originalImageList = getIntent().getStringArrayListExtra("OriginalImageList");
        // A missing original list becomes empty, so loadImages titles images from imagePaths
        // instead.
        if (originalImageList == null)
            originalImageList = new ArrayList<String>();
        initialFileName = getIntent().getStringExtra(FILE_NAME_KEY);
        loadingBitmap = BitmapUtils.tintBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gallery_load), 84, 84, 84);
        errorBitmap = BitmapUtils.tintBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.gallery_load_error), 84, 84, 84);
        screenInfo = AndroidUtils.getDisplayInfo();
        galleryAdapter = new BrowseImagePagerAdapter(this, this, imagePaths);
        thumbnailLoader = new AsyncImageLoader();
        initViews();
        loadImages();
        enableButtons();
    }

    /**
     * The three bottom buttons share this activity as click listener, and onClick dispatches by
     * view id.
     */
    private void initViews() {
        folderInfoView = (TextView) findViewById(R.id.floder_info);
        fileNameView = (TextView) findViewById(R.id.file_name);
        ((ImageButton) findViewById(R.id.browse_back)).setOnClickListener(this);
        topBar = (LinearLayout) findViewById(R.id.app_top);
        topBar.setOnTouchListener(new BrowseTouchBlocker(this));
        bottomBar = (LinearLayout) findViewById(R.id.app_bottom);
        deleteImage = (ImageView) findViewById(R.id.del_image);
        deleteButtonLayout = (LinearLayout) findViewById(R.id.del_btn_layout);
        deleteButtonLayout.setOnTouchListener(new BrowseMenuTouchListener(this));
        deleteButtonLayout.setOnClickListener(this);
        deleteButtonLayout.setVisibility(View.VISIBLE);
        shareImage = (ImageView) findViewById(R.id.share_image);
        shareButtonLayout = (LinearLayout) findViewById(R.id.share_btn_layout);
        shareButtonLayout.setOnClickListener(this);
        shareButtonLayout.setOnTouchListener(new BrowseMenuTouchListener(this));
        openImage = (ImageView) findViewById(R.id.open_image);
        openTypeLayout = (LinearLayout) findViewById(R.id.open_type_layout);
        openTypeLayout.setVisibility(View.VISIBLE);
        openTypeLayout.setOnClickListener(this);
        openTypeLayout.setOnTouchListener(new BrowseMenuTouchListener(this));
        shareText = (TextView) findViewById(R.id.share_text);
        openText = (TextView) findViewById(R.id.open_text);
        deleteText = (TextView) findViewById(R.id.del_text);
        progressBar = (ProgressBar) findViewById(R.id.show_image_progress);

        gallery = (YPGallery) findViewById(R.id.gallery_browse_image);
        // the distance between the children
        gallery.setSpacing(50);
        gallery.setFadingEdgeLength(0);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(itemSelectedListener);
        // The gallery is sized to the same width and height that scaleDrawable fits images into.
        gallery.setViewSize(screenInfo.position, screenInfo.offset);
        gallery.setOnItemClickListener(new BrowseItemClickListener(this));
    }

    /**
     * Copies the shared path list and clears the source so it is not reused, then locates the
     * initial file; an empty list or an unknown file shows a toast and finishes.
     */
    private void loadImages() {

        if (BrowseBaseFragment.copiedPaths != null
                && !BrowseBaseFragment.copiedPaths.isEmpty()) {
            imagePaths.addAll(BrowseBaseFragment.copiedPaths);
        }

        if (imagePaths != null && !imagePaths.isEmpty()) {

            BrowseBaseFragment.copiedPaths.clear();
            currentPosition = imagePaths.indexOf(initialFileName);

            if (currentPosition == -1) {
                AndroidUtils.showToast(R.string.show_no_image_error_msg);
                finish();
                return;
            }

            int leftIndex = gallery.getPreviousPosition(currentPosition);
            int rightIndex = gallery.getNextPosition(currentPosition);

            // load the current image and its neighbours unless already cached
            if (getCachedBitmap(imagePaths.get(currentPosition)) == null) {
                loadImage(imagePaths.get(currentPosition), currentPosition);

            }

            // Neighbours outside the gallery's first or last position are skipped, so an image at
            // either end loads only one neighbour.
            if (leftIndex >= YPGallery.getInitialPosition()
                    && getCachedBitmap(imagePaths.get(leftIndex)) == null) {
                loadImage(imagePaths.get(leftIndex), leftIndex);

            }

            if (rightIndex <= gallery.getLastPosition()
                    && getCachedBitmap(imagePaths.get(rightIndex)) == null) {
                loadImage(imagePaths.get(rightIndex), rightIndex);

            }

            // When an original list is given, its entry at the same index supplies the title, so
            // both lists must stay in the same order.
            if (!originalImageList.isEmpty()) {
                fileNameView.setText(new File(originalImageList
                        .get(currentPosition)).getName());

            } else {
                fileNameView.setText(FileUtils.getFileName(imagePaths
                        .get(currentPosition)));
            }
            // The position is shown 1-based: index 2 of 5 paths passes 3 and 5 to the format
            // string.
            folderInfoView.setText(getString(R.string.show_item_title,
                    currentPosition + 1, imagePaths.size()));
            gallery.setSelection(currentPosition);

            galleryAdapter.notifyDataSetChanged();

        } else {
            AndroidUtils.showToast(R.string.open_image_fl_error_msg);
            finish();
        }

    }

    /**
     * Walks imagePaths rather than the map, so only cached entries whose path is in the current
     * list are considered; neighbour positions outside the list are not read.
     */
    final void recycleDistantBitmaps() {

        if (bitmapCache == null || bitmapCache.size() == 0)
            return;

        // Keeps the get below from running past the end when currentPosition no longer indexes the
        // list.
        if (currentPosition >= imagePaths.size()) {
            return;
        }

        int leftPosition = gallery.getPreviousPosition(currentPosition);
        int rightPosition = gallery.getNextPosition(currentPosition);

        String currentPath = imagePaths.get(currentPosition);

        String leftPath = leftPosition >= 0 ? imagePaths.get(leftPosition) : "";
        String rightPath = rightPosition < imagePaths.size() ? imagePaths
                .get(rightPosition) : "";

        int size = imagePaths.size();

        // recycle every cached bitmap except the current image and its neighbours
        for (int i = 0; i < size; i++) {
            String cachedPath = imagePaths.get(i);
            if (bitmapCache.containsKey(cachedPath)) {
                if (!cachedPath.equals(currentPath)
                        && !cachedPath.equals(leftPath)
                        && !cachedPath.equals(rightPath)) {
                    Bitmap recycleBmp = bitmapCache.get(cachedPath);
                    bitmapCache.remove(cachedPath);
                    // errorBitmap is shared by every failed image, so it is removed from the map
                    // but never recycled.
                    if (recycleBmp != null && recycleBmp != errorBitmap && !recycleBmp.isRecycled()) {
                        recycleBmp.recycle();
                    }
                    if (bitmapCache.size() == 0)
                        break;

                }

            }

        }

    }

    /**
     * The opposite of recycleDistantBitmaps: it frees only the left and right neighbours and keeps
     * the current image and all others.
     */
    private void recycleNeighborBitmaps() {
        if (bitmapCache == null || bitmapCache.size() == 0)
            return;
        if (currentPosition >= imagePaths.size()) {
            return;
        }

        int leftPosition = gallery.getPreviousPosition(currentPosition);
        int rightPosition = gallery.getNextPosition(currentPosition);

        String currentPath = imagePaths.get(currentPosition);

        String leftPath = leftPosition >= 0 ? imagePaths.get(leftPosition) : "";
        String rightPath = rightPosition < imagePaths.size() ? imagePaths
                .get(rightPosition) : "";

        int size = imagePaths.size();

        // recycle only the neighbours' cached bitmaps, keeping the current one
        for (int i = 0; i < size; i++) {
            String cachedPath = imagePaths.get(i);
            if (bitmapCache.containsKey(cachedPath)) {
                if (!cachedPath.equals(currentPath)
                        && (cachedPath.equals(leftPath) || cachedPath
                                .equals(rightPath))) {
                    Bitmap recycleBmp = bitmapCache.get(cachedPath);
                    bitmapCache.remove(cachedPath);
                    if (recycleBmp != null && recycleBmp != errorBitmap && !recycleBmp.isRecycled()) {
                        recycleBmp.recycle();
                    }
                }
            }

        }
    }

    /**
     * Each bar flips on its own, so they stay in step only while they start with the same
     * visibility; INVISIBLE keeps their layout space.
     */
    void toggleBars() {
        if (bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.INVISIBLE);
        }

        if (topBar.getVisibility() != View.VISIBLE)
            topBar.setVisibility(View.VISIBLE);
        else
            topBar.setVisibility(View.INVISIBLE);
    }

    /**
     * An invalid index closes the activity, while a missing or read-only file only shows a toast;
     * the confirmation dialog appears only after all three checks pass.
     */
    private void confirmDelete() {
        if (!(currentPosition >= 0 && currentPosition < imagePaths.size())) {
            AndroidUtils.showToast(this, R.string.show_no_image_error_msg);
            finish();
            return;
        }

        File file = new File(imagePaths.get(currentPosition));
        if (!file.exists()) {
            AndroidUtils.showToast(this, R.string.show_no_image_error_msg);
            return;
        }
        if (!file.canWrite()) {
            AndroidUtils.showToast(this, R.string.target_file_cant_delete);
            return;
        }

        deleteButtonLayout.setEnabled(false);

        new ConfirmDialog(this, new BrowseBottomListener(this), (byte) 0)
                .setTitle(getString(R.string.delete_image))
                .setMessage(getString(R.string.delete_image_confirm)).show();

        deleteButtonLayout.setEnabled(true);
    }

    /**
     * Uses the gallery's selected position rather than currentPosition, wraps that one file in a
     * FileItem list, and passes it to FileUtils.openFiles.
     */
    private void shareCurrentImage() {

        int position = gallery.getSelectedItemPosition();

        if (position < 0 || position >= imagePaths.size()) {
            AndroidUtils.showToast(this, R.string.show_no_image_error_msg);
            finish();
            return;

        }

        File file = new File(imagePaths.get(position));

        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();

        FileItem fileItem = new FileItem(file);
        fileItems.add(fileItem);

        FileUtils.openFiles(this, fileItems);
        shareButtonLayout.setEnabled(true);

    }

    /**
     * Checks the index before opening, and closes the activity if currentPosition does not name an
     * image.
     */
    private void openCurrentImage() {
        if (!(currentPosition >= 0 && currentPosition < imagePaths
                .size())) {
            AndroidUtils.showToast(this, R.string.show_no_image_error_msg);
            finish();
            return;
        }

        File file = new File(imagePaths.get(currentPosition));
        BrowseBaseFragment.openFile(this, file);
        openTypeLayout.setEnabled(true);

    }

    /**
     * Shows the same confirmation as confirmDelete, but without its index, existence and write
     * checks.
     */
    private void showDeleteDialog() {

        deleteButtonLayout.setEnabled(false);
        new ConfirmDialog(this, new BrowseBottomListener(this), (byte) 0)
                .setTitle(getString(R.string.delete_image))
                .setMessage(getString(R.string.delete_image_confirm)).show();

        deleteButtonLayout.setEnabled(true);
    }

    /**
     * Expects currentPosition to be a valid index; the deletion runs on a separate
     * FileDeleteThread started here.
     */
    public final void deleteCurrentImage() {
        String delPath = imagePaths.get(currentPosition);
        FileDeleteThread deleteRunnable = new FileDeleteThread(this, delPath);
        deleteRunnable.start();

    }

    /**
     * Delete is always re-enabled, while share and open are re-enabled only when buttonsLocked is
     * set.
     */
    public final void enableButtons() {
        deleteButtonLayout.setEnabled(true);
        deleteButtonLayout.setClickable(true);

        if (buttonsLocked) {
            shareButtonLayout.setEnabled(true);
            shareButtonLayout.setClickable(true);
            openTypeLayout.setEnabled(true);
            openTypeLayout.setClickable(true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // back button
            case R.id.browse_back:
                finish();
                break;
            // open button
            case R.id.open_type_layout:
                openCurrentImage();
                break;
            case R.id.share_btn_layout:
                shareCurrentImage();
                break;
            case R.id.del_btn_layout:
                confirmDelete();
                break;

            default:
                break;
        }

    }

    /**
     * Neighbours scaled for the old screen size are dropped first, then the display size is read
     * again so the reloaded current image is rescaled by scaleDrawable.
     */
    @Override
    public void onConfigurationChanged(final Configuration config) {

        recycleNeighborBitmaps();

        screenInfo = AndroidUtils.getDisplayInfo();
        gallery.setViewSize(screenInfo.position, screenInfo.offset);

        int curPosition = gallery.getSelectedItemPosition();
        loadImage(imagePaths.get(curPosition), curPosition);
        super.onConfigurationChanged(config);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The top bar's visibility is saved under one key and restored onto both bars.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pos", currentPosition);
        outState.putInt("appTop", topBar.getVisibility());
        outState.putBoolean("first", firstLoad);
        outState.putInt("progress", progressBar.getProgress());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing position restores to 0, and missing progress restores to 100.
        currentPosition = savedInstanceState.getInt("pos", 0);

        if (bottomBar != null)
            bottomBar.setVisibility(savedInstanceState.getInt("appTop",
                    View.VISIBLE));
        if (topBar != null)
            topBar.setVisibility(savedInstanceState.getInt("appTop",
                    View.VISIBLE));
        firstLoad = savedInstanceState.getBoolean("first", true);

        loadProgress = savedInstanceState.getInt("progress", 100);
    }

    /**
     * Recycles every cached bitmap for this list, then clears the static map completely, so the
     * next instance starts with an empty cache.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        originalImageList.clear();
        for (int i = 0; i < imagePaths.size(); i++) {

            String path = imagePaths.get(i);

            Bitmap bmp = bitmapCache.get(path);
            bitmapCache.remove(path);

            if (bmp != null && !bmp.isRecycled())
                bmp.recycle();

        }

        bitmapCache.clear();
        gallery.clearDisappearingChildren();
        System.gc();

    }

    /**
     * Passes every key straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

}
