/*
 * Shows one cloud file's name, size, date and icon, and then either downloads it into a local
 * cache or uses the copy already cached. onCreate reads the intent extras and builds the cache
 * path `localPath` from the remote file's parent folder and the file name. Image files that are
 * already cached are copied into the picture folder by saveDownloadedFile; other cached files are
 * opened directly. In both of those cases the activity then finishes. Otherwise startDownload runs
 * a DownloadTask on a three-thread pool that reports to `handler`, and onDestroy stops that task
 * and shuts the pool down.
 */
package com.qihoo.explorer.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.operation.FileCopyHelper;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.SdCardUtils;
import com.qihoo.yunpan.sdk.android.upload.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFileActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra keys; onCreate reads the name, remote file name, md5, size and last modify time
	 * entries.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_REMOTE_FILE_NAME = "remoteFileName";
	public static final String KEY_LAST_MODIFY_TIME = "lastModifyTime";
	public static final String KEY_SIZE = "size";
	public static final String KEY_PATH = "path";
	public static final String KEY_TYPE = "I";
	public static final String KEY_MD5 = "md5";
	public static final String KEY_IMG = "img";
	public static final String KEY_ORIGINAL_IMAGE_LIST = "OriginalImageList";
	/**
	 * Handler message codes; of these only msgCode7 is sent here, when external storage is not
	 * mounted.
	 */
	private final int msgCode3 = 3;
	private final int msgCode4 = 4;
	private final int msgCode5 = 5;
	private final int msgCode6 = 6;
	private final int msgCode7 = 7;
	private final int msgCode8 = 8;
	private final int msgCode9 = 9;

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
	
	String fileName;
	String downloadUrl;
	String md5;
	long size;
	long lastModifyTime;
	/**
	 * Cache directory of the remote file's parent plus fileName, joined without an added
	 * separator; set in onCreate.
	 */
	String localPath;
	boolean isImageFile;

	private String remoteFileName;
	private Thread downloadThread;
	private ExecutorService executor;
	private FileCopyHelper fileSaver;

	Handler handler = new DownloadFileHandler(this);
	DownloadTask downloadTask = null;
	TextView errorMsgView;
	TextView percentText;
	ProgressBar progressBar;
	LinearLayout downloadLayout;
	
	/**
	 * The `handler` parameter is given to the DownloadTask, while the storage error goes to the
	 * `handler` field. `executor` must already exist, and each call replaces `downloadTask`, so
	 * onDestroy stops only the latest task.
	 */
	private void startDownload(String url, String remoteFile,
			Handler handler) {
		// without external storage the handler reports the error instead
		if (!SdCardUtils.isMounted()) {
			this.handler.sendEmptyMessage(msgCode7);
			return;
		}
		downloadTask = new DownloadTask(url, remoteFile, handler);
		downloadTask.clearProgressStep();
		downloadThread = new Thread(downloadTask);
		// The Thread is passed to the pool as a plain Runnable, so its run() executes on a pool
		// thread and the Thread itself is never started.
		executor.execute(downloadThread);
	}

	/**
	 * Copies the cached `localPath` to `path`. On a 0 result it shows the destination, then hands
	 * a one-element list to the lazily created, reused FileCopyHelper and refreshes the browser.
	 * On -1 it only shows a failure toast.
	 */
	final void saveDownloadedFile(String path) {
		int err = copyFile(localPath, AppConstants.PICTURE_PATH, path);
		ArrayList<String> fileList = new ArrayList<String>();
		fileList.add(path);
		if(err == 0){
			String msg = getString(R.string.save_file_to) + path;
			AndroidUtils.showToast(this, msg);
			if(fileSaver == null){
				fileSaver = new FileCopyHelper();
			}
			
			fileSaver.copyFiles(fileList);
			fileSaver.refreshBrowser();
		} else {
			AndroidUtils.showToast(this, R.string.download_fail);
		}
	}

	/**
	 * The name is appended straight to PICTURE_PATH, and the result of FileUtils.getUniqueFileName
	 * on that string is returned.
	 */
	static String getDownloadPath(String name) {
		String path = AppConstants.PICTURE_PATH + name;
		return FileUtils.getUniqueFileName(path);
	}
	
	/**
	 * Returns 0 on success and -1 if any exception occurs. The streams are closed in either case.
	 */
	private static int copyFile(String fromFile, String toFolder, String toFile) {
		File savedFolder;
		File savedFile;
		InputStream fosfrom = null;
		OutputStream fosto = null;
		int ret = 0;
		try {
			savedFolder = new File(toFolder);
			savedFile = new File(toFile);
			// The target file is created here only when the folder was missing; otherwise
			// FileOutputStream creates the file or truncates it.
			if (!savedFolder.exists()) {
				savedFolder.mkdirs();
				savedFile.createNewFile();
			}
			
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			byte[] bt = new byte[1024];
			int c;
			// Copies in 1024-byte chunks until read returns -1. A 2500-byte file takes reads of
			// 1024, 1024 and 452 bytes.
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			fosfrom.close();
			fosto.close();

		} catch (Exception ex) {
			ret = -1;
		} finally {
			FileUtils.closeQuietly(fosfrom);
			FileUtils.closeQuietly(fosto);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file);
		// Created before any startDownload call below, which depends on it.
		executor = Executors.newFixedThreadPool(3);
		
		progressBar = (ProgressBar)findViewById(R.id.download_progress);
		percentText = (TextView)findViewById(R.id.download_percent);
		downloadLayout = (LinearLayout)findViewById(R.id.download_layout);
		errorMsgView = (TextView)findViewById(R.id.error_msg);
		
		ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.download_title);

		Bundle data = getIntent().getExtras();
		// Without extras nothing is loaded or downloaded; only the progress bar setup at the end
		// runs.
		if (data != null) {
			fileName = data.getString(KEY_NAME);
			remoteFileName = data.getString(KEY_REMOTE_FILE_NAME);
			md5 = data.getString(KEY_MD5);
			size = data.getLong(KEY_SIZE);
			lastModifyTime = data.getLong(KEY_LAST_MODIFY_TIME);
			
			// For a remote "/photos/a.jpg" the parent is "/photos"; localPath is
			// FileUtils2.getCacheDir("/photos") followed by "a.jpg".
			String cacheDir = FileUtils2.getCacheDir(new File(remoteFileName).getParent());
			localPath = cacheDir + fileName;
			downloadUrl = FileUtils2.getTempFileName(localPath);
			
			TextView textView = (TextView)findViewById(R.id.file_name);
			textView.setText(fileName);
			
			textView = (TextView)findViewById(R.id.file_size);
			textView.setText(FileUtils.formatSize(size));
			
			textView = (TextView)findViewById(R.id.file_modify_time);
			textView.setText(FileUtils.formatDate(lastModifyTime));
			
			ImageView icon = (ImageView)findViewById(R.id.file_img);
			icon.setImageBitmap(FileUtils.getFileIcon(fileName));
			isImageFile = FileUtils.isImageFile(fileName);
			if(isImageFile){
				// A missing cached image is downloaded. An existing one is copied under a unique
				// name in the picture folder and the screen closes.
				if(!new File(localPath).exists()){
					startDownload(downloadUrl, remoteFileName, handler);
				}else{
					progressBar.setProgress(0);
					progressBar.setMax(100);
					String path = getDownloadPath(fileName);
					saveDownloadedFile(path);
					finish();
				}
			}else{
				// Non-image files are downloaded only when FileUtils2.needsUpdate reports the
				// cache out of date for this name, md5, modify time and size. Otherwise the cached
				// file is opened and the screen closes.
				if(FileUtils2.needsUpdate(remoteFileName,localPath,md5,lastModifyTime,size)){
					startDownload(downloadUrl, remoteFileName, handler);
				}else{
					File localFile = new File(localPath);
					BrowseBaseFragment.openFile(this, localFile);
					finish();
				}
			}
		}
		
		// finish() does not return from onCreate, so this reset also runs on the paths above that
		// already called finish().
		progressBar.setProgress(0);
		progressBar.setMax(100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is stopped first; shutdownNow then interrupts running pool threads and drops
		// queued ones.
		if (downloadTask != null) {
			downloadTask.stop();
		}

		executor.shutdownNow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
