/*
 * Lets the user pick a cloud folder as the upload destination for the local files selected in
 * BrowseCategoryFragment. onCreate flattens that selection into the static localPaths list,
 * expanding each directory through listFilePaths. onResume either shows the guide view when no
 * network is available or browses currentPath, which submits a CollectThread to a three-thread
 * executor. loadCloudFiles reads child rows from the cloud file provider and posts ACTION_UP to
 * the PathHandler. Confirming runs startUpload, and prepareUploadTasks turns localPaths into
 * TransportTaskInfo entries that replace BaseTransportActivity.transportTasks.
 */
package com.qihoo.explorer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.db.FileProviderUri;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;
import com.qihoo.explorer.util.ConnectivityUtils;
import com.qihoo.explorer.util.DialogUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.NetworkUtils2;
import com.qihoo.explorer.model.TransportTaskInfo;
import com.qihoo.explorer.view.FolderType;
import com.qihoo.explorer.view.LoadingDialog;
import com.qihoo.explorer.view.NewFolderDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChoosePathActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageView upDirButton;
	private Button newDirButton;
	private Button confirmButton;
	TextView pathText;
	ListView cloudList;
	CloudFileAdapter fileAdapter;
	private TextView cancelView;
	private static final int PAGE_SIZE = 9;
	private LinearLayout noLoginGuideView;
	LoadingDialog loadingDialog;
	/**
	 * Static so that the static prepareUploadTasks can prefix remote file names with it. It is
	 * reset to "/" in every onCreate.
	 */
	static String currentPath;
	String currentDir;
	Context context;
	AlertDialog confirmDialog;
	private Button loginButton;
	private Button regButton;
	List<YunFile> cachedFiles;
	/**
	 * pendingBack is set when Back is pressed while a browse is running, and browseDirectory
	 * clears it again on each new browse.
	 */
	boolean pendingBack = false;
	boolean isNavigating = false;
	boolean goingUp = false;
	public static final String TAG = "ChoosePathActivity";
	private static final int REQUEST_CODE_LOGIN = 0x03E9;
	private ExecutorService executor;
	private Thread transferThread;
	private static final String CHOOSE_MODE = "choose";
	private static final int TIMEOUT_SECONDS = 60;
	private static final int RETRY_SECONDS = 61;
	List<YunFile> childFiles;
	List<YunFile> uploadList = new ArrayList<YunFile>();
	public static final String SORT_KEY = "J";
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_FILE = 1;
	Uri queryUri = FileProviderUri.CLOUD_FILE_URI;
	ContentResolver contentResolver;
	public static final int STATE_IDLE = 2;
	public static final int STATE_LOADING = 3;
	public static final int STATE_DONE = 4;
	public static final int STATE_ERROR = 5;
	public static final int ACTION_UP = 6;
	public static final int ACTION_NEW_DIR = 7;
	public static final int ACTION_CONFIRM = 8;
	public static final int SORT_NAME = 0;
	public static final int SORT_TIME = 1;
	private boolean isLoading = false;
	ProgressDialog2 createFolderDialog;
	ProgressDialog2 uploadReadyDialog;
	public Handler handler = new PathHandler(this);
	/**
	 * Static and shared across instances, so onCreate appends to it and onDestroy must empty it.
	 * Without the clear, a later instance would upload entries left from an earlier selection.
	 */
	private static List<String> localPaths = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_path);
		
		context = this;
		contentResolver = context.getContentResolver();
		currentPath = "/";
		// Three worker threads serve every browseDirectory request for this activity until
		// onDestroy shuts the pool down.
		executor = Executors.newFixedThreadPool(3);
		uploadReadyDialog = new ProgressDialog2(this, true);
		uploadReadyDialog.setMessageText(getString(R.string.upload_ready));
		uploadReadyDialog.applyStyle();
		// Not cancelable, so the user cannot dismiss it while an upload is being prepared.
		uploadReadyDialog.setCancelable(false);
		
		noLoginGuideView = (LinearLayout) findViewById(R.id.no_login_guide_view);
		loginButton = (Button)findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		regButton = (Button)findViewById(R.id.reg_btn);
		regButton.setOnClickListener(this);
		// A selected directory contributes every path that listFilePaths returns for it, and a
		// plain file contributes its absolute path. Duplicate selections are added twice.
		List<String> selectedPath = BrowseCategoryFragment.getSelectedPaths();
		for(String path : selectedPath){
			File localFile = new File(path);
			if(localFile.isDirectory()){
				List<String> dirPaths = BrowseCategoryFragment.listFilePaths(path);
				localPaths.addAll(dirPaths);
			}else{
				localPaths.add(localFile.getAbsolutePath());
			}
		}
		
		loadingDialog = new LoadingDialog(this, (byte) 0);
		pathText = (TextView)findViewById(R.id.path_text);
		newDirButton = (Button)findViewById(R.id.TOOLBAR_NEW_DIR);
		newDirButton.setOnClickListener(this);
		confirmButton = (Button)findViewById(R.id.TOOLBAR_CONFIRM_UPLOAD);
		confirmButton.setOnClickListener(this);
		cancelView = (TextView)findViewById(R.id.cancel_upload);
		cancelView.setOnClickListener(this);
		upDirButton = (ImageView)findViewById(R.id.updir_upload);
		upDirButton.setOnClickListener(this);
		cloudList = (ListView)findViewById(R.id.cloud_list);
		cloudList.setOnItemClickListener(this);
		fileAdapter = new CloudFileAdapter(context, this);
		cloudList.setAdapter(fileAdapter);
	}

	/**
	 * Performs the same expansion of the selected paths into localPaths as onCreate.
	 */
	private static void collectLocalPaths(){
		for(String path : BrowseCategoryFragment.getSelectedPaths()){
			File localFile = new File(path);
			if(localFile.isDirectory()){
				localPaths.addAll(BrowseCategoryFragment.listFilePaths(path));
			}else{
				localPaths.add(localFile.getAbsolutePath());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		localPaths.clear();
		// shutdown lets browse tasks that are already queued finish, but the pool rejects any new
		// ones.
		executor.shutdown();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// At the root, or when no path is set, the up button closes the screen. Otherwise it marks
		// goingUp and browses the parent, so "/a/b" leads to FileUtils.getParentPath("/a/b").
		case R.id.updir_upload:{
			if(currentPath == null){
				finish();
			} else {
				if("/".equals(currentPath)){
					finish();
				} else {
					goingUp = true;
					browseDirectory(FileUtils.getParentPath(currentPath));
				}
				
			}
			break;
		}
		case R.id.cancel_upload:{
			finish();
			break;
		}
		case R.id.login_btn:{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.reg_btn:{
			Intent regIntent = new Intent(this, RegActivity.class);
			startActivity(regIntent);
			break;
		}
		case R.id.TOOLBAR_NEW_DIR:{
			NewFolderDialog newDialog = new NewFolderDialog(this, FolderType.FOLDER, CloudSource.Cloud, new NewFolderListener(this));
			newDialog.show();
			break;
		}
		case R.id.TOOLBAR_CONFIRM_UPLOAD:{
			// An empty path label means no destination was ever shown, so the user gets a message
			// instead of an upload.
			if(TextUtils.isEmpty(pathText.getText())){
				DialogUtils.showMessage(this, R.string.not_have_avaliable_list);
			}else{
				// The warning dialog is always built, but it is shown only on a network that is
				// neither "wifi" nor "unknown". Those two types upload at once.
				confirmDialog = DialogUtils.createDialog(this,
						R.string.warning,
						getString(R.string.not_wifi_network),
						R.string.ok,
						new ConfirmListener(this),
						R.string.cancel,
						new CancelListener(this));
				if(ConnectivityUtils.getNetworkType().equals("wifi")||
						ConnectivityUtils.getNetworkType().equals("unknown")){
					startUpload();
				}else{
					confirmDialog.show();
				}
			}
			break;
		}
		}
	}
	/**
	 * Each local file becomes one task whose remote name is currentPath plus the file name. For
	 * example, "a.txt" at currentPath "/" becomes "/a.txt". The previous contents of
	 * transportTasks are discarded.
	 */
	public static void prepareUploadTasks(){
		List<TransportTaskInfo> tasks = new ArrayList<TransportTaskInfo>();
		for(String path : localPaths){
			File localFile = new File(path);
			TransportTaskInfo task = new TransportTaskInfo();
			task.fullpath = localFile.getAbsolutePath();
			task.localFileName = localFile.getAbsolutePath();
			task.name = localFile.getName();
			task.remoteFileName = currentPath+localFile.getName();
			task.time = formatNow();
			task.modifyTime = localFile.lastModified();
			task.size = localFile.length();
			task.status = 100;
			tasks.add(task);
		}
		BaseTransportActivity.transportTasks.clear();
		BaseTransportActivity.transportTasks.addAll(tasks);
	}
	/**
	 * Creates a new SimpleDateFormat on each call and returns the current local time as year,
	 * month and day followed by the time of day.
	 */
	private static String formatNow(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
		Date currentWhen = new Date(System.currentTimeMillis());
		String whenString = sdf.format(currentWhen);
		return whenString;
	}

	private static boolean isRootPath(String path){
		return "/".equals(path);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The loading dialog is shown before the empty check, so an empty adapter must stop, reset
		// and dismiss it again. Otherwise the clicked entry's name is passed to browseDirectory.
		loadingDialog.getAnimation().start();
		loadingDialog.show();
		List<YunFile> files = fileAdapter.getFiles();
		if(files!=null&&files.size()>0){
			browseDirectory(files.get(position).name);
		}else{
			loadingDialog.getAnimation().stop();
			loadingDialog.resetAnimation();
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Marks navigation as in progress and shows the loading dialog before queuing the work. The
	 * Thread object only serves as a Runnable for the executor and is never started itself.
	 * Nothing is queued while isLoading is true.
	 */
	final void browseDirectory(String dir) {
		isNavigating = true;
		currentDir = dir;
		pendingBack = false;
		loadingDialog.getAnimation().start();
		loadingDialog.show();
		transferThread = new Thread(new CollectThread(this,dir));
		if(!isLoading){
			executor.execute(transferThread);
		}
	}
	/**
	 * Back during a running browse only records pendingBack and clears isNavigating, without
	 * leaving. Otherwise it moves up a level like the up button, or finishes at the root. Other
	 * keys return false so that default handling still applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isNavigating){
				pendingBack = true;
				isNavigating = false;
			} else {
				if(currentPath!=null){
					if(!"/".equals(currentPath)){
						goingUp = true;
						browseDirectory(FileUtils.getParentPath(currentPath));
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		} else {
			handled = false;
		}
		return handled;
	}
	/**
	 * Runs on every resume. When the network is available, it reloads currentPath each time so the
	 * list reflects any changes.
	 */
	private void updateViewState(){
		if(!NetworkUtils2.isAvailable()){
				pathText.setVisibility(View.GONE);
				cloudList.setVisibility(View.GONE);
				noLoginGuideView.setVisibility(View.VISIBLE);
		} else {
			pathText.setVisibility(View.VISIBLE);
			cloudList.setVisibility(View.VISIBLE);
			noLoginGuideView.setVisibility(View.GONE);
			browseDirectory(currentPath);
		}
	}
	@Override
	protected void onResume() {
		updateViewState();
		super.onResume();
	}
	/**
	 * Selects rows whose parent_path equals dir and whose type is "1", ordered by type descending.
	 * Each row's columns are copied into a YunFile, but parent_path is read and not copied.
	 * ACTION_UP with dir is posted only when at least one row matched, message 1 is sent when the
	 * query returns a null cursor, and an empty result posts nothing.
	 */
	private void loadCloudFiles(String dir){
		String[] projection = {
				"attribute", 
	      		 "count_size", 
	      		 "create_time", 
	      		 "favorite", 
	      		 "file_hash",
	      		 "modify_time",
	      		 "name",
	      		 "nid",
	      		 "pid",
	      		 "preview",
	      		 "qid",
	      		 "scid",
	      		 "status",
	      		 "thumb",
	      		 "type",
	      		 "version",
	      		 "parent_path"
	       };
		Cursor findResult = contentResolver.query(queryUri, projection, "parent_path = ? and type = ?", new String[]{dir, String.valueOf(1)}, "type DESC");
		childFiles = new ArrayList<YunFile>();
		if(findResult!=null){
			if(findResult.getCount()>0){
				while(findResult.moveToNext()){
					YunFile childFile = new YunFile();
					childFile.attribute = findResult.getInt(findResult.getColumnIndex("attribute"));
					childFile.count_size = findResult.getLong(findResult.getColumnIndex("count_size"));
					childFile.create_time = findResult.getLong(findResult.getColumnIndex("create_time"));
					childFile.favorite = findResult.getInt(findResult.getColumnIndex("favorite"));
					childFile.file_hash = findResult.getString(findResult.getColumnIndex("file_hash"));
					childFile.modify_time = findResult.getLong(findResult.getColumnIndex("modify_time"));
					childFile.name = findResult.getString(findResult.getColumnIndex("name"));
					childFile.nid = findResult.getString(findResult.getColumnIndex("nid"));
					childFile.pid = findResult.getString(findResult.getColumnIndex("pid"));
					childFile.preview = findResult.getString(findResult.getColumnIndex("preview"));
					childFile.qid = findResult.getString(findResult.getColumnIndex("qid"));
					childFile.scid = findResult.getString(findResult.getColumnIndex("scid"));
					childFile.status = findResult.getInt(findResult.getColumnIndex("status"));
					childFile.thumb = findResult.getString(findResult.getColumnIndex("thumb"));
					childFile.type = findResult.getInt(findResult.getColumnIndex("type"));
					childFile.version = findResult.getInt(findResult.getColumnIndex("version"));
					childFiles.add(childFile);
				}
			}
			if(childFiles.size()>0){
				handler.obtainMessage(ACTION_UP, dir).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}
		
		/**
		 * The upload runs on its own UploadThread rather than on the browse executor, so it does
		 * not wait behind queued browse tasks.
		 */
		final void startUpload() {
			uploadReadyDialog.show();
			UploadThread upLoadThread = new UploadThread(this);
			upLoadThread.start();
		}
		/**
		 * A null or empty name does nothing, because TextUtils.isEmpty covers both. Any other name
		 * shows a non-cancelable progress dialog and runs CreateFolderTask on a new thread.
		 */
		private void createCloudFolder(final String dirname) {
			if (!TextUtils.isEmpty(dirname)) {
				createFolderDialog = new ProgressDialog2(this, true);
				createFolderDialog.setMessageText(getString(R.string.cloud_folder_creating));
				createFolderDialog.applyStyle();
				createFolderDialog.setCancelable(false);
				createFolderDialog.show();
				CreateFolderTask createTask = new CreateFolderTask(this, dirname);
				Thread createFolderThread = new Thread(createTask);
				createFolderThread.start();
			}
		}

}
