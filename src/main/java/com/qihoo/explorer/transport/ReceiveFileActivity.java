/*
 * Receives files whose connection is described by an "ip|name|password" intent extra. onCreate
 * binds the views, posts a delayed ReceiveFileResumeTask, and calls connectFromIntent, which
 * parses the extra, settles the destination directory and starts a ConnectionCheckTask thread.
 * Server text commands go through handleServerMessage: begin resets the batch, path lines add
 * de-duplicated target paths at progress 0, and end hands the list to the adapter and to a new
 * FileReceiver thread that reports through the handler. onDestroy stops the loader, handler,
 * server and receiver, and restores Wi-Fi from DragonflyActivity's state.
 */
package com.qihoo.explorer.transport;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.MainActivity;
import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.imageloader.AsyncImageLoader;
import com.qihoo.explorer.transport.worker.ConnectionHost;
import com.qihoo.explorer.transport.worker.FileReceiver;
import com.qihoo.explorer.transport.zxing.CaptureActivity;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.BitmapUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.WifiUtils;
import com.qihoo.explorer.view.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceiveFileActivity extends Activity implements View.OnClickListener {

	/**
	 * connectFromIntent accepts this extra only when splitting on '|' yields exactly three parts.
	 */
	public static final String EXTRA_AP_INFO = "ap_info";
	/**
	 * Optional destination directory; when it is empty, AppConstants.FILE_TRANSFER_PATH is used
	 * instead.
	 */
	public static final String EXTRA_RECEIVE_PATH = "receive_path";

	public static final int MSG_CONNECTED = 1101;
	public static final int MSG_FILE_LIST = 1102;
	public static final int MSG_PROGRESS = 1103;
	public static final int MSG_DONE = 1104;
	public static final int MSG_CANCEL = 1105;

	/**
	 * Compared against whole server messages in handleServerMessage; the path command keeps its
	 * trailing colon so that stripping it leaves only the ':'-separated paths.
	 */
	public static final String CMD_SEND_FILE_BEGIN = "send_file_begin";
	public static final String CMD_SEND_FILE_END = "send_file_end";
	public static final String CMD_SEND_FILE_PATH = "send_file_path:";
	public static final String CMD_GET_SEND_FILE_LIST = "get_send_file_list";
	public static final String CMD_SERVER_BUSY = "server_busy";

	public static final String TAG = ReceiveFileActivity.class.getSimpleName();
	// 进度条动画
	LinearLayout progressLayout;
	ImageView progressImage;
	AnimationDrawable progressAnim;

	// 操作按钮
	Button actionButton;

	// 空信息提示
	LinearLayout emptyLayout;
	TextView tipText;

	// 正在接收的文件名称列表
	ListView fileListView;
	ReceiveFileAdapter listAdapter;

	ConnectionHost server;
	FileReceiver receiveThread;
	String ip, name, password;
	String receivePath;// String directory to put receive file

	final int timeoutMs = 1000 * 60;
	final int MSG_RETRY = 101;
	/**
	 * Sent when the AP extra is missing or does not have three parts.
	 */
	final int MSG_INVALID_INFO = 102;

	private AsyncImageLoader iconCache;
	private boolean useCustomPath = false;

	/**
	 * Static, so it outlives single instances; keyed by full target path, with values where 100
	 * marks a finished file in refreshReceivedList. Cleared on every begin command.
	 */
	public static HashMap<String, Integer> fileProgressMap = new HashMap<String, Integer>();
	/**
	 * receivedFileNames collects paths during a batch; allFileNames is the snapshot given to the
	 * adapter and the FileReceiver on the end command.
	 */
	List<String> allFileNames = new ArrayList<String>();
	List<String> receivedFileNames = new ArrayList<String>();

	private Bitmap enterIcon = null;

	/**
	 * When true, handleBack asks for confirmation instead of finishing at once.
	 */
	boolean finished = false;

	/**
	 * Reaches a fixed point: each round passes the path through FileUtils.getUniqueFileName, then
	 * appends "(i)" if the result is already in pendingFiles. It stops when a round returns its
	 * input. Example: with "/d/a.jpg" pending and getUniqueFileName returning paths unchanged,
	 * round one yields "/d/a(1).jpg"; round two returns that path unchanged, so it is the result.
	 */
	private static String resolveUniqueName(String path, List<String> pendingFiles) {
		boolean found = false;
		String fileName = path;
		do {
			String name = FileUtils.getUniqueFileName(path);
			if (TextUtils.isEmpty(name)) {
				fileName = "";
			} else if (pendingFiles.isEmpty()) {
				fileName = name;
			} else {
				if (pendingFiles.contains(name)) {
					String ext = FileUtils.extractExtension(name);
					int i = 1;
					do {
						if (ext != null) {
							// Numbers are added to the base name, not chained: "a.jpg" becomes
							// "a(1).jpg", then "a(2).jpg". With no extension the number goes at
							// the end.
							fileName = FileUtils.removeExtension(name) + "(" + i + ")." + ext;
						} else {
							fileName = name + "(" + i + ")";
						}
						i++;
					} while (pendingFiles.contains(fileName));
				} else {// 文件名没有和已接收的文件或者正在接收的文件重复
					fileName = name;
				}
			}
			if (fileName.equals(path)) {
				found = true;
			} else {
				path = fileName;
			}
		} while (!found);
		return fileName;
	}

	Handler handler = new ReceiveFileHandler(this);

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.dragonfly_receive_file_title);

		ImageButton backButton = (ImageButton) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressImage = (ImageView) findViewById(R.id.progress_img);

		actionButton = (Button) findViewById(R.id.cancel_receive_btn);
		actionButton.setOnClickListener(this);

		tipText = (TextView) findViewById(R.id.empty_tip);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		iconCache = new AsyncImageLoader();
		iconCache.resumeAndEnsurePool();

		fileListView = (ListView) findViewById(R.id.receive_file_list);
		listAdapter = new ReceiveFileAdapter(this, this);
		fileListView.setAdapter(listAdapter);
		fileListView.setOnItemClickListener(new ReceiveItemClickListener(this));

		Bitmap decoded = BitmapFactory.decodeResource(this.getResources(), R.drawable.op_enter);
		// Bitmap drawn on rows whose progress reaches 100; if it is null, updateItemProgress never
		// shows the tick.
		enterIcon = BitmapUtils.tintBitmap(decoded, 68, 190, 48);

		handler.postDelayed(new ReceiveFileResumeTask(this), 100);
	}

	void showProgressAnimation() {
		progressImage.setImageDrawable(null);
		progressImage.clearAnimation();
		// getBackground is cast to AnimationDrawable, so this resource must be an animation list.
		progressImage.setBackgroundResource(R.anim.progress_round);
		progressAnim = (AnimationDrawable) progressImage.getBackground();
		progressAnim.start();
		progressImage.setVisibility(View.VISIBLE);
	}

	void stopProgressAnimation() {
		if (progressAnim != null) {
			progressAnim.stop();
		}
		progressLayout.setVisibility(View.GONE);
		fileListView.setVisibility(View.VISIBLE);
	}

	static void deleteFileIfExists(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * The tick and final icon change only at progress >= 100. Image files ask iconCache for a
	 * deferred thumbnail and show the cached drawable when there is one, else the generic file
	 * icon. The tag joins path and row index, e.g. "/d/a.jpg3".
	 */
	final void updateItemProgress(ReceiveViewHolder holder, int index, int progress) {
		if (progress < 100 || enterIcon == null) {
			holder.okImage.setVisibility(View.INVISIBLE);
		} else {
			holder.okImage.setVisibility(View.VISIBLE);
			holder.okImage.setImageBitmap(enterIcon);
		}
		holder.progressLayout.setProgress(progress);
		if (progress >= 100) {
			if (FileUtils.isImageFile(holder.path)) {
				holder.icon.setTag(holder.path + index);
				Drawable cached = iconCache.loadImageDeferred(index, holder.path, new ReceiveIconCallback(this, index));
				if (cached != null) {
					holder.icon.setImageDrawable(cached);
				} else {
					holder.icon.setImageBitmap(FileUtils.getFileIcon(holder.path));
				}
			} else {
				holder.icon.setImageBitmap(FileUtils.getFileIcon(holder.path));
			}
		}
	}

	void updateItemProgressByPath(String filePath, int progress) {
		// Walks only the rows currently on screen, and i is the child position rather than the
		// adapter position. Rows scrolled out of view are not touched here. The loop stops at the
		// first row whose path matches.
		int count = fileListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = fileListView.getChildAt(i);
			ReceiveViewHolder holder = (ReceiveViewHolder) view.getTag();
			if (filePath.equals(holder.path)) {
				updateItemProgress(holder, i, progress);
				break;
			}
		}
	}

	/**
	 * Single-pass version without getUniqueFileName: "a.txt" becomes "a(1).txt", or "a(2).txt" if
	 * that is also taken. A null or empty name becomes "".
	 */
	private static String ensureUniqueName(String fileName, List<String> pendingFiles) {
		if (TextUtils.isEmpty(fileName)) {
			fileName = "";
		} else if (!pendingFiles.isEmpty() && pendingFiles.contains(fileName)) {
			String ext = FileUtils.extractExtension(fileName);
			int i = 1;
			String candidate;
			do {
				if (ext != null) {
					candidate = FileUtils.removeExtension(fileName) + "(" + i + ")." + ext;
				} else {
					candidate = fileName + "(" + i + ")";
				}
				i++;
			} while (pendingFiles.contains(candidate));
			fileName = candidate;
		}
		return fileName;
	}

	void handleServerMessage(String message) {
		if (CMD_SEND_FILE_BEGIN.equals(message)) {
			receivedFileNames.clear();
			fileProgressMap.clear();
		} else if (message.startsWith(CMD_SEND_FILE_PATH)) {
			// replaceFirst treats the prefix as a regex; it has no special characters, so it is
			// removed literally.
			message = message.replaceFirst(CMD_SEND_FILE_PATH, "");
			String[] files = message.split(":");
			String fileName, temp;
			for (int i = 0; i < files.length; i++) {
				// getName keeps only the last path segment, so every file lands directly in
				// receivePath. Empty names, "." and ".." are skipped.
				fileName = new File(files[i]).getName();
				if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
					temp = receivePath + fileName;// 待接收的文件路径
					/**
					 * 需要对文件名处理
					 * 已接收(完整), OK
					 * 与新文件重名(未接收)
					 * 名字相同(确认是同名接收的文件)
					 * */
					fileName = resolveUniqueName(temp, receivedFileNames);
					// The same unique path is the key into fileProgressMap and the entry passed on
					// when the batch ends.
					receivedFileNames.add(fileName);
					fileProgressMap.put(fileName, 0);
				}
			}
		} else if (CMD_SEND_FILE_END.equals(message)) {
			// The copy gives the adapter and the receiver a list that the next begin command,
			// which clears receivedFileNames, does not empty.
			this.allFileNames.clear();
			this.allFileNames.addAll(receivedFileNames);

			listAdapter.setItems(this.allFileNames);
			listAdapter.notifyDataSetChanged();

			// Each end command starts a new receiver thread over the current list.
			receiveThread = new FileReceiver(allFileNames);
			receiveThread.setHandler(handler);
			receiveThread.start();
		} else if (CMD_SERVER_BUSY.equals(message)) {
			handler.sendEmptyMessage(MSG_CANCEL);
		}
	}

	private void connectFromIntent() {
		// Wi-Fi state is captured before connecting so that onDestroy can restore it afterwards.
		DragonflyActivity.refreshConnectState();
		String apInfo = getIntent().getStringExtra(EXTRA_AP_INFO);
		ContentValues values = null;
		if (!TextUtils.isEmpty(apInfo)) {
			String[] array = apInfo.split("\\|");
			if (array != null && array.length == 3) {
				values = new ContentValues(3);
				values.put("ip", array[0]);
				values.put("name", array[1]);
				values.put("password", array[2]);
			}
		}
		if (values == null) {
			handler.sendEmptyMessage(MSG_INVALID_INFO);
		} else {
			receivePath = getIntent().getStringExtra(EXTRA_RECEIVE_PATH);
			if (TextUtils.isEmpty(receivePath)) {
				useCustomPath = false;
				receivePath = AppConstants.FILE_TRANSFER_PATH;
			} else {
				useCustomPath = true;
				File dir = new File(receivePath);
				if (!dir.exists()) {
					boolean created = dir.mkdirs();
					// On failure the screen shows the illegal-path tip and returns without
					// starting any connection.
					if (!created) {// 接收路径非法
						tipText.setText(R.string.dragonfly_receive_file_path_illegal);
						emptyLayout.setVisibility(View.VISIBLE);
						fileListView.setVisibility(View.GONE);
						return;
					}
				}
				// The trailing separator lets handleServerMessage build paths by plain
				// concatenation.
				receivePath = dir.getAbsolutePath() + File.separator;// 目标路径以分割符结尾
			}
			ip = values.getAsString("ip");
			name = values.getAsString("name");
			password = values.getAsString("password");
			// All three fields must be non-empty; otherwise only a toast is shown and nothing
			// connects.
			if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
				Thread connectThread = new Thread(new ConnectionCheckTask(this));
				connectThread.start();
			} else {
				AndroidUtils.showToast(this, R.string.dragonfly_receive_file_QR_error);
			}
		}
	}

	private void startConnectThread() {
		Thread connectThread = new Thread(new ConnectionCheckTask(this));
		connectThread.start();
	}

	private void startScanThread() {
		ServerPollThread thread = new ServerPollThread(this);
		thread.start();
	}

	/**
	 * Keeps only entries at exactly 100. An empty result shows the "nothing received" tip and sets
	 * the button to "back"; otherwise the button offers to open the directory. onClick branches on
	 * this label.
	 */
	void refreshReceivedList() {
		List<String> newItems = new ArrayList<String>();
		for (String path : allFileNames) {
			if (fileProgressMap.containsKey(path) && fileProgressMap.get(path).intValue() == 100) {
				newItems.add(path);
			}
		}
		listAdapter.setItems(newItems);
		listAdapter.notifyDataSetChanged();
		if (newItems.isEmpty()) {
			tipText.setText(R.string.dragonfly_receive_file_nothing);
			emptyLayout.setVisibility(View.VISIBLE);
			fileListView.setVisibility(View.GONE);
			actionButton.setText(R.string.dragonfly_btn_back);
		} else {
			actionButton.setText(R.string.dragonfly_receive_file_go_dir);
		}
	}

	private void handleBack() {
		if (!finished) {
			finish();
		} else {
			String msg = getString(R.string.dragonfly_receive_file_finish_tip);
			new ConfirmDialog(this, new ReceiveDialogCallback(this)).setMessage(msg)
					.setTitle(getString(R.string.dragonfly_receive_file_finish_title))
					.setOkText(getString(R.string.dragonfly_receive_file_continue_receive))
					.setCancelText(getString(R.string.dragonfly_receive_file_cancel)).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			handleBack();
			break;

		case R.id.cancel_receive_btn:
			// The action depends on the button's current label. Any label other than the two
			// checked here just finishes.
			String text = actionButton.getText().toString();
			if (text.equals(getString(R.string.dragonfly_receive_file_go_dir))) {
				// Static fields on MainActivity carry the tab and path to open once this screen
				// closes.
				MainActivity.currentTab = NavigationMode.Dir;
				MainActivity.pendingPath = receivePath;
				if (useCustomPath) {// 自定义路径重新加载MainActivity,默认路径直接退出Activity即可
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
			} else if (text.equals(getString(R.string.dragonfly_receive_file_scan_again))) {
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragonfly_receive_list);

		initViews();

		connectFromIntent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is emptied before workers stop, so queued updates cannot reach destroyed
		// views.
		iconCache.stop();
		// Removes all pending callbacks and messages, whatever their token.
		handler.removeCallbacksAndMessages(null);
		if (server != null) {
			server.stop();
		}
		if (receiveThread != null) {
			receiveThread.shutdown();
			// The path the receiver reports as current is deleted after shutdown.
			deleteFileIfExists(receiveThread.getCurrentPath());
		}
		if (!DragonflyActivity.isConnected) {
			WifiUtils.disableWifi();
		} else {
			WifiUtils.enableSavedNetwork(DragonflyActivity.connectedName);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;

		case KeyEvent.KEYCODE_BACK:
			handleBack();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
