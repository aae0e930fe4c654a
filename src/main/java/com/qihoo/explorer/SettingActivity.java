/*
 * Runs the settings screen. onCreate copies boolean options from CommonPreferences into fields,
 * binds the rows to this activity as click listener, and onClick flips a flag, writes it back and
 * redraws its toggle image. The cloud account header is drawn from cached account values, then
 * refreshed through UserHelper.fetchUserInfo. Cache cleaning and recycle-bin emptying run as
 * TaskManager tasks whose ids tag a ProgressDialog2, so onCacheCleaned and onRecycleEmptied
 * dismiss only the dialog of the matching task. onResume recomputes the labels on every return,
 * and the task listener registered in onCreate is removed in onDestroy.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.explorer.cloud.DownloadListActivity;
import com.qihoo.explorer.cloud.LoginActivity;
import com.qihoo.explorer.cloud.UploadListActivity;
import com.qihoo.explorer.config.AccountPreferences;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.task.CacheClearTask;
import com.qihoo.explorer.task.RecycleEmptyTask;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.update.UpdateHelper;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.RecycleHelper;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.AboutDialog;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.SeekBarDialog;

public class SettingActivity extends Activity implements View.OnClickListener {

	public final String TAG = "SettingActivity"; //$NON-NLS-1$
	public static final String GROUP_KEY = "G"; //$NON-NLS-1$
	/**
	 * These booleans mirror stored preferences, and their initial values equal the getBoolean
	 * defaults used when the keys are missing; onClick flips the field and then writes it, so
	 * field and store stay in step while the activity lives.
	 */
	private boolean showHiddenFiles = false;
	private boolean useSymbolEmo = true;
	private boolean autoScan = true;
	private boolean filterCategory = true;
	private boolean showSystemDir = false;
	private boolean showDirMeaning = true;
	private boolean showHiddenBigFile = true;
	/**
	 * Unlike the other flags, this one is read through RecycleHelper.isRecycleEnabled but written
	 * under "is_use_recycle_bin".
	 */
	private boolean useRecycleBin = true;

	CommonPreferences prefs;

	private ImageButton hiddenFilesToggle;
	private ImageButton symbolEmoToggle;
	TextView cacheSizeText;
	/**
	 * Created on first use and reused for later cleanings; its type is set to the current task id
	 * each time it is shown.
	 */
	ProgressDialog2 cleanCacheDialog;

	private ImageButton filterCategoryToggle;
	private ImageButton autoScanToggle;

	private ImageButton systemDirToggle;
	private ImageButton dirMeaningToggle;

	private RelativeLayout yunpanUserLayout;
	private RelativeLayout uploadDetailLayout;
	private RelativeLayout downloadDetailLayout;
	private RelativeLayout logoutLayout;
	ImageView userAvatar;
	private TextView userNameText;
	private LinearLayout userInfoLayout;
	private TextView capacityText;
	private ProgressBar capacityProgress;
	private TextView loginNowTip;

	private ImageButton bigFileToggle;
	private TextView bigFileSizeText;

	private ImageButton recycleBinToggle;
	TextView recycleBinSizeText;
	/**
	 * Same lazy, reused pattern as cleanCacheDialog, keyed by the recycle-empty task id.
	 */
	ProgressDialog2 recycleEmptyDialog;
	private TextView recycleBinMaxSizeText;

	Handler handler = new SettingHandler(this);

	private static final int FLAG_ONE = 1;
	private static final int FLAG_THREE = 3;

	/**
	 * Preferences are read before the views are bound because setToggleState draws each toggle
	 * from the field values loaded here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		prefs = CommonPreferences.getInstance();
		showHiddenFiles = prefs.getBoolean("need_to_show_hidden_files", false);
		useSymbolEmo = prefs.getBoolean("is_use_symbol_emo", true);
		autoScan = prefs.getBoolean("is_auto_scan_option", true);
		filterCategory = prefs.getBoolean("is_checked_filter_category_option", true);
		showSystemDir = prefs.getBoolean("need_show_system_dir_option", false);
		showDirMeaning = prefs.getBoolean("need_show_dir_meaning_option", true);
		showHiddenBigFile = prefs.getBoolean("need_show_hidden_big_file_option", true);
		// The recycle flag comes from RecycleHelper rather than a prefs key, matching how
		// loadPreferences reads it.
		useRecycleBin = RecycleHelper.isRecycleEnabled();

		((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.setting);

		((RelativeLayout) findViewById(R.id.setting_show_hidden_layout)).setOnClickListener(this);
		hiddenFilesToggle = (ImageButton) findViewById(R.id.setting_show_hidden_file_status);
		setToggleState(hiddenFilesToggle, showHiddenFiles);

		((RelativeLayout) findViewById(R.id.setting_use_symbol_emo_layout)).setOnClickListener(this);
		symbolEmoToggle = (ImageButton) findViewById(R.id.setting_use_symbol_emo_status);
		setToggleState(symbolEmoToggle, useSymbolEmo);

		// cache
		((RelativeLayout) findViewById(R.id.setting_clean_cache_layout)).setOnClickListener(this);
		cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
		((RelativeLayout) findViewById(R.id.setting_function_manager_layout)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.setting_filter_category_layout)).setOnClickListener(this);
		filterCategoryToggle = (ImageButton) findViewById(R.id.setting_filter_category_status);
		setToggleState(filterCategoryToggle, filterCategory);
		((RelativeLayout) findViewById(R.id.setting_auto_scan_layout)).setOnClickListener(this);
		autoScanToggle = (ImageButton) findViewById(R.id.setting_auto_scan_status);
		setToggleState(autoScanToggle, autoScan);

		((RelativeLayout) findViewById(R.id.setting_show_system_dir_layout)).setOnClickListener(this);
		systemDirToggle = (ImageButton) findViewById(R.id.setting_show_system_dir_status);
		setToggleState(systemDirToggle, showSystemDir);
		((RelativeLayout) findViewById(R.id.setting_show_dir_meaning_layout)).setOnClickListener(this);
		dirMeaningToggle = (ImageButton) findViewById(R.id.setting_show_dir_meaning_status);
		setToggleState(dirMeaningToggle, showDirMeaning);
		
		// Login state is sampled once here to show or hide the upload, download and logout rows;
		// refreshUserInfo in onResume resets them from the current state afterwards.
		boolean isLoggedIn = UserHelper.isLoggedIn();
		yunpanUserLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_user_layout);
		yunpanUserLayout.setOnClickListener(this);
		uploadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_upload_detail_layout);
		uploadDetailLayout.setOnClickListener(this);
		uploadDetailLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		downloadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_download_detail_layout);
		downloadDetailLayout.setOnClickListener(this);
		downloadDetailLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		logoutLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_logout_layout);
		logoutLayout.setOnClickListener(this);
		logoutLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		loginNowTip = (TextView) findViewById(R.id.login_now_tip);
		userNameText = (TextView) findViewById(R.id.user_name);
		userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
		capacityText = (TextView) findViewById(R.id.user_capacity_text);
		capacityProgress = (ProgressBar) findViewById(R.id.user_capacity_progress);		

		// big file
		((RelativeLayout) findViewById(R.id.setting_show_hidden_big_file_layout)).setOnClickListener(this);
		bigFileToggle = (ImageButton) findViewById(R.id.setting_show_hidden_big_file_status);
		setToggleState(bigFileToggle, showHiddenBigFile);
		bigFileSizeText = (TextView) findViewById(R.id.setting_big_file_size);
		((RelativeLayout) findViewById(R.id.setting_big_file_size_layout)).setOnClickListener(this);

		// recycle bin
		((RelativeLayout) findViewById(R.id.setting_enable_recycle_bin_layout)).setOnClickListener(this);
		recycleBinToggle = (ImageButton) findViewById(R.id.setting_enable_recycle_bin_status);
		setToggleState(recycleBinToggle, useRecycleBin);
		recycleBinSizeText = (TextView) findViewById(R.id.setting_empty_recycle_bin_size);
		((RelativeLayout) findViewById(R.id.setting_empty_recycle_bin_layout)).setOnClickListener(this);
		recycleBinMaxSizeText = (TextView) findViewById(R.id.setting_recycle_bin_max_size);
		((RelativeLayout) findViewById(R.id.setting_recycle_bin_max_size_layout)).setOnClickListener(this);

		// other
		((RelativeLayout) findViewById(R.id.setting_net_update_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_feedback_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_experience_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_protocol_layout)).setOnClickListener(this);
		((TextView) findViewById(R.id.setting_version)).setText(AndroidUtils.getVersionName());
		((RelativeLayout) findViewById(R.id.setting_about_layout)).setOnClickListener(this);

		// register message listener
		TaskManager.getInstance().registerListener(new SettingMessageRelay(this));
	}

	/**
	 * The minimum size is stored as a string with "50" as default and parsed by Integer.valueOf,
	 * which throws NumberFormatException if a non-numeric value was stored; for a stored "120" the
	 * label is formatted with 120.
	 */
	final void refreshBigFileSize() {
		int size = Integer.valueOf(prefs.getString("clean_big_file_min_size", String.valueOf(50)));
		bigFileSizeText.setText(getString(R.string.setting_big_file_min_size, size));
	}

	/**
	 * Starts LoginActivity only when no user is logged in; a logged-in user gets no action, as in
	 * the onClick case for the account row.
	 */
	private void openLoginIfNeeded() {
		if (!UserHelper.isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void openUploadList() {
		Intent intent = new Intent(this, UploadListActivity.class);
		startActivity(intent);
	}

	private void openDownloadList() {
		Intent intent = new Intent(this, DownloadListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The dialog only asks; the sign-out itself runs in SettingLogoutListener once the user
	 * confirms.
	 */
	private void confirmLogout() {
		ConfirmDialog dialog = new ConfirmDialog(this, new SettingLogoutListener(this));
		dialog.setTitle(getString(R.string.setting_yunpan_logout)).setMessage(
						getString(R.string.logout_confirm_tip)).show();
	}

	/**
	 * Reads the same keys and defaults as onCreate and also reassigns prefs, so it can reload the
	 * fields before the toggles are redrawn.
	 */
	private void loadPreferences() {
		prefs = CommonPreferences.getInstance();
		showHiddenFiles = prefs.getBoolean("need_to_show_hidden_files", false);
		useSymbolEmo = prefs.getBoolean("is_use_symbol_emo", true);
		autoScan = prefs.getBoolean("is_auto_scan_option", true);
		filterCategory = prefs.getBoolean("is_checked_filter_category_option", true);
		showSystemDir = prefs.getBoolean("need_show_system_dir_option", false);
		showDirMeaning = prefs.getBoolean("need_show_dir_meaning_option", true);
		showHiddenBigFile = prefs.getBoolean("need_show_hidden_big_file_option", true);
		useRecycleBin = RecycleHelper.isRecycleEnabled();
	}

	/**
	 * Builds the dialog only once and tags it with taskId, the value onRecycleEmptied compares
	 * against msg.arg2.
	 */
	private void showEmptyRecycleProgress(int taskId) {
		if (recycleEmptyDialog == null) {
			recycleEmptyDialog = new ProgressDialog2(this, true);
			recycleEmptyDialog.setTitle(getString(R.string.recycle_empty_title));
			recycleEmptyDialog.setProgressListener(new RecycleEmptyDialogListener(this));
		}
		recycleEmptyDialog.setType(taskId);
		recycleEmptyDialog.show();
	}

	/**
	 * The finished task's id arrives in msg.arg2.
	 */
	void onRecycleEmptied(Message msg) {
		int taskId = msg.arg2;

		// The dialog is closed only when it is showing and tagged with this same task id, so a
		// result from another task leaves it open.
		if (recycleEmptyDialog != null && recycleEmptyDialog.isShowing() && recycleEmptyDialog.getType() == taskId) {
			recycleEmptyDialog.dismiss();
		}

		// The size label is cleared and the success toast shown even when no matching dialog was
		// open.
		recycleBinSizeText.setText("");
		AndroidUtils.showToast(R.string.recycle_empty_success);
	}

	/**
	 * Maps the flag to one of two images: blue_selected for true, blue_unselected for false.
	 */
	private static void setToggleState(ImageButton button, boolean isOn) {
		button.setImageResource(isOn ? R.drawable.blue_selected : R.drawable.blue_unselected);
	}

	/**
	 * A null userInfo means logged out: the default avatar, the login tip and the selector
	 * background are shown, and the account rows are hidden. Otherwise the name, avatar and
	 * capacity are filled in, and refresh is passed on to the avatar loader.
	 */
	void updateUserInfo(UserInfo userInfo, boolean refresh) {
		if (userInfo == null) {
			userAvatar.setImageResource(R.drawable.default_avatar);
			userInfoLayout.setVisibility(View.GONE);
			uploadDetailLayout.setVisibility(View.GONE);
			downloadDetailLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.GONE);
			yunpanUserLayout.setBackgroundResource(R.drawable.selector_list_item);
			loginNowTip.setVisibility(View.VISIBLE);
		} else {
			loginNowTip.setVisibility(View.GONE);
			userNameText.setText(userInfo.username);
			if (TextUtils.isEmpty(userInfo.imgUrl)) {
				userAvatar.setImageResource(R.drawable.default_avatar);
			} else {
				// The avatar is fetched on a new thread so the caller, which also updates views,
				// is not held up; an empty imgUrl shows the default image instead.
				new Thread(new SettingAvatarLoader(this, userInfo, refresh)).start();
			}
			// usedSize must be non-negative and totalSize positive, which also keeps the division
			// below off zero; if either check fails, the capacity text and bar keep their earlier
			// values.
			if (userInfo.usedSize >= 0 && userInfo.totalSize > 0) {
				StringBuilder builder = new StringBuilder(FileUtils.formatSizeWithDigits(userInfo.usedSize, 2));
				builder.append("/").append(FileUtils.formatSizeWithDigits(userInfo.totalSize, 2));
				capacityText.setText(builder.toString());

				int progress;
				
				// Usage above 99% snaps to a full bar. Otherwise, e.g. used 150, total 1000:
				// 100*150/1000 = 15. The division is done in floating point, so Math.ceil
				// rounds any fraction up; 155/1000
				// gives 16, not 15.
				if (userInfo.usedSize > userInfo.totalSize * 0.99) {
					progress = 100;
				} else {
					// This branch runs only when usedSize is at most 99% of totalSize, so the
					// result is at most 99 and fits the int cast.
					progress = (int) Math.ceil(100.0 * userInfo.usedSize / userInfo.totalSize);
				}
				capacityProgress.setProgress(progress);
			}
			userInfoLayout.setVisibility(View.VISIBLE);
			uploadDetailLayout.setVisibility(View.VISIBLE);
			downloadDetailLayout.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.VISIBLE);
			// Clearing the background drops the row's press selector while logged in; the null
			// branch restores selector_list_item.
			yunpanUserLayout.setBackgroundDrawable(null);
		}
	}

	private static boolean identity(boolean value) {
		return value;
	}

	/**
	 * Binds the same views as onCreate; it needs setContentView done and the flags loaded (for
	 * example by loadPreferences) before it runs, because the toggles are drawn from the fields.
	 */
	private void initViews() {
		((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.setting);

		((RelativeLayout) findViewById(R.id.setting_show_hidden_layout)).setOnClickListener(this);
		hiddenFilesToggle = (ImageButton) findViewById(R.id.setting_show_hidden_file_status);
		setToggleState(hiddenFilesToggle, showHiddenFiles);

		((RelativeLayout) findViewById(R.id.setting_use_symbol_emo_layout)).setOnClickListener(this);
		symbolEmoToggle = (ImageButton) findViewById(R.id.setting_use_symbol_emo_status);
		setToggleState(symbolEmoToggle, useSymbolEmo);

		((RelativeLayout) findViewById(R.id.setting_clean_cache_layout)).setOnClickListener(this);
		cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
		((RelativeLayout) findViewById(R.id.setting_function_manager_layout)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.setting_filter_category_layout)).setOnClickListener(this);
		filterCategoryToggle = (ImageButton) findViewById(R.id.setting_filter_category_status);
		setToggleState(filterCategoryToggle, filterCategory);
		((RelativeLayout) findViewById(R.id.setting_auto_scan_layout)).setOnClickListener(this);
		autoScanToggle = (ImageButton) findViewById(R.id.setting_auto_scan_status);
		setToggleState(autoScanToggle, autoScan);

		((RelativeLayout) findViewById(R.id.setting_show_system_dir_layout)).setOnClickListener(this);
		systemDirToggle = (ImageButton) findViewById(R.id.setting_show_system_dir_status);
		setToggleState(systemDirToggle, showSystemDir);
		((RelativeLayout) findViewById(R.id.setting_show_dir_meaning_layout)).setOnClickListener(this);
		dirMeaningToggle = (ImageButton) findViewById(R.id.setting_show_dir_meaning_status);
		setToggleState(dirMeaningToggle, showDirMeaning);

		boolean isLoggedIn = UserHelper.isLoggedIn();
		yunpanUserLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_user_layout);
		yunpanUserLayout.setOnClickListener(this);
		uploadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_upload_detail_layout);
		uploadDetailLayout.setOnClickListener(this);
		uploadDetailLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		downloadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_download_detail_layout);
		downloadDetailLayout.setOnClickListener(this);
		downloadDetailLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		logoutLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_logout_layout);
		logoutLayout.setOnClickListener(this);
		logoutLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		loginNowTip = (TextView) findViewById(R.id.login_now_tip);
		userNameText = (TextView) findViewById(R.id.user_name);
		userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
		capacityText = (TextView) findViewById(R.id.user_capacity_text);
		capacityProgress = (ProgressBar) findViewById(R.id.user_capacity_progress);

		((RelativeLayout) findViewById(R.id.setting_show_hidden_big_file_layout)).setOnClickListener(this);
		bigFileToggle = (ImageButton) findViewById(R.id.setting_show_hidden_big_file_status);
		setToggleState(bigFileToggle, showHiddenBigFile);
		bigFileSizeText = (TextView) findViewById(R.id.setting_big_file_size);
		((RelativeLayout) findViewById(R.id.setting_big_file_size_layout)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.setting_enable_recycle_bin_layout)).setOnClickListener(this);
		recycleBinToggle = (ImageButton) findViewById(R.id.setting_enable_recycle_bin_status);
		setToggleState(recycleBinToggle, useRecycleBin);
		recycleBinSizeText = (TextView) findViewById(R.id.setting_empty_recycle_bin_size);
		((RelativeLayout) findViewById(R.id.setting_empty_recycle_bin_layout)).setOnClickListener(this);
		recycleBinMaxSizeText = (TextView) findViewById(R.id.setting_recycle_bin_max_size);
		((RelativeLayout) findViewById(R.id.setting_recycle_bin_max_size_layout)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.setting_net_update_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_feedback_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_experience_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_protocol_layout)).setOnClickListener(this);
		((TextView) findViewById(R.id.setting_version)).setText(AndroidUtils.getVersionName());
		((RelativeLayout) findViewById(R.id.setting_about_layout)).setOnClickListener(this);
	}

	/**
	 * msg.arg2 carries the id of the cleaning task; only a showing dialog with that id is
	 * dismissed.
	 */
	void onCacheCleaned(Message msg) {
		int taskId = msg.arg2;
		if (cleanCacheDialog != null && cleanCacheDialog.isShowing() && cleanCacheDialog.getType() == taskId) {
			cleanCacheDialog.dismiss();
		}

		// The label is read before it is cleared so the toast can report the size; e.g. a label of
		// "12 MB" produces the success message with "12 MB", while an empty label produces the
		// no-cache message.
		String sizeStr = cacheSizeText.getText().toString();
		if (TextUtils.isEmpty(sizeStr)) {
			AndroidUtils.showToast(R.string.setting_tip_no_cache_clean);
		} else {
			AndroidUtils.showToast(getString(R.string.setting_tip_clean_cache_success, sizeStr));
		}
		// An empty label afterwards makes the next tap on the cache row report that there is
		// nothing to clean.
		cacheSizeText.setText("");
	}

	/**
	 * Lazily builds the cleaning dialog once and tags it with taskId for onCacheCleaned to match.
	 */
	private void showCleanCacheProgress(int taskId) {
		if (cleanCacheDialog == null) {
			cleanCacheDialog = new ProgressDialog2(this, true);
			cleanCacheDialog.setTitle(getString(R.string.setting_clean_cache));
			cleanCacheDialog.setProgressListener(new CleanCacheDialogListener(this));
		}
		cleanCacheDialog.setType(taskId);
		cleanCacheDialog.show();
	}

	/**
	 * Binds the hidden-files, symbol and cache rows as onCreate does; like the other init methods
	 * below, it needs the layout set and the flags loaded first.
	 */
	private void initBasicViews() {
		((RelativeLayout) findViewById(R.id.setting_show_hidden_layout)).setOnClickListener(this);
		hiddenFilesToggle = (ImageButton) findViewById(R.id.setting_show_hidden_file_status);
		setToggleState(hiddenFilesToggle, showHiddenFiles);

		((RelativeLayout) findViewById(R.id.setting_use_symbol_emo_layout)).setOnClickListener(this);
		symbolEmoToggle = (ImageButton) findViewById(R.id.setting_use_symbol_emo_status);
		setToggleState(symbolEmoToggle, useSymbolEmo);

		((RelativeLayout) findViewById(R.id.setting_clean_cache_layout)).setOnClickListener(this);
		cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
		((RelativeLayout) findViewById(R.id.setting_function_manager_layout)).setOnClickListener(this);
	}

	private void initFilterViews() {
		((RelativeLayout) findViewById(R.id.setting_filter_category_layout)).setOnClickListener(this);
		filterCategoryToggle = (ImageButton) findViewById(R.id.setting_filter_category_status);
		setToggleState(filterCategoryToggle, filterCategory);

		((RelativeLayout) findViewById(R.id.setting_auto_scan_layout)).setOnClickListener(this);
		autoScanToggle = (ImageButton) findViewById(R.id.setting_auto_scan_status);
		setToggleState(autoScanToggle, autoScan);
	}

	private void initDirViews() {
		((RelativeLayout) findViewById(R.id.setting_show_system_dir_layout)).setOnClickListener(this);
		systemDirToggle = (ImageButton) findViewById(R.id.setting_show_system_dir_status);
		setToggleState(systemDirToggle, showSystemDir);

		((RelativeLayout) findViewById(R.id.setting_show_dir_meaning_layout)).setOnClickListener(this);
		dirMeaningToggle = (ImageButton) findViewById(R.id.setting_show_dir_meaning_status);
		setToggleState(dirMeaningToggle, showDirMeaning);
	}

	/**
	 * Reads the login state at call time to show or hide the upload, download and logout rows,
	 * then looks up the header views that updateUserInfo fills in.
	 */
	private void initYunpanViews() {
		boolean isLoggedIn = UserHelper.isLoggedIn();
		yunpanUserLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_user_layout);
		yunpanUserLayout.setOnClickListener(this);

		uploadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_upload_detail_layout);
		uploadDetailLayout.setOnClickListener(this);
		uploadDetailLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		downloadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_download_detail_layout);
		downloadDetailLayout.setOnClickListener(this);
		downloadDetailLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		logoutLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_logout_layout);
		logoutLayout.setOnClickListener(this);
		logoutLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		userAvatar = (ImageView) findViewById(R.id.user_avatar);
		loginNowTip = (TextView) findViewById(R.id.login_now_tip);
		userNameText = (TextView) findViewById(R.id.user_name);
		userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
		capacityText = (TextView) findViewById(R.id.user_capacity_text);
		capacityProgress = (ProgressBar) findViewById(R.id.user_capacity_progress);
	}

	private void initBigFileViews() {
		((RelativeLayout) findViewById(R.id.setting_show_hidden_big_file_layout)).setOnClickListener(this);
		bigFileToggle = (ImageButton) findViewById(R.id.setting_show_hidden_big_file_status);
		setToggleState(bigFileToggle, showHiddenBigFile);
		bigFileSizeText = (TextView) findViewById(R.id.setting_big_file_size);
		((RelativeLayout) findViewById(R.id.setting_big_file_size_layout)).setOnClickListener(this);
	}

	private void initRecycleViews() {
		((RelativeLayout) findViewById(R.id.setting_enable_recycle_bin_layout)).setOnClickListener(this);
		recycleBinToggle = (ImageButton) findViewById(R.id.setting_enable_recycle_bin_status);
		setToggleState(recycleBinToggle, useRecycleBin);
		recycleBinSizeText = (TextView) findViewById(R.id.setting_empty_recycle_bin_size);
		((RelativeLayout) findViewById(R.id.setting_empty_recycle_bin_layout)).setOnClickListener(this);
		recycleBinMaxSizeText = (TextView) findViewById(R.id.setting_recycle_bin_max_size);
		((RelativeLayout) findViewById(R.id.setting_recycle_bin_max_size_layout)).setOnClickListener(this);
	}

	private void initMiscViews() {
		((RelativeLayout) findViewById(R.id.setting_net_update_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_feedback_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_experience_layout)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.setting_protocol_layout)).setOnClickListener(this);
		((TextView) findViewById(R.id.setting_version)).setText(AndroidUtils.getVersionName());
		((RelativeLayout) findViewById(R.id.setting_about_layout)).setOnClickListener(this);
	}
	
	/**
	 * Logged out means updateUserInfo(null). Otherwise a UserInfo is built from cached account
	 * values and shown at once, then a fresh fetch is started whose result goes to
	 * UserInfoCallback.
	 */
	final void refreshUserInfo() {
		UserInfo user = null;
		if (!UserHelper.isLoggedIn()) {
			updateUserInfo(null, false);
		} else {
			if (UserHelper.isLoggedIn()) {
				AccountPreferences p = AccountPreferences.getInstance();
				// Every field is stored as a string; numbers are parsed with Integer.valueOf or
				// Long.valueOf, which throw NumberFormatException on non-numeric text, and missing
				// keys default to "0".
				String qid = p.getString("user_qid", "");
				String imgUrl = p.getString("user_img_url", "");
				String username = p.getString("user_username", "");
				int level = Integer.valueOf(p.getString("user_level", "0"));
				long usedSize = Long.valueOf(p.getString("user_used_size", "0"));
				long totalSize = Long.valueOf(p.getString("user_total_size", "0"));
				long maxNodeCount = Long.valueOf(p.getString("user_node_count", "0"));
				long maxFileSize = Long.valueOf(p.getString("user_max_file_size", "0"));
				// With no cached image URL, qid and username are taken from the "SettingInfos"
				// preferences instead, each defaulting to "" when absent.
				if (TextUtils.isEmpty(imgUrl)) {
					// fall back to the older account settings store
					SharedPreferences settingInfos = QihooApplication.getInstance().getSharedPreferences("SettingInfos", 0);
					String uid = settingInfos.getString("QID", "");
					String userName = settingInfos.getString("NAME", "");
					qid = uid;
					username = userName;
				}
				// Note the constructor order: totalSize is passed before usedSize.
				user = new UserInfo(username, qid, imgUrl, totalSize, usedSize, level, maxNodeCount, maxFileSize);
			}
			// Cached values are drawn first so the header is filled before the network fetch below
			// returns.
			updateUserInfo(user, false);

			UserHelper.fetchUserInfo(new UserInfoCallback(this));
		}
	}

	/**
	 * Starts a new CacheSizeLoader thread on each call; onResume calls it on every return to the
	 * foreground.
	 */
	final void startCapacityLoad() {
		new Thread(new CacheSizeLoader(this)).start();
	}
	
	/**
	 * Queues a CacheClearTask and shows the cleaning dialog tagged with the returned id, which
	 * onCacheCleaned later compares with msg.arg2.
	 */
	void startCacheScan() {
		int taskId = TaskManager.getInstance().addTask(new CacheClearTask());
		if (cleanCacheDialog == null) {
			cleanCacheDialog = new ProgressDialog2(this, true);
			cleanCacheDialog.setTitle(getString(R.string.setting_clean_cache));
			cleanCacheDialog.setProgressListener(new CleanCacheDialogListener(this));
		}
		cleanCacheDialog.setType(taskId);
		cleanCacheDialog.show();
	}
	
	/**
	 * The recycle-bin label shows the count_size text until the StorageSizeUpdater thread started
	 * next has run.
	 */
	final void refreshCacheSize() {
		recycleBinSizeText.setText(R.string.count_size);

		new Thread(new StorageSizeUpdater(this)).start();
	}

	/**
	 * Queues a RecycleEmptyTask and shows the progress dialog tagged with its id, with no
	 * confirmation step first.
	 */
	void startRecycleEmptyTask() {
		int taskId = TaskManager.getInstance().addTask(new RecycleEmptyTask());
		if (recycleEmptyDialog == null) {
			recycleEmptyDialog = new ProgressDialog2(this, true);
			recycleEmptyDialog.setTitle(getString(R.string.recycle_empty_title));
			recycleEmptyDialog.setProgressListener(new RecycleEmptyDialogListener(this));
		}
		recycleEmptyDialog.setType(taskId);
		recycleEmptyDialog.show();
	}
	
	/**
	 * Each toggle method flips its field, stores it and redraws its image in that order, so store
	 * and screen always show the new value; this one also shows a tip on every change.
	 */
	private void toggleFilterCategory() {
		filterCategory = !filterCategory;
		prefs.putBoolean("is_checked_filter_category_option", filterCategory);
		setToggleState(filterCategoryToggle, filterCategory);
		AndroidUtils.showToast(this, R.string.setting_filter_category_tip);
	}
	
	private void toggleAutoScan() {
		autoScan = !autoScan;
		prefs.putBoolean("is_auto_scan_option", autoScan);
		setToggleState(autoScanToggle, autoScan);
		// The warning is shown only when automatic scanning is switched off.
		if (!autoScan) {
			AndroidUtils.showToast(this, R.string.setting_not_auto_scan_warning);
		}
	}
	
	private void toggleSystemDir() {
		showSystemDir = !showSystemDir;
		prefs.putBoolean("need_show_system_dir_option", showSystemDir);
		setToggleState(systemDirToggle, showSystemDir);
	}
	
	private void toggleDirMeaning() {
		showDirMeaning = !showDirMeaning;
		prefs.putBoolean("need_show_dir_meaning_option", showDirMeaning);
		setToggleState(dirMeaningToggle, showDirMeaning);
	}
	
	private void toggleHiddenFiles() {
		showHiddenFiles = !showHiddenFiles;
		prefs.putBoolean("need_to_show_hidden_files", showHiddenFiles);
		setToggleState(hiddenFilesToggle, showHiddenFiles);
	}
	
	private void toggleSymbolEmo() {
		useSymbolEmo = !useSymbolEmo;
		prefs.putBoolean("is_use_symbol_emo", useSymbolEmo);
		setToggleState(symbolEmoToggle, useSymbolEmo);
	}
	
	/**
	 * Writes "is_use_recycle_bin", while the starting state comes from
	 * RecycleHelper.isRecycleEnabled.
	 */
	private void toggleRecycleBin() {
		useRecycleBin = !useRecycleBin;
		prefs.putBoolean("is_use_recycle_bin", useRecycleBin);
		setToggleState(recycleBinToggle, useRecycleBin);
	}
	
	/**
	 * Opens a SeekBarDialog starting at the current maximum from RecycleHelper.getMaxSizeMb; the
	 * chosen value is handled by RecycleBinSizeListener.
	 */
	private void showMaxSizeDialog() {
		int maxSize = RecycleHelper.getMaxSizeMb();
		SeekBarDialog dialog = new SeekBarDialog(this, maxSize, 2000, 100, 100);
		dialog.setTitleText(getString(R.string.setting_recycle_bin_max_size));
		dialog.setTipFormat(getString(R.string.setting_recycle_bin_max_size_intro));
		dialog.setValueListener(new RecycleBinSizeListener(this));
		dialog.show();
	}
	
	/**
	 * Reuses the setting_big_file_min_size format string to show the recycle-bin maximum.
	 */
	final void refreshRecycleMaxSize() {
		recycleBinMaxSizeText.setText(getString(R.string.setting_big_file_min_size, RecycleHelper.getMaxSizeMb()));
	}
	
	/**
	 * An empty size label, as left by onCacheCleaned, is treated as nothing to clean and only
	 * shows a toast; otherwise a confirm dialog hands the answer to ConfirmDialogListener.
	 */
	private void onCleanCacheClick() {
		if (TextUtils.isEmpty(cacheSizeText.getText().toString())) {
			AndroidUtils.showToast(R.string.setting_tip_no_cache_clean);
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialogListener(this));
			dialog.setTitle(getString(R.string.setting_clean_cache)).setMessage(
							getString(R.string.setting_confirm_clean_cache)).show();
		}
	}
	
	private void toggleBigFile() {
		showHiddenBigFile = !showHiddenBigFile;
		prefs.putBoolean("need_show_hidden_big_file_option", showHiddenBigFile);
		setToggleState(bigFileToggle, showHiddenBigFile);
	}
	
	/**
	 * Opens a SeekBarDialog starting at the stored minimum size (default 50); BigFileSizeListener
	 * receives the chosen value.
	 */
	private void showBigFileSizeDialog() {
		int minSize = Integer.valueOf(prefs.getString("clean_big_file_min_size", String.valueOf(50)));
		SeekBarDialog dialog = new SeekBarDialog(this, minSize, 360, 10, 10);
		dialog.setTitleText(getString(R.string.setting_big_file_size));
		dialog.setTipFormat(getString(R.string.setting_big_file_size_intro));
		dialog.setValueListener(new BigFileSizeListener(this));
		dialog.show();
	}
	
	/**
	 * Dispatches on the id of the tapped row. The toggle, dialog and navigation cases do inline
	 * the same work as the private helper methods above, and ids not listed fall to the empty
	 * default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn: {
				SettingActivity.this.finish();
				break;
			}

			// Flips auto scan, stores it, redraws the toggle, and warns only when it has just been
			// turned off.
			case R.id.setting_auto_scan_layout: {
				autoScan = !autoScan;
				prefs.putBoolean("is_auto_scan_option", autoScan);
				setToggleState(autoScanToggle, autoScan);
				if (!autoScan) {
					AndroidUtils.showToast(SettingActivity.this, R.string.setting_not_auto_scan_warning);
				}
				break;
			}

			// The filter tip toast is shown on every change, on or off.
			case R.id.setting_filter_category_layout: {
				filterCategory = !filterCategory;
				prefs.putBoolean("is_checked_filter_category_option", filterCategory);
				setToggleState(filterCategoryToggle, filterCategory);
				AndroidUtils.showToast(SettingActivity.this, R.string.setting_filter_category_tip);
				break;
			}

			case R.id.setting_show_hidden_big_file_layout: {
				showHiddenBigFile = !showHiddenBigFile;
				prefs.putBoolean("need_show_hidden_big_file_option", showHiddenBigFile);
				setToggleState(bigFileToggle, showHiddenBigFile);
				break;
			}

			// The current minimum is parsed from the stored string with default "50" before the
			// slider dialog opens.
			case R.id.setting_big_file_size_layout: {
				int minSize = Integer.valueOf(prefs.getString("clean_big_file_min_size",
								String.valueOf(50)));
				SeekBarDialog dialog = new SeekBarDialog(SettingActivity.this, minSize, 360, 10, 10);
				dialog.setTitleText(getString(R.string.setting_big_file_size));
				dialog.setTipFormat(getString(R.string.setting_big_file_size_intro));
				dialog.setValueListener(new BigFileSizeListener(SettingActivity.this));
				dialog.show();
				break;
			}

			case R.id.setting_show_hidden_layout: {
				showHiddenFiles = !showHiddenFiles;
				prefs.putBoolean("need_to_show_hidden_files", showHiddenFiles);
				setToggleState(hiddenFilesToggle, showHiddenFiles);
				break;
			}

			case R.id.setting_use_symbol_emo_layout: {
				useSymbolEmo = !useSymbolEmo;
				prefs.putBoolean("is_use_symbol_emo", useSymbolEmo);
				setToggleState(symbolEmoToggle, useSymbolEmo);
				break;
			}

			// With no cache size shown there is nothing to confirm, so only a toast appears.
			case R.id.setting_clean_cache_layout: {
				if (TextUtils.isEmpty(cacheSizeText.getText().toString())) {
					AndroidUtils.showToast(R.string.setting_tip_no_cache_clean);
				} else {
					ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, new ConfirmDialogListener(
									SettingActivity.this));
					dialog.setTitle(getString(R.string.setting_clean_cache)).setMessage(
									getString(R.string.setting_confirm_clean_cache)).show();
				}
				break;
			}

			case R.id.setting_function_manager_layout: {
				Intent intent = new Intent(SettingActivity.this, FunctionManagerActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.setting_show_system_dir_layout: {
				showSystemDir = !showSystemDir;
				prefs.putBoolean("need_show_system_dir_option", showSystemDir);
				setToggleState(systemDirToggle, showSystemDir);
				break;
			}

			case R.id.setting_show_dir_meaning_layout: {
				showDirMeaning = !showDirMeaning;
				prefs.putBoolean("need_show_dir_meaning_option", showDirMeaning);
				setToggleState(dirMeaningToggle, showDirMeaning);
				break;
			}

			case R.id.setting_feedback_layout: {
				Intent intent = new Intent(SettingActivity.this, SettingActivity$FeedbackActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.setting_net_update_layout: {
				// The manual update check is left to UpdateHelper with this activity as context.
				UpdateHelper.checkUpdateManually(SettingActivity.this);
				break;
			}

			case R.id.setting_protocol_layout: {
				Intent intent = new Intent(SettingActivity.this, SettingActivity$ProtocolActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.setting_experience_layout: {
				Intent intent = new Intent(SettingActivity.this, SettingActivity$ExperiencePlanActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.setting_about_layout: {
				AboutDialog dialog = new AboutDialog(SettingActivity.this);
				dialog.show();
				break;
			}
			
			// Same flip, store and redraw as the other toggles, stored under "is_use_recycle_bin".
			case R.id.setting_enable_recycle_bin_layout: {
				useRecycleBin = !useRecycleBin;
				prefs.putBoolean("is_use_recycle_bin", useRecycleBin);
				setToggleState(recycleBinToggle, useRecycleBin);
				break;
			}
			
			// Unlike cache cleaning, emptying starts at once without a confirm dialog; the dialog
			// is tagged with the new task id.
			case R.id.setting_empty_recycle_bin_layout: {
				int taskId = TaskManager.getInstance().addTask(new RecycleEmptyTask());
				if (recycleEmptyDialog == null) {
					recycleEmptyDialog = new ProgressDialog2(SettingActivity.this, true);
					recycleEmptyDialog.setTitle(getString(R.string.recycle_empty_title));
					recycleEmptyDialog.setProgressListener(new RecycleEmptyDialogListener(SettingActivity.this));
				}
				recycleEmptyDialog.setType(taskId);
				recycleEmptyDialog.show();
				break;
			}

			// The slider starts at RecycleHelper.getMaxSizeMb, and RecycleBinSizeListener handles
			// the choice.
			case R.id.setting_recycle_bin_max_size_layout: {
				int maxSize = RecycleHelper.getMaxSizeMb();
				SeekBarDialog dialog = new SeekBarDialog(SettingActivity.this, maxSize, 2000, 100, 100);
				dialog.setTitleText(getString(R.string.setting_recycle_bin_max_size));
				dialog.setTipFormat(getString(R.string.setting_recycle_bin_max_size_intro));
				dialog.setValueListener(new RecycleBinSizeListener(SettingActivity.this));
				dialog.show();
				break;
			}
			// Only a logged-out user is sent to LoginActivity; tapping while logged in does
			// nothing.
			case R.id.setting_yunpan_user_layout: {
				if (!UserHelper.isLoggedIn()) {
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					SettingActivity.this.startActivity(intent);
				}
				break;
			}
			// These rows are only visible while logged in, as set by initYunpanViews, onCreate and
			// updateUserInfo.
			case R.id.setting_yunpan_upload_detail_layout: {
				Intent intent = new Intent(SettingActivity.this, UploadListActivity.class);
				SettingActivity.this.startActivity(intent);
				break;
			}
			case R.id.setting_yunpan_download_detail_layout: {
				Intent intent = new Intent(SettingActivity.this, DownloadListActivity.class);
				SettingActivity.this.startActivity(intent);
				break;
			}
			// Confirming the dialog signs out through SettingLogoutListener.
			case R.id.setting_yunpan_logout_layout: {
				ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, new SettingLogoutListener(SettingActivity.this));
				dialog.setTitle(getString(R.string.setting_yunpan_logout)).setMessage(
								getString(R.string.logout_confirm_tip)).show();
				break;
			}

			default: {
				break;
			}
		}
	}

	/**
	 * Removes the task listener by TAG, the instance field holding "SettingActivity".
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		TaskManager.getInstance().unregisterListener(TAG);
	}

	/**
	 * Passes every key straight to the framework, so Back behaves as the default does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on each return to the foreground, so a login finished in LoginActivity shows up in the
	 * header and the size labels are recomputed; each call starts fresh background threads.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refreshUserInfo();
		startCapacityLoad();
		refreshBigFileSize();
		refreshRecycleMaxSize();
		refreshCacheSize();
	}
}
