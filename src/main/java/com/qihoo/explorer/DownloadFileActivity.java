/*
 * Shows download progress for a single cloud file and, once a local copy is ready, either saves it
 * or opens it. onCreate reads the file's name, remote path, md5, size and modification time from
 * the intent extras and derives a local path and a temporary download path from them. For images
 * with an existing local copy, the copy is duplicated into AppConfig.SAVE_DIR, a toast is shown,
 * the new path is broadcast, and the activity finishes. Non-images already on disk are opened
 * directly instead. Otherwise a FileDownloader runs on a three-thread pool and reports to the
 * handler, and onDestroy stops that task and shuts the pool down.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.explorer.config.AppConfig;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.receiver.FileCopyReceiver;
import com.qihoo.explorer.util.CaptchaLoader;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.NetworkUtils;
import com.qihoo.yunpan.sdk.android.transfer.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFileActivity extends Activity implements android.view.View.OnClickListener {
	public static final String TAG_PREFIX = "I";
	public static final String CODE_2006 = "2006";
	public static final String CODE_2008 = "2008";
	public static final int THREAD_POOL_SIZE = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;
	public static final int MSG_NETWORK_UNAVAILABLE = 7;
	public static final int MSG_8 = 8;
	public static final int MSG_9 = 9;
	public static final String KEY_IMAGE = "img";
	public static final String KEY_MD5 = "md5";
	public static final String KEY_SIZE = "size";
	public static final String KEY_NAME = "name";
	public static final String KEY_PATH = "path";
	public static final String KEY_LAST_MODIFY_TIME = "lastModifyTime";
	public static final String KEY_REMOTE_FILE_NAME = "remoteFileName";
	public static final String LIST_CLOUD_IMAGE = "CloudImageList";
	public static final String LIST_ORIGINAL_IMAGE = "OriginalImageList";
	public static final String LIST_SIZE_IMAGE = "SizeImageList";
	public static final String LIST_HASH_IMAGE = "HashImageList";
	public static final String LIST_MODIFY_IMAGE = "ModifyImageList";
	public static final int RESULT_OK_CODE = 0;
	public static final int RESULT_FAILED_CODE = -1;
	private Thread downloadThread;
	private ExecutorService threadPool;
	ProgressBar progressBar;
	private TextView fileNameView;
	TextView fileSizeView;
	TextView percentView;
	TextView errorMsgView;
	private ImageView fileImageView;
	String tempPath;
	String localFilePath;
	boolean isImage;
	long lastModifyTime;
	long fileSize;
	String md5;
	private String remoteFileName;
	private String fileName;
	private ImageButton backButton;
	/**
	 * Created with the activity and used both for the network-unavailable message and as the
	 * progress target given to each FileDownloader.
	 */
	Handler handler = new DownloadFileHandler(this);
	FileDownloader transferTask = null;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	// Returns RESULT_OK_CODE on success, RESULT_FAILED_CODE on any error.
	private static int copyFile(String sourcePath, String targetDir, String targetPath) {
		try {
			// A missing target directory is created together with an empty target file. When the
			// directory already exists, the FileOutputStream below creates or truncates the target
			// itself.
			File file1 = new File(targetDir);
			File file2 = new File(targetPath);
			if (!file1.exists()) {
				file1.mkdirs();
				file2.createNewFile();
			}
			InputStream inputSteam = new FileInputStream(sourcePath);
			OutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(targetPath);
				byte abyte0[] = new byte[1024];
				int i;
				// Copies in 1024-byte chunks until read reports no more bytes.
				while ((i = inputSteam.read(abyte0)) > 0)
					fileOutputStream.write(abyte0, 0, i);
			} finally {
				// The nested finally closes the output stream even if closing the input throws.
				try {
					inputSteam.close();
				} finally {
					if (fileOutputStream != null)
						fileOutputStream.close();
				}
			}
			return RESULT_OK_CODE;
		} catch (Exception exception) {
			return RESULT_FAILED_CODE;
		}
	}

	final void copyAndNotify() {
		String targetDir = AppConfig.SAVE_DIR;
		// SAVE_DIR and fileName are joined with no separator, so SAVE_DIR's own value decides
		// whether the name lands inside that directory.
		String targetPath = FileUtils.getAvailablePath(targetDir + fileName);
		int result = copyFile(localFilePath, targetDir, targetPath);
		ArrayList<String> arraylist = new ArrayList<String>();
		// The path is added to the list in every case, but it is broadcast only when the copy
		// succeeded.
		arraylist.add(targetPath);
		if (result == RESULT_OK_CODE) {
			Toast.makeText(this, getString(R.string.save_file_to) + targetPath,
					Toast.LENGTH_SHORT).show();
			broadcastFileCopy(arraylist);
		} else {
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void startDownload(String localPath, String remoteFile, Handler handler) {
		if (!NetworkUtils.isNetworkAvailable()) {
			// The message goes to the activity's own handler, not the handler argument; in this
			// class both are the same object.
			this.handler.sendEmptyMessage(MSG_NETWORK_UNAVAILABLE);
			return;
		}
		transferTask = new FileDownloader(localPath, remoteFile, handler);
		// prepare() is called on this thread before the task is queued, so it completes before the
		// task runs.
		transferTask.prepare();
		downloadThread = new Thread(transferTask);
		// The Thread object is only a Runnable here: the pool calls its run() on a worker thread,
		// and start() is never called.
		threadPool.execute(downloadThread);
	}

	private void broadcastFileCopy(ArrayList<String> copyPaths) {
		Intent intent = new Intent("com.qihoo.explorer.fragment.BROADCAST_FILE_COPY");
		intent.putStringArrayListExtra(FileCopyReceiver.EXTRA_FILE_PATHS, copyPaths);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.download_file);
		threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		progressBar = (ProgressBar) findViewById(R.id.down_file_progress);
		fileNameView = (TextView) findViewById(R.id.file_name);
		fileSizeView = (TextView) findViewById(R.id.file_size);
		percentView = (TextView) findViewById(R.id.percent);
		errorMsgView = (TextView) findViewById(R.id.error_msg);
		fileImageView = (ImageView) findViewById(R.id.file_img);
		backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.download_title);
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is shown or downloaded, and only the progress bar setup below
		// runs.
		if (extras != null) {
			fileName = extras.getString(KEY_NAME);
			remoteFileName = extras.getString(KEY_REMOTE_FILE_NAME);
			md5 = extras.getString(KEY_MD5);
			fileSize = extras.getLong(KEY_SIZE);
			lastModifyTime = extras.getLong(KEY_LAST_MODIFY_TIME);
			// The local path is the directory CaptchaLoader maps for the remote file's parent
			// folder, followed by the file name.
			localFilePath = CaptchaLoader.getLocalDir(new File(remoteFileName).getParent())
					+ fileName;
			tempPath = CaptchaLoader.getTempPath(localFilePath);
			isImage = FileUtils.isImage(fileName);
			fileImageView.setImageResource(FileUtils.getIconResource(FileUtils.getFileType(fileName)));
			fileNameView.setText(fileName);
			fileSizeView.setText(FileUtils.formatSize(fileSize));
			if (isImage) {
				// For images only the existence of the local file is checked; md5, size and
				// modification time are consulted only on the non-image path.
				boolean flag = new File(localFilePath).exists();
				if (!flag)
					startDownload(tempPath, remoteFileName, handler);
				else {
					progressBar.setProgress(0);
					progressBar.setMax(100);
					copyAndNotify();
					finish();
				}
			} else {
				// needDownload weighs the remote name, local path, md5, modification time and size
				// to decide whether the local copy can be reused.
				if(CaptchaLoader.needDownload(remoteFileName, localFilePath, md5, lastModifyTime, fileSize)) {
					startDownload(tempPath, remoteFileName, handler);
				} else {
					BrowseBaseFragment.openFile(this, new File(localFilePath));
					finish();
				}
			}
		}
		progressBar.setProgress(0);
		progressBar.setMax(100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is asked to stop first, then shutdownNow interrupts pool workers and drops any
		// queued download that has not started.
		if (transferTask != null)
			transferTask.setRunning(false);
		threadPool.shutdownNow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
