/*
 * Lets the user browse cloud folders and pick one as the target, creating folders along the way
 * and confirming with a background thread that sends the chosen paths. Each navigation calls
 * loadPath, which queues a database listing and optionally a network listing with TaskManager and
 * stores their ids; the handler methods below ignore any message whose arg2 is not the current id,
 * so replies for a folder the user has left are dropped. onResume registers a messenger and
 * reloads; onPause and onDestroy unregister and cancel both tasks.
 */
package com.qihoo.explorer.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.explorer.NavigationMode;
import com.qihoo.explorer.R;
import com.qihoo.explorer.callback.ActionCallback;
import com.qihoo.explorer.fragment.BrowseBaseFragment;
import com.qihoo.explorer.model.CloudNodeList;
import com.qihoo.explorer.task.CloudListDBTask;
import com.qihoo.explorer.task.CloudListNetTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.ErrnoMessages;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.FileUtils2;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.CreateFileDialog;
import com.qihoo.explorer.view.FileType;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.QPathLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChoosePathActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "ChoosePathActivity";
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_SEND_PATHS = "send_paths";

	private LinearLayout noLoginGuideView;

	ListView cloudList;
	private YunFileAdapter adapter;
	private QPathLayout pathLayout;
	TextView emptyTipView;
	LinearLayout emptyLayout;

	ProgressDialog2 createFolderDialog;
	ProgressDialog2 loadPathDialog;
	private final int requestCode = 1001;

    /**
     * Ids of the latest database and network listing tasks, -1 before the first load; replies are
     * matched against them through message.arg2.
     */
    int folderTaskId = -1;
    int netTaskId = -1;

    /**
     * Current folder in remote form; the listing maps returned by the tasks are looked up with
     * this exact key.
     */
    String currentPath = "/";

	private ActionCallback refreshListener = null;

	public Handler handler = new ChoosePathHandler(this);

	/**
	 * Converts the path to full form, queues a database listing and, if asked, a network listing,
	 * and overwrites the stored task ids so replies to earlier requests no longer match. The path
	 * bar shows the path converted back to remote form.
	 */
	final String loadPath(final String inputPath, final boolean refreshNetworkList) {
		final String fullPath = FileUtils2.fromRemotePath(inputPath);
		this.folderTaskId = TaskManager.getInstance().addTask(new CloudListDBTask(fullPath, false));

		if (refreshNetworkList) {
	        this.netTaskId = TaskManager.getInstance().addTask(new CloudListNetTask(fullPath, false));
		}
        this.pathLayout.setPath(FileUtils2.toRemotePath(fullPath));
        return fullPath;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new messenger is registered on every resume because onPause unregisters by TAG.
		TaskManager.getInstance().registerListener(new ChoosePathMessenger(this));
		
		// Without login the listing and path bar are hidden in favour of the login guide and
		// nothing is loaded; otherwise the current folder is reloaded with a network refresh.
		if (!UserHelper.isLoggedIn()) {	
			this.pathLayout.setVisibility(View.GONE);
			this.cloudList.setVisibility(View.GONE);
			this.noLoginGuideView.setVisibility(View.VISIBLE);
        } else {
			this.pathLayout.setVisibility(View.VISIBLE);
			this.cloudList.setVisibility(View.VISIBLE);
			this.noLoginGuideView.setVisibility(View.GONE);
			this.loadPath(this.currentPath, true);
        }
	}
	
	/**
	 * The dialog is created once and reused; its type holds the creating task's id, which the
	 * result handlers compare before dismissing it. Progress is shown at a fixed value of 1.
	 */
	final void showCreateFolderProgress(final int taskId) {
		if (null == this.createFolderDialog) {
			this.createFolderDialog = new ProgressDialog2(this);
			this.createFolderDialog.setTitle(getString(R.string.cloud_folder_creating));
			this.createFolderDialog.setProgressListener(new DirCreateListener(this));
			this.createFolderDialog.hideBackgroundButton();
		}
		
		this.createFolderDialog.setType(taskId);
		this.createFolderDialog.show();
		this.createFolderDialog.updateProgress(getString(R.string.cloud_folder_creating), 1);
	}

    private void bindViews() {
        final ImageButton leftBtn = (ImageButton) this.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
        
        Button rightBtn = (Button) this.findViewById(R.id.right_btn);
        rightBtn.setText(R.string.cancel);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        
        TextView titleText = (TextView) this.findViewById(R.id.title_text);
        titleText.setText(R.string.choose_where);

        ImageView rightDivider = (ImageView) this.findViewById(R.id.right_line);
        rightDivider.setVisibility(View.VISIBLE);
        
        this.emptyTipView = (TextView) this.findViewById(R.id.empty_tip);
        this.emptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);

        this.noLoginGuideView = (LinearLayout) this.findViewById(R.id.no_login_guide_view);
        final Button loginBtn = (Button) this.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        final Button regBtn = (Button) this.findViewById(R.id.reg_btn);
        regBtn.setOnClickListener(this);

        this.pathLayout = (QPathLayout) this.findViewById(R.id.qpath_layout);
        this.pathLayout.setSearchButtonVisible(false);

        this.pathLayout.setSearchCallback(new PathChangeListener(this));
        
        Button createDirBtn = (Button) this.findViewById(R.id.toolbar_new_dir);
        createDirBtn.setOnClickListener(this);
        Button confirmUploadBtn = (Button) this.findViewById(R.id.toolbar_confirm_upload);
        confirmUploadBtn.setOnClickListener(this);
        
        this.cloudList = (ListView) findViewById(R.id.cloud_list);
        this.cloudList.setOnItemClickListener(this);
        
        this.adapter = new YunFileAdapter(this, this);
        this.cloudList.setAdapter(adapter);
    }

	/**
	 * Dismisses the progress dialog only if it belongs to this task. Code 2008 logs the user out;
	 * 0 and codes of 100000 or more go to showErrorIfAny, which shows a toast only for 0; any
	 * other code shows the message ErrnoMessages gives for it.
	 */
	final void handleCreateFolderError(final Message message) {
		final int errorCode = message.arg1;
		final int taskId = message.arg2;
		if (null != this.createFolderDialog && this.createFolderDialog.isShowing() && this.createFolderDialog.getType() == taskId) {
			this.createFolderDialog.dismiss();
		}
		
		if (2008 == errorCode) {
			UserHelper.logout();
		} else {
			if (errorCode == 0 || errorCode >= 100000) {
				showErrorIfAny(errorCode);
			} else {
				final String errorMessage = ErrnoMessages.getErrorMessage(errorCode);
				AndroidUtils.showToast(errorMessage);
			}
		}
	}

	/**
	 * Same dialog and error handling as handleCreateFolderError, after which the current folder is
	 * reloaded from database and network so a new folder appears.
	 */
	final void handleCreateFolderResult(final Message message) {
		final int errorCode = message.arg1;
		final int taskId = message.arg2;
		if (null != this.createFolderDialog && this.createFolderDialog.isShowing() && this.createFolderDialog.getType() == taskId) {
			this.createFolderDialog.dismiss();
		}
		
		if (2008 == errorCode) {
			UserHelper.logout();
		} else {		
			if (errorCode == 0 || errorCode >= 100000) {
	            showErrorIfAny(errorCode);
			} else {
				final String errorMessage = ErrnoMessages.getErrorMessage(errorCode);
				AndroidUtils.showToast(errorMessage);
			}
		}
		
        this.loadPath(this.currentPath, true);
	}

    private static void showErrorMessage(final int errno) {
        AndroidUtils.showToast(ErrnoMessages.getErrorMessage(errno));
    }
    
    /**
     * Shows the empty placeholder instead of the list exactly when the adapter holds no items.
     */
    final void updateEmptyState() {
		if (getAdapter().getCount() == 0) {
	        emptyLayout.setVisibility(View.VISIBLE);
	        cloudList.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			cloudList.setVisibility(View.VISIBLE);
		}
    }

    /**
     * The dialog is built once and reused across confirms; SendPathsThread then runs off the main
     * thread while it is shown.
     */
    private void loadPathList() {
		if (null == loadPathDialog) {
			loadPathDialog = new ProgressDialog2(this, true);
			loadPathDialog.setTitle(getString(R.string.upload_load_path_list));
			loadPathDialog.setProgressListener(new DirCreateListener(this));
		}
        loadPathDialog.show();
		new SendPathsThread(this).start();
    }

    /**
     * Formats the current time with year, month and day marked by Chinese characters, then hours,
     * minutes and seconds.
     */
    static String formatNow() {
        String format="yyyy年MM月dd日    HH:mm:ss";
        SimpleDateFormat sdf  =  new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

	final YunFileAdapter getAdapter() {
		if (null == this.adapter) {
			this.adapter = new YunFileAdapter(this, this);
		}
		return this.adapter;
	}

    /**
     * Only errno 0 produces a toast here; every other value returns without showing anything.
     */
    private static void showErrorIfAny(final int errno) {
        switch (errno) {
        case 0: {
            showErrorMessage(errno);
            return;
        }
        }
    }

	/**
	 * Handles a failed network listing for the current task only; a null node list is ignored, and
	 * errno follows the same 2008, 0 and 100000-and-above rules as folder creation.
	 */
	final void handleNetListError(final Message message) {
		if (message.arg2 == this.netTaskId) {
			final CloudNodeList nodeList = (CloudNodeList) message.obj;
			if (nodeList != null) {
                final int errno = nodeList.errno;
	        	if (2008 == errno) {
	        		UserHelper.logout();
				} else {
                    if (errno == 0 || errno >= 100000) {
                        showErrorIfAny(errno);
                    } else {
                        final String errorMessage = ErrnoMessages.getErrorMessage(errno);
                        AndroidUtils.showToast(errorMessage);
                    }
				}
			}
		}
	}

	/**
	 * When the current database listing starts, the adapter is cleared and the loading placeholder
	 * shown, so the previous folder's rows do not stay visible.
	 */
	final void onFolderDbLoading(final Message message) {
		if (message.arg2 == this.folderTaskId) {
			this.emptyTipView.setText(R.string.data_loading);
	        this.emptyLayout.setVisibility(View.VISIBLE);
	        this.cloudList.setVisibility(View.GONE);
	        getAdapter().clear();
	        getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Applies the network listing for the current folder; an empty result here shows the
	 * no-folders text.
	 */
	final void onNetFolderLoaded(final Message message) {
		if (message.arg2 == this.netTaskId) {
        	final HashMap nodeListMap = (HashMap) message.obj;      
            if (nodeListMap.containsKey(this.currentPath)) {          
              	final ArrayList nodeList = (ArrayList) nodeListMap.get(this.currentPath);
        		getAdapter().setFolderItems(nodeList);                       
                getAdapter().notifyDataSetChanged();
        		
                if (getAdapter().getCount() == 0) {
        			this.emptyTipView.setText(R.string.no_folders);
        		} else {
        			this.emptyTipView.setText(R.string.data_loading);
        		}
        		updateEmptyState();
         	} 				
		}
	}

	/**
	 * Applies the database listing; an empty result keeps the loading text, since a network
	 * listing may still fill the folder.
	 */
	final void onFolderDbLoaded(final Message message) {
      	if (message.arg2 == this.folderTaskId) {
			final HashMap nodeListMap = (HashMap) message.obj;           	
            if (nodeListMap.containsKey(this.currentPath)) {          
              	final ArrayList nodeList = (ArrayList) nodeListMap.get(this.currentPath); 
        		getAdapter().setFolderItems(nodeList);   
                getAdapter().notifyDataSetChanged();
              		
                if (getAdapter().getCount() == 0) {
        			this.emptyTipView.setText(R.string.data_loading);
        		}
        		updateEmptyState();
            } 	
      	}
	}

	/**
	 * The network listing came back empty; the no-folders text is set only if the adapter is also
	 * empty after the database results.
	 */
	final void onNetListEmpty(final Message message) {
		if (message.arg2 == this.netTaskId) {
			if (getAdapter().getCount() == 0) {
				this.emptyTipView.setText(R.string.no_folders);
			}
			updateEmptyState();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn: {
			final Intent loginIntent = new Intent(ChoosePathActivity.this,
					LoginActivity.class);
			startActivity(loginIntent);	
			break;
		}
		case R.id.reg_btn: {
			final Intent regIntent = new Intent(ChoosePathActivity.this,
					RegActivity.class);
			startActivity(regIntent);
			break;
		}		
		case R.id.right_btn:
		case R.id.left_btn: {
			ChoosePathActivity.this.finish();
			break;
		}
		case R.id.toolbar_new_dir:
			final NewFolderListener listener = new NewFolderListener(ChoosePathActivity.this);
			// The default name is made unique in the folder shown here, where NewFolderListener
			// creates it.
			final CreateFileDialog cfDialog = new CreateFileDialog(ChoosePathActivity.this, 
					FileType.FOLDER, NavigationMode.Cloud, FileUtils2.fromRemotePath(this.currentPath), listener);
			cfDialog.setTitle(getString(R.string.input_new_folder_name)).show();
			break;
		// Loads and sends the chosen paths; control then reaches the default case, which only
		// breaks.
		case R.id.toolbar_confirm_upload:
			loadPathList();
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_choose_path);
		
		this.bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null as the token removes all pending callbacks and messages.
		this.handler.removeCallbacksAndMessages(null);
        // Repeats the onPause cleanup so no listener or listing task outlives the screen.
        TaskManager.getInstance().unregisterListener(TAG);
		TaskManager.getInstance().cancelTask(this.folderTaskId);
		TaskManager.getInstance().cancelTask(this.netTaskId);
		FileUtils2.removeRefreshListener(refreshListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows carrying a FileItemHolder tag open that folder with a network refresh; rows without
		// one are ignored.
		final FileItemHolder holder = (FileItemHolder) view.getTag();
		if (holder != null) {
			this.currentPath = holder.remoteName;
			this.loadPath(this.currentPath, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back moves to the parent folder and reloads only from the database, without a network
		// listing; at the root or with an empty path it closes the screen. The key counts as
		// handled either way, and any other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(this.currentPath)
					&& !BrowseBaseFragment.isRootPath(this.currentPath)) {
				this.currentPath = FileUtils.getParentDirectory(this.currentPath);
				this.loadPath(this.currentPath, false);
			} else {
				finish();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		
        // 清空相关任务
        TaskManager.getInstance().unregisterListener(TAG);
        // Both listing tasks are cancelled while paused, and onResume queues them again for the
        // current folder.
        TaskManager.getInstance().cancelTask(this.folderTaskId);
        TaskManager.getInstance().cancelTask(this.netTaskId);
	}
}
