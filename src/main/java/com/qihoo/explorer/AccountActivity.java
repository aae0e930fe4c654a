/*
 * Runs the account screen, which switches between a logged-out state and a logged-in state with
 * user name, avatar, storage usage and upload, download and logout rows. onCreate inflates the
 * layout, caches the preferences singleton and looks up views, hiding the logged-in rows unless
 * UserHelper reports a login. Each onResume calls refreshUserState, which passes the cached user
 * to showUserInfo at once, and then asks UserHelper to fetch fresh info through an
 * AccountLoginCallback that holds this activity. Clicks go through onClick to other screens or to
 * a confirm dialog, and onDestroy unregisters the task listener by tag.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.task.TaskManager;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.ConfirmDialog;

/**
 * 账号活动类
 */
public class AccountActivity extends Activity implements View.OnClickListener
{
	public static final String ROOT_TAG = "G";

	/**
	 * Instance key used to unregister this activity's entry from TaskManager in onDestroy.
	 */
	public final String tag = "AccountActivity";
	ImageView avatarView; // 头像控件
	private TextView loginTipView; // 登录提示控件
	private RelativeLayout yunpanUserLayout; // 该布局的背景色会根据用户状态发生变化
	private LinearLayout userInfoLayout; // 已登录时显示的用户信息布局
	private TextView userNameView; // 用户名控件
	private TextView capacityText; // 容量文字控件
	private ProgressBar capacityProgress; // 容量进度条
	private RelativeLayout uploadDetailLayout; // 上传详情
	private RelativeLayout downloadDetailLayout; // 下载详情
	private RelativeLayout logoutLayout; // 注销账户
	private AccountPreferences accountManager; // 账号管理器
	/**
	 * Built during construction with a reference to this activity, so it exists before onCreate
	 * runs.
	 */
	Handler handler = new AccountHandler(this); // 更新UI用的handler

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);

		reloadManager();

		// Must run before onResume, because showUserInfo dereferences the view fields set here;
		// onCreate always precedes onResume.
		initViews();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshUserState();
		// Runs after refreshUserState, so the cached info is on screen while the fetch is pending.
		loadUserInfoAsync();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregisters the task listener entry under this activity's tag when the screen is destroyed.
		TaskManager.getInstance().unregisterListener(tag);
	}

	private void reloadManager()
	{
		accountManager = AccountPreferences.getInstance(); // 重载AccountManager
	}

	private void initViews()
	{
		((ImageButton) findViewById(R.id.left_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.account_setting);
		// Read once here; later changes are applied by showUserInfo on each resume.
		boolean hasUser = UserHelper.isLoggedIn();

		yunpanUserLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_user_layout);
		yunpanUserLayout.setOnClickListener(this);
		uploadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_upload_detail_layout);
		uploadDetailLayout.setOnClickListener(this);
		uploadDetailLayout.setVisibility(hasUser ? View.VISIBLE : View.GONE);
		downloadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_download_detail_layout);
		downloadDetailLayout.setOnClickListener(this);
		downloadDetailLayout.setVisibility(hasUser ? View.VISIBLE : View.GONE);
		logoutLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_logout_layout);
		logoutLayout.setOnClickListener(this);
		logoutLayout.setVisibility(hasUser ? View.VISIBLE : View.GONE);
		setLineVisibility(hasUser);

		avatarView = (ImageView) findViewById(R.id.user_avatar);
		loginTipView = (TextView) findViewById(R.id.login_now_tip);
		userNameView = (TextView) findViewById(R.id.user_name);
		userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
		capacityText = (TextView) findViewById(R.id.user_capacity_text);
		capacityProgress = (ProgressBar) findViewById(R.id.user_capacity_progress);
	}

	/**
	 * Repeats the lookups and visibility setup of initViews, but leaves out the back button
	 * listener and the title text.
	 */
	private void bindViews()
	{
		boolean hasUser = UserHelper.isLoggedIn();
		yunpanUserLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_user_layout);
		yunpanUserLayout.setOnClickListener(this);
		uploadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_upload_detail_layout);
		uploadDetailLayout.setOnClickListener(this);
		uploadDetailLayout.setVisibility(hasUser ? View.VISIBLE : View.GONE);
		downloadDetailLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_download_detail_layout);
		downloadDetailLayout.setOnClickListener(this);
		downloadDetailLayout.setVisibility(hasUser ? View.VISIBLE : View.GONE);
		logoutLayout = (RelativeLayout) findViewById(R.id.setting_yunpan_logout_layout);
		logoutLayout.setOnClickListener(this);
		logoutLayout.setVisibility(hasUser ? View.VISIBLE : View.GONE);
		setLineVisibility(hasUser);

		avatarView = (ImageView) findViewById(R.id.user_avatar);
		loginTipView = (TextView) findViewById(R.id.login_now_tip);
		userNameView = (TextView) findViewById(R.id.user_name);
		userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
		capacityText = (TextView) findViewById(R.id.user_capacity_text);
		capacityProgress = (ProgressBar) findViewById(R.id.user_capacity_progress);
	}

	/**
	 * Shows or removes the three separator views together; GONE also frees their layout space.
	 */
	private void setLineVisibility(boolean hasUser)
	{
		int visibility = hasUser ? View.VISIBLE : View.GONE;
		findViewById(R.id.line1).setVisibility(visibility);
		findViewById(R.id.line2).setVisibility(visibility);
		findViewById(R.id.line3).setVisibility(visibility);
	}

	/**
	 * 刷新用户状态
	 */
	final void refreshUserState()
	{
		if (!UserHelper.isLoggedIn())
		{
			// A null user selects the logged-out layout in showUserInfo.
			showUserInfo(null, false);
		}
		else // 已登录则请求更新用户信息
		{
			// Shows the cached user at once, before the background load started in onResume
			// returns; that load hands its result to AccountLoginCallback.
			showUserInfo(UserHelper.loadUserInfo(), false);
		}
	}

	/**
	 * 显示用户信息，若user为空，则显示未登录状态，否则显示已登录状态[主要为根据是否已登录对局部进行显示隐藏操作]
	 *
	 * @param user    用户信息
	 * @param isLogin 传递给头像加载线程的标志
	 */
	void showUserInfo(UserInfo user, boolean isLogin)
	{
		// Null resets every logged-in element, so this method can also undo an earlier logged-in
		// display.
		if (user == null)
		{
			avatarView.setImageResource(R.drawable.default_avatar); // 默认头像
			userInfoLayout.setVisibility(View.GONE); // 用户信息布局隐藏
			uploadDetailLayout.setVisibility(View.GONE);
			downloadDetailLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.GONE);
			// The logged-out row gets the list item selector as its background; the logged-in
			// branch clears it at the end.
			yunpanUserLayout.setBackgroundResource(R.drawable.selector_list_item); // 单一背景
			loginTipView.setVisibility(View.VISIBLE); // 登录提示显示
			setLineVisibility(false);
		}
		else
		{
			loginTipView.setVisibility(View.GONE); // 登录提示隐藏
			userNameView.setText(user.username); // 显示用户名
			if (TextUtils.isEmpty(user.imgUrl)) // 设置默认头像OR加载头像
			{
				avatarView.setImageResource(R.drawable.default_avatar);
			}
			else
			{
				// Each call with a non-empty image URL starts a new thread, passing this activity,
				// the user and the isLogin flag.
				new Thread(new BitmapLoadTask(this, user, isLogin)).start();
			}

			// Requiring a positive total keeps the division below from dividing by zero; if the
			// check fails, the text and bar keep their earlier values.
			if (user.usedSize >= 0 && user.totalSize > 0)
			{
				// 设置数量描述
				capacityText.setText(
						FileUtils.formatSizeWithDigits(user.usedSize, 2) + "/" + FileUtils.formatSizeWithDigits(user.totalSize, 2));

				// 设置进度条
				// 超过百分之99，看作百分之百
				int progress = 0;
				// Example with total 1000: the threshold is 990, so used 991 gives 100, while used
				// 990 falls through and gives ceil(99.0) = 99.
				if (user.usedSize > user.totalSize * 0.99)
				{
					progress = 100;
				}
				else
				{
					// Multiplies by 100.0 first so the division keeps the fraction, which ceil
					// rounds up. Example: 250 of 1000 gives 25, 255 of 1000 gives 26.
					progress = (int) Math.ceil(100.0 * user.usedSize / user.totalSize);
				}
				// The value is at most 100, because the else branch only sees usage at or below 99
				// percent, which rounds up to at most 99.
				capacityProgress.setProgress(progress);
			}

			userInfoLayout.setVisibility(View.VISIBLE); // 显示用户状态
			uploadDetailLayout.setVisibility(View.VISIBLE);
			downloadDetailLayout.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.VISIBLE);
			// Removing the background drops the selector set in the logged-out branch, so the row
			// no longer shows pressed feedback.
			yunpanUserLayout.setBackgroundDrawable(null);
		}
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfoAsync()
	{
		// Returns without waiting; the fetched result is handled by AccountLoginCallback, which
		// holds this activity.
		UserHelper.fetchUserInfo(new AccountLoginCallback(this));
	}

	/**
	 * 根据isOn设定图标
	 *
	 * @param imgbtn 要设置图标的按钮
	 * @param isOn   是否为选中状态
	 */
	private static void setSelectedIcon(ImageButton imgbtn, boolean isOn)
	{
		// Picks the selected or unselected drawable from the flag.
		imgbtn.setImageResource(isOn ? R.drawable.blue_selected : R.drawable.blue_unselected);
	}

	/**
	 * 打开登录页面
	 */
	private void openLoginPage()
	{
		// While logged in, tapping the user row does nothing.
		if (!UserHelper.isLoggedIn())
		{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 打开上传详情页面
	 */
	private void openUploadList()
	{
		Intent intent = new Intent(this, UploadListActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开下载详情页面
	 */
	private void openDownloadList()
	{
		Intent intent = new Intent(this, DownloadListActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示注销确认对话框
	 */
	private void showLogoutDialog()
	{
		// The logout itself happens only in AccountLogoutListener, after the user confirms.
		new ConfirmDialog(this, new AccountLogoutListener(this)).setTitle(getString(R.string.setting_yunpan_logout))
				.setMessage(getString(R.string.logout_confirm_tip)).show();
	}

	@Override
	public void onClick(View v)
	{
		// Dispatches on view id; ids that are not listed fall to default and are ignored.
		switch (v.getId())
		{
			case R.id.left_btn:
				// Closing the activity leads to onDestroy, which removes the task listener.
				finish();
				break;
			case R.id.setting_yunpan_user_layout:
				// 未登录则弹出登录页面
				openLoginPage();
				break;
			case R.id.setting_yunpan_upload_detail_layout:
				openUploadList();
				break;
			case R.id.setting_function_manager_layout:
				startActivity(new Intent(this, FunctionManagerActivity.class));
				break;
			case R.id.setting_yunpan_download_detail_layout:
				openDownloadList();
				break;
			case R.id.setting_yunpan_logout_layout:
				// Only opens the dialog; the account stays logged in until the user confirms.
				showLogoutDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only delegates, so keys, including back, get the default Activity behaviour.
		return super.onKeyDown(keyCode, event);
	}
}
