/*
 * Shows a folder of cloud images full screen in a swipeable gallery, with share, save and delete
 * actions in a bottom bar. onCreate reads the folder path and starting image id, then starts a
 * background thread to load paths. Each entry in fileList is an item key: keyMap maps it to a
 * lookup key, and map maps that to a resolved image path. Bitmaps are scaled to the screen and
 * kept in a static cache keyed by the resolved path. refreshAndPreload loads the current image and
 * its two neighbours, and an older bitmap is recycled before each new one is scaled.
 */
package com.qihoo.explorer.cloud;

import android.app.Activity;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.image.ImageLoader;
import com.qihoo.explorer.manager.YunFileManager;
import com.qihoo.explorer.mapping.PathMapper;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.explorer.service.AppLogger;
import com.qihoo.explorer.util.BitmapUtil;
import com.qihoo.explorer.util.DisplayUtil;
import com.qihoo.explorer.util.ErrorMessages;
import com.qihoo.explorer.util.FileNameUtils;
import com.qihoo.explorer.util.ScreenInfo;
import com.qihoo.explorer.util.StorageUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.DeleteProgressDialog;
import com.qihoo.explorer.view.YPGallery;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Handles all taps on the back, delete, share and save controls through the one onClick switch;
 * the gallery, the retry row and touch handling use separate listener objects.
 */
public class CopyOfGalleryActivity extends Activity implements View.OnClickListener {
    /**
     * Both intent extras are required; onCreate closes the screen with a toast if either is empty.
     */
    public static final String EXTRA_DIR_PATH = "cur_dir_path";
    public static final String EXTRA_IMAGE_NID = "cur_image_nid";
    
    ImageAdapter adapter;
    YPGallery   gallery;
    LinearLayout appTop;
    LinearLayout appBottom;
    TextView fileName;
    TextView  folderInfo;
    private LinearLayout shareBtnLayout,saveBtnLayout, delBtnLayout;
    LinearLayout retry;
    ImageView shareImageView,delImageView,saveImageView;
    TextView shareText,delText,saveText;
    ProgressBar progressBar;
    DeleteProgressDialog mDeleteDialog;
    ScreenInfo screenInfo;

    /**
     * Item keys in gallery order; currentPos and the gallery positions index into this list.
     */
    List<String> fileList = new ArrayList<String>();
    
    /**
     * Paths whose image load is in flight, so that repeated preload calls for the same path start
     * only one request.
     */
    HashSet<String> loadingSet = new HashSet<String>();
    // lookup key -> resolved image path
    HashMap<String, String> map = new HashMap<String, String>();
    // gallery item -> lookup key in map
    HashMap<String, String> keyMap = new HashMap<String, String>();
    
    /**
     * Static, so it is shared by every instance and outlives a single screen until onDestroy
     * clears it.
     */
    private static HashMap<String, Bitmap> BITMAP_CACHE = new HashMap<String, Bitmap>();
    
    /**
     * -1 until a position is chosen; refreshGallery clamps it back to the last index after the
     * list shrinks.
     */
    int currentPos = -1;
    boolean first = true;
    Bitmap original;
    Bitmap  errors;
    int progress;
    private ImageLoader mImageLoader;
    private String dirPath;
    String imageNid;
    /**
     * Set only when the user leaves via back; updatePathMap checks it so background path work
     * stops after exit.
     */
    boolean finish = false;
    
    public final String TAG = "GalleryActivity";
    
    private final int MSG_DELETE_PROGRESS = 40001;
    private final int MSG_NETWORK_UNAVAILABLE = 40101;
    private final int MSG_NO_SPACE = 40102;
    private final int MSG_DELETE_DONE = 40103;
    Handler handler = new GalleryHandler(this);
    Runnable hideProgressTask = new ProgressRunnable(this);
    private AdapterView.OnItemSelectedListener itemSelectedListener = new GalleryItemSelectedListener(this);

    /**
     * Creates the dialog only once and then reuses it. Storing taskId lets the update handlers
     * ignore messages from any other delete task, and the bar starts at 1 rather than 0.
     */
    private void showDeleteDialog(int taskId) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new DeleteProgressDialog(this, (byte) 0);
            DeleteProgressDialog dlg = mDeleteDialog;
            dlg.setTitleText(getString(R.string.deling));
            dlg.setCancelListener(new DeleteCancelListener(this));
            dlg.prepare();
        }
        mDeleteDialog.setTaskId(taskId);
        DeleteProgressDialog dlg = mDeleteDialog;
        dlg.getDialog().show();
        
        dlg.setProgress(getString(R.string.ready_to_del_data), 1);
    }

    /**
     * arg1 carries the percent and arg2 the task id; the message is dropped if the dialog is
     * missing, hidden or showing another task.
     */
    private void updateDeleteProgress(Message msg) {
        int taskId = msg.arg2;
        if (mDeleteDialog == null 
                || !mDeleteDialog.isShowing()
                || mDeleteDialog.getTaskId() != taskId) {
            return;
        }

        int percent = msg.arg1;
        mDeleteDialog.setProgress(null, percent);
        mDeleteDialog.setTitleText(getString(R.string.deling) + "  " + percent + "%");
    }
    
    /**
     * The title is changed only when the percent rises above the bar's current value, so a late,
     * lower update cannot move it back. msg.obj supplies the detail line shown with the bar.
     */
    private void updateDeleteProgressPercent(Message msg) {
        int taskId = msg.arg2;
        if (mDeleteDialog == null 
                || !mDeleteDialog.isShowing()
                || mDeleteDialog.getTaskId() != taskId) {
            return;
        }

        int percent = msg.arg1;
        if (percent > mDeleteDialog.getProgress()) {
            mDeleteDialog.setTitleText(getString(R.string.deling) + "  " + percent + "%");
        }
        mDeleteDialog.setProgress(String.valueOf(msg.obj), percent);
    }

    /**
     * msg.obj must hold a decimal integer string, or Integer.valueOf throws. Code 0 shows the
     * message for node id arg1; any other code is formatted into del_detail. The entry removed is
     * the one at currentPos, so this assumes the selection has not moved since the delete was
     * confirmed.
     */
    private void handleDeleteFinished(Message msg) {
        int nodeId = msg.arg1;
        int taskId = msg.arg2;
        int code = Integer.valueOf(msg.obj.toString());
        if (mDeleteDialog != null 
                && mDeleteDialog.isShowing()
                && mDeleteDialog.getTaskId() == taskId) {
            mDeleteDialog.dismiss();
        }
        if (code == 0) {
            DisplayUtil.showToast(ErrorMessages.getMessage(nodeId));
        } else {
            DisplayUtil.showToast(getString(R.string.del_detail, code));
        }
        // The bounds check keeps a stale or -1 position from throwing when the list has already
        // changed.
        if (currentPos >= 0 && currentPos < fileList.size()) {
            fileList.remove(currentPos);
            refreshAndPreload();
        }
    }

    /**
     * Closes the dialog only when the message's task id (arg2) matches the dialog's.
     */
    private void dismissDeleteDialog(Message msg) {
        int taskId = msg.arg2;
        if (mDeleteDialog != null 
                && mDeleteDialog.isShowing()
                && mDeleteDialog.getTaskId() == taskId) {
            mDeleteDialog.dismiss();
        }
    }

    /**
     * arg1 is used as the error id whose text is shown after the dialog closes.
     */
    private void handleDeleteFailed(Message msg) {
        int taskId = msg.arg2;
        if (mDeleteDialog != null 
                && mDeleteDialog.isShowing()
                && mDeleteDialog.getTaskId() == taskId) {
            mDeleteDialog.dismiss();
        }
        DisplayUtil.showToast(ErrorMessages.getMessage(msg.arg1));
    }

    /**
     * Fullscreen is set before setContentView so the layout is measured without a status bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.browse_image);

        dirPath = getIntent().getStringExtra(EXTRA_DIR_PATH);
        imageNid = getIntent().getStringExtra(EXTRA_IMAGE_NID);
        // finish() does not return, so the else branch keeps views and the loader thread from
        // starting on an invalid intent.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(imageNid)) {
            DisplayUtil.showToast(R.string.show_no_image_error_msg);
            finish();
        } else {
            initViews();
            startLoadThread(dirPath);
        }
    }
    
    /**
     * Builds the two 84-pixel placeholder bitmaps first; errors is what scaleBitmapToScreen
     * returns when scaling fails. It then wires every control to this activity or a dedicated
     * listener.
     */
    private void initViews() {
        original = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.gallery_load), 84, 84, 84);
        errors = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.gallery_load_error), 84, 84, 84);
        screenInfo = DisplayUtil.getScreenInfo();
        mImageLoader = new ImageLoader();

        folderInfo = (TextView) findViewById(R.id.floder_info);
        fileName = (TextView) findViewById(R.id.file_name);

        ImageButton back = (ImageButton) findViewById(R.id.browse_back);
        back.setOnClickListener(this);
        appTop = (LinearLayout) findViewById(R.id.app_top);
        appTop.setOnTouchListener(new AppTopTouchListener(this));
        appBottom = (LinearLayout) findViewById(R.id.app_bottom);

        delText = (TextView) findViewById(R.id.del_text);
        delImageView = (ImageView) findViewById(R.id.del_image);
        delBtnLayout = (LinearLayout) findViewById(R.id.del_btn_layout);
        delBtnLayout.setOnClickListener(this);
        delBtnLayout.setOnTouchListener(new ButtonTouchListener(this));

        shareText = (TextView) findViewById(R.id.share_text);
        shareImageView = (ImageView) findViewById(R.id.share_image);
        shareBtnLayout = (LinearLayout) findViewById(R.id.share_btn_layout);
        shareBtnLayout.setOnClickListener(this);
        shareBtnLayout.setOnTouchListener(new ButtonTouchListener(this));

        saveText = (TextView) findViewById(R.id.save_text);
        saveImageView = (ImageView) findViewById(R.id.save_image);
        saveBtnLayout = (LinearLayout) findViewById(R.id.save_btn_layout);
        saveBtnLayout.setVisibility(View.VISIBLE);
        saveBtnLayout.setOnClickListener(this);
        saveBtnLayout.setOnTouchListener(new ButtonTouchListener(this));
        
        progressBar = (ProgressBar) findViewById(R.id.show_image_progress);
        retry = (LinearLayout) findViewById(R.id.retry);
        retry.setOnClickListener(new RetryClickListener(this));
        
        adapter = new ImageAdapter(this);
        gallery = (YPGallery) findViewById(R.id.gallery_browse_image);

        // 50 pixels of spacing separate neighbouring images while swiping.
        gallery.setSpacing(50);
        gallery.setFadingEdgeLength(0);
        gallery.setAdapter(adapter);

        gallery.setOnItemSelectedListener(itemSelectedListener);
        
        gallery.setScreenSize(screenInfo.width, screenInfo.height);

        gallery.setOnItemClickListener(new GalleryItemClickListener(this));
    }

    /**
     * Two-step lookup from position to resolved path. For example, with three items, index 3
     * returns null at once, and an item with no entry in keyMap or map also returns null.
     */
    private String getPathAt(int index) {
        if (index < 0 || index >= fileList.size()) {
            return null;
        }
        String k = fileList.get(index);
        return resolvePath(k);
    }

    /**
     * Returns null unless both stages resolve: the item key must be in keyMap and its lookup key
     * must be in map.
     */
    private String resolvePath(String fsID) {
        if (!keyMap.containsKey(fsID)) {
            return null;
        }
        String get = keyMap.get(fsID);
        if (map.containsKey(get)) {
            get = map.get(get);
        } else {
            get = null;
        }
        return get;
    }

    /**
     * Path loading runs off the main thread; the result is applied by code outside this class.
     */
    private void startLoadThread(String path) {
        Thread thread = new Thread(new PathLoadThread(this, path));
        thread.start();
    }

    /**
     * Only keys already present in map are updated, so new keys in the mapped result are ignored
     * here. finish is checked before and after the merge so that no follow-up thread starts once
     * the user has left. PathUpdateTask receives the full mapped result, including keys skipped
     * here.
     */
    private void updatePathMap(ArrayList<String> array) {
        if (array == null || array.isEmpty()) {
            return;
        }
        HashMap<String, String> tempMap = PathMapper.mapPaths(array);
        if (tempMap == null || finish) {
            return;
        }
        for (Map.Entry<String, String> entry : tempMap.entrySet()) {
            String key = entry.getKey();
            if (map.containsKey(key)) {
                map.put(key, entry.getValue());
            }
        }

        if (finish) {
            return;
        }
        Thread thread = new Thread(new PathUpdateTask(this, tempMap));
        thread.start();
    }

    /**
     * Calls finish() on an empty list but still runs the rest, so with zero items currentPos
     * becomes -1 and the file-name update is skipped. Example: with 5 items and currentPos 4,
     * after a delete leaves 4 the position clamps to 3 and the header shows position 4 of 4.
     */
    final void refreshGallery() {
        if (fileList == null || fileList.isEmpty()) {
            finish();
        }
        adapter.setData(fileList);
        adapter.notifyDataSetChanged();
        if (currentPos >= fileList.size()) {
            currentPos = fileList.size() -1;
        }
        gallery.setSelection(currentPos);
        folderInfo.setText(getString(R.string.show_item_title,
                currentPos + 1, fileList.size()));
        if (!fileList.isEmpty()) {
            String path = fileList.get(currentPos);
            fileName.setText(FileNameUtils.getFileName(path));
        }
    }
    
    /**
     * Requests the current image, then the previous and next ones. Each is requested only if its
     * path is not cached and its index lies within the gallery's first and last index. A position
     * that does not resolve gives a null path, which always counts as not cached.
     */
    final void refreshAndPreload() {
        refreshGallery();
        
        String path = getPathAt(currentPos);
        
        Bitmap b = getCachedBitmap(path);
        if (b == null) {
            loadImageAt(path, currentPos);
        }
        
        int last = gallery.getPreviousIndex(currentPos);
        path = getPathAt(last);
        if (last >= YPGallery.getFirstIndex() && getCachedBitmap(path) == null) {
            loadImageAt(path, last);
        }

        int next = gallery.getNextIndex(currentPos);
        path = getPathAt(next);
        if (next <= gallery.getLastIndex() && getCachedBitmap(path) == null) {
            loadImageAt(path, next);
        }
    }
    
    /**
     * The progress bar is shown only for the image on screen. If the loader returns a drawable at
     * once it is cached directly and the in-flight mark is cleared; otherwise the callback handles
     * the result later.
     */
    private void loadImageAt(String path, int index) {
        if (loadingSet.contains(path)) {
            return;
        }
        loadingSet.add(path);
        if (index == currentPos) {
            setProgressVisibility(View.VISIBLE);
        }
        Drawable drawable = mImageLoader.loadDrawable(
                index, path, new CopyOfGalleryImageCallback(this, path, index));
        if (drawable != null) {
            loadingSet.remove(path);
            cacheBitmap(drawable, index);
        }
    }
    
    /**
     * Null and empty paths always miss, so unresolved positions are treated as not loaded.
     */
    private static Bitmap getCachedBitmap(String path) {
        if (BITMAP_CACHE == null || TextUtils.isEmpty(path) 
                || !BITMAP_CACHE.containsKey(path)) {
            return null;
        }
        return BITMAP_CACHE.get(path);
    }
    
    /**
     * Frees distant bitmaps and asks for a collection before allocating the scaled copy. Fit
     * example on a 720x1280 screen (ratio 0.5625): a 2000x1000 image (ratio 2) becomes 720x360,
     * while a 1000x2000 image (ratio 0.5) becomes 640x1280. Any error, including out-of-memory or
     * a drawable that is not a BitmapDrawable, returns the error placeholder instead.
     */
    private Bitmap scaleBitmapToScreen(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            recycleDistantBitmaps();

            System.gc();
            // scale to fit the screen, keeping the aspect ratio
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                final float r1 = (float) width / (float) height;
                final float r2 = (float) screenInfo.width / screenInfo.height;

                int scaleWidth = r1 >= r2 ? 1 * screenInfo.width : (int) (1
                        * screenInfo.height * r1);
                int scaleHeight = r1 >= r2 ? (int) (1 * screenInfo.width / r1) : 1
                        * screenInfo.height;

                float scaleCoefW = (float) scaleWidth / width;
                float scaleCoefH = (float) scaleHeight / height;

                Matrix matrix = new Matrix();
                matrix.postScale(scaleCoefW, scaleCoefH);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                        matrix, true);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errors;
    }

    /**
     * Stores the scaled bitmap under the item's resolved path, then waits 300 ms before showing
     * it. Indexes outside the list, or paths that do not resolve, are ignored.
     */
    private void cacheBitmap(Drawable drawable, int index) {
        if (drawable == null || index >= fileList.size() || index < 0) {
            return;
        }
        String path = getPathAt(index);
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = scaleBitmapToScreen(drawable);
            BITMAP_CACHE.put(path, bitmap);
            handler.postDelayed(new ShowImageTask(this, index), 300);
        }
    }
    
    /**
     * Removing the pending hide task first keeps at most one of them queued; showing the bar
     * restores the last saved progress.
     */
    private void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);

        handler.removeCallbacks(hideProgressTask);
        if (visibility == View.VISIBLE) {
            progressBar.setProgress(progress);
            handler.post(hideProgressTask);
        }
    }

    /**
     * Both bars are restored from the value saved under "appTop", so they return in the same
     * state. Progress defaults to 100 when nothing was saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentPos = savedInstanceState.getInt("pos", 0);
        if (appBottom != null) {
            appBottom.setVisibility(savedInstanceState.getInt("appTop",
                    View.VISIBLE));
        }
        if (appTop != null) {
            appTop.setVisibility(savedInstanceState.getInt("appTop",
                    View.VISIBLE));
        }
        first = savedInstanceState.getBoolean("first", true);
        progress = savedInstanceState.getInt("progress", 100);
    }

    /**
     * Only the top bar's visibility is stored, because the bars are always toggled together.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("pos", currentPos);
        outState.putInt("appTop", appTop.getVisibility());
        outState.putBoolean("first", first);
        outState.putInt("progress", progressBar.getProgress());
    }

    /**
     * The neighbours' bitmaps were scaled for the old screen size, so they are dropped. The
     * selected image is then reloaded for the new size; the in-flight set still blocks a second
     * request for a path already loading.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        recycleOffscreenBitmaps();
        
        retry.setVisibility(View.GONE);
        screenInfo = DisplayUtil.getScreenInfo();
        gallery.setScreenSize(screenInfo.width, screenInfo.height);
        int pos = gallery.getSelectedItemPosition();
        String path = getPathAt(pos);
        loadImageAt(path, pos);
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * The callback added on resume is removed by TAG on pause and again in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.getInstance().addCallback(new CopyOfGalleryResumeCallback(this));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.getInstance().removeCallback(TAG);
    }
    
    /**
     * Because the cache is static, bitmaps for this list are recycled first and the whole cache is
     * then cleared, so no recycled bitmap stays reachable from it.
     */
    @Override
    protected void onDestroy() {
        // Every pending callback and message is removed here, whatever its token.
        handler.removeCallbacksAndMessages(null);
        AppLogger.getInstance().removeCallback(TAG);
        if (BITMAP_CACHE != null && fileList != null) {
            for (int i = 0; i < fileList.size(); i++) {
                String path = resolvePath(fileList.get(i));
                Bitmap BITMap = BITMAP_CACHE.get(path);
                BITMAP_CACHE.remove(path);
                if (BITMap != null && !BITMap.isRecycled()) {
                    BITMap.recycle();
                }
            }
            BITMAP_CACHE.clear();
        }
        if (gallery != null) {
            gallery.clearDisappearingChildren();
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Back sets finish before closing so pending path updates stop; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish = true;
            finish();
            break;
        default:
            ret = super.onKeyDown(keyCode, msg);
            break;
        }
        return ret;
    }

    // Recycles cached bitmaps except those of the current image and its neighbours.
    final void recycleDistantBitmaps() {
        if (BITMAP_CACHE == null || BITMAP_CACHE.size() == 0 || currentPos >= map.size()) {
            return;
        }

        int past = gallery.getPreviousIndex(currentPos);
        int future = gallery.getNextIndex(currentPos);
        final String no_recycle = getPathAt(currentPos);
        String past_recycle = past >= 0 ? getPathAt(past) : "";
        String future_recycle = future < map.size() ? getPathAt(future) : "";
        for (int i = 0; i < fileList.size(); i++) {
            String key = fileList.get(i);
            String path = resolvePath(key);
            if (BITMAP_CACHE.containsKey(path)
                    && !path.equals(no_recycle) && !path.equals(past_recycle)
                    && !path.equals(future_recycle)) {
                Bitmap BITMap = BITMAP_CACHE.get(path);
                BITMAP_CACHE.remove(path);
                if (BITMap != null && BITMap != errors && !BITMap.isRecycled()) {
                    BITMap.recycle();
                }
                if (BITMAP_CACHE.size() == 0) {
                    return;
                }
            }
        }
    }

    // Recycles the cached bitmaps of the images next to the current one.
    private void recycleOffscreenBitmaps() {
        if (BITMAP_CACHE == null || BITMAP_CACHE.size() == 0 || currentPos >= fileList.size()) {
            return;
        }
        int past = gallery.getPreviousIndex(currentPos);
        int future = gallery.getNextIndex(currentPos);
        final String no_recycle = getPathAt(currentPos);
        String past_recycle = past >= 0 ? getPathAt(past) : "";
        String future_recycle = future < fileList.size() ? getPathAt(future) : "";
        int size = fileList.size();
        for (int i = 0; i < size; i++) {
            String path = resolvePath(fileList.get(i));
            if (BITMAP_CACHE.containsKey(path)
                    && !path.equals(no_recycle)
                    && (path.equals(past_recycle) || path
                            .equals(future_recycle))) {
                Bitmap BITMap = BITMAP_CACHE.get(path);
                BITMAP_CACHE.remove(path);
                if (BITMap != null && BITMap != errors && !BITMap.isRecycled()) {
                    BITMap.recycle();
                }
            }
        }
    }

    /**
     * Each bar flips on its own visibility; since they are saved and restored together, they
     * normally stay in step.
     */
    private void toggleBars() {
        if (appBottom.getVisibility() != View.VISIBLE) {
            appBottom.setVisibility(View.VISIBLE);
        } else {
            appBottom.setVisibility(View.INVISIBLE);
        }
        if (appTop.getVisibility() != View.VISIBLE) {
            appTop.setVisibility(View.VISIBLE);
        } else {
            appTop.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.browse_back:
            finish = true;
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

    /**
     * Sends the item key, not the resolved path, in a one-element list; an invalid selection
     * closes the screen.
     */
    private void shareCurrent() {
        int pos = gallery.getSelectedItemPosition();
        if (pos >= 0 && pos < fileList.size()) {
            String nid = fileList.get(pos);
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(nid);
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_file_paths", arrayList);
            startActivity(intent);
        } else {
            DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
            finish();
        }
    }

    /**
     * Uses currentPos, whereas share and save use the gallery's selected position;
     * handleDeleteFinished removes the entry at currentPos too.
     */
    private void confirmDelete() {
        if (currentPos >= 0 && currentPos < fileList.size()) {
            List<String> files = new ArrayList<String>();
            files.add(fileList.get(currentPos));
            ConfirmDialog dlg = new ConfirmDialog(this,
                    new DeleteConfirmListener(this, files), (byte) 0);
            dlg.setMessageText(getString(R.string.is_del_for_cloud))
            .setTitleText(getString(R.string.del_file))
            .setConfirmText(getString(R.string.del))
            .show();
        } else {
            DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
            finish();
        }
    }

    /**
     * Checks in order: storage available, item known, then free space of at least twice the file
     * size. For example, a 30 MB file needs 60 MB free. If a file with the same name already
     * exists in the save folder, the user must confirm before the download starts.
     */
    private void saveCurrent() {
        int pos = gallery.getSelectedItemPosition();
        if (pos >= 0 && pos < fileList.size()) {
            String item = fileList.get(pos);
            if (item != null) {
                if (!StorageUtils.isAvailable()) {
                    handler.sendEmptyMessage(MSG_NETWORK_UNAVAILABLE);
                    return;
                }
                YunFileManager manager = YunFileManager.getInstance();
                YunFileItem fileItem = manager.getItem(item);
                if (fileItem == null) {
                    DisplayUtil.showToast(R.string.cur_node_not_exist);
                    return;
                }
                YunFile yunFile = fileItem.getYunFile();
                long spaceLeft = StorageUtils
                        .getAvailableSize(AppConstants.STORAGE_PATH);
                // 2L forces long arithmetic so that doubling a large count_size cannot overflow
                // int.
                if (2L * yunFile.count_size > spaceLeft) {
                    Message msg = handler.obtainMessage(MSG_NO_SPACE,
                            AppConstants.STORAGE_PATH);
                    msg.sendToTarget();
                    return;
                }
                File file = new File(AppConstants.SAVE_DIR, new File(item).getName());
                if (!file.exists()) {
                    downloadFile(yunFile);
                } else {
                    ConfirmDialog dlg = new ConfirmDialog(this,
                            new DownloadConfirmListener(this, yunFile));
                    dlg.setTitleText(getString(R.string.file_save))
                    .setMessageText(getString(R.string.orignal_image_exist))
                    .setConfirmText(getString(R.string.save))
                    .show();
                }
            }
            // Re-enables the save button after every attempt on a valid position, whatever the
            // outcome.
            saveBtnLayout.setEnabled(true);
        } else {
            DisplayUtil.showToast(this, R.string.show_no_image_error_msg);
            finish();
        }
    }

    /**
     * Passes the file's metadata to the download screen as extras; the modify time is multiplied
     * by 1000 in long arithmetic.
     */
    private void downloadFile(YunFile yunFile) {
        if (yunFile == null) {
            DisplayUtil.showToast(R.string.cur_node_not_exist);
        } else {
            Bundle downloadData = new Bundle();
            downloadData.putLong("size", yunFile.count_size);
            downloadData.putString("name", yunFile.getFname());
            downloadData.putString("md5", yunFile.file_hash);
            downloadData.putString("remoteFileName", yunFile.name);
            downloadData.putLong("lastModifyTime",yunFile.modify_time * 1000L);
            Intent intent = new Intent(this, DownloadFileActivity.class);
            intent.putExtras(downloadData);
            startActivity(intent);
        }
    }
}
