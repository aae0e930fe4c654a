/*
 * Runs the app-update flow for an activity. Each static entry point builds a fresh helper, points
 * the shared UpdateManager at a check URL, and starts a check if no download is running and the
 * network is up. The manager reports back through the UpdateCheckObserver methods, which post
 * MSG_* codes to an UpdateHandler bound to this helper; the show*Dialog methods present the
 * matching results, and confirming a forced update leads to installOrDownload. The static
 * sUpdating flag allows one check at a time across all helpers. The static sDownloading flag is
 * set by onDownloadStarted and cleared by onDownloadFinished, and it diverts checks while a
 * download runs.
 */
package com.qihoo.explorer.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Message;

import com.qihoo.appupdate.DownloadCallback;
import com.qihoo.appupdate.UpdateCheckObserver;
import com.qihoo.appupdate.UpdateInfo2;
import com.qihoo.appupdate.UpdateManager;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.util.UserHelper;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.MessageDialog;
import com.qihoo.explorer.view.ProgressDialog2;

import java.io.File;
import java.net.URL;

public final class UpdateHelper implements DownloadCallback, UpdateCheckObserver {

	private static final String TAG = "UpdateHelper";
	private static final boolean DEBUG = false;

	/**
	 * Failure and no-update codes are posted only for manual checks, while the two update codes
	 * are posted for every update found.
	 */
	static final int MSG_CHECKING_FAILURE = 1;
	static final int MSG_NO_UPDATE = 2;
	static final int MSG_NORMAL_UPDATE = 3;
	static final int MSG_FORCE_UPDATE = 4;

	private UpdateHandler handler = new UpdateHandler(this);

	/**
	 * True when the user asked for the check; only then is a progress dialog shown and failure or
	 * no-update reported.
	 */
	private boolean manualCheck;
	/**
	 * Static, so it spans every helper: set when a check starts, cleared on finish, on no update,
	 * or when a result dialog cannot be shown.
	 */
	static boolean sUpdating = false;
	/**
	 * Cleared only through onDownloadFinished; while set, automatic checks are skipped and manual
	 * checks open DownloadActivity instead.
	 */
	private static boolean sDownloading = false;
	private Context context;
	/**
	 * Reset whenever a checking dialog is shown and set by DownloadListener when the user cancels
	 * it.
	 */
	boolean userCancelled;
	UpdateManager updater;
	/**
	 * Supplies shouldCheck and scheduleNextCheck for timing, and isForce/setForce for the force
	 * mark that carries between checks.
	 */
	UpdatePreferences updateController;
	Activity activity;
	/**
	 * Assigned only for manual checks, so it can still be null when dismissCheckingDialog runs.
	 */
	private ProgressDialog2 checkingDialog;

	static DialogInterface.OnKeyListener sKeyListener = new SearchKeyFilter();

	/**
	 * The activity doubles as the context; updater is not set here, so callers must assign it
	 * before any check starts.
	 */
	private UpdateHelper(Activity a) {
		this.activity = a;
		this.context = a;
		this.updateController = new UpdatePreferences(a);
	}

	/**
	 * Builds the automatic-check URL with device, user, model, screen, version, channel and
	 * request-id parameters, then checks only when no download runs, the network is up and
	 * shouldCheck says a check is due.
	 */
	public static void checkUpdate(Activity a) {
		UpdateHelper helper = new UpdateHelper(a);
		helper.updater = UpdateManager.getInstance(a);
		try {
			StringBuffer url = new StringBuffer();
			url.append("http://res.appcenter.example/fileman/auto.html").append("?im=").append(AndroidUtils.getDeviceId2()).append("&qid=")
					.append(UserHelper.getUserQid()).append("&dev=").append(StringUtil.urlEncode(AndroidUtils.getModel(),"UTF-8")).append("&scr=").append(AndroidUtils.getScreenSizeString())
					.append("&sver=").append(AndroidUtils.getModelName()).append("&appver=").append(AndroidUtils.getVersionName()).append("&pid=").append(AppUtils.getChannelId())
					.append("&r=").append(AndroidUtils.generateRequestId());
			helper.updater.setBaseUrl(new URL(url.toString()));
		} catch (Exception e) {
			String message = "exception caught: " + e.toString();
		}
		if (!sDownloading && helper.isNetworkAvailable()
				&& helper.updateController.shouldCheck()) {
			helper.updateController.scheduleNextCheck();
			helper.manualCheck = false;
			helper.startUpdateCheck();
		}
	}

	/**
	 * Uses the manual-check URL and ignores shouldCheck. During a download it opens
	 * DownloadActivity; with a network it starts a visible check; otherwise it shows a no-network
	 * message.
	 */
	public static void checkUpdateManually(Activity a) {
		UpdateHelper helper = new UpdateHelper(a);
		helper.updater = UpdateManager.getInstance(a);
		try {
			helper.updater.setBaseUrl(new URL(
					"http://res.appcenter.example/fileman/manual.html"));
		} catch (Exception e) {
			String message = "exception caught: " + e.toString();
		}
		if (helper.sDownloading) {
			Intent it = new Intent(helper.context, DownloadActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			helper.context.startActivity(it);
		} else if (helper.isNetworkAvailable()) {
			helper.updateController.scheduleNextCheck();
			helper.manualCheck = true;
			helper.startUpdateCheck();
		} else {
			new MessageDialog(helper.activity, new NoNetworkCallback(helper))
					.setTitle(
							helper.activity.getString(R.string.update_title))
					.setTip(
							helper.activity
									.getString(R.string.update_msg_no_network_availabel))
					.show();
		}
	}

	/**
	 * Without this call, automatic checks stay suppressed and manual checks keep opening
	 * DownloadActivity.
	 */
	public static void onDownloadFinished() {
		sDownloading = false;
	}

	static void clearUpdatingFlag() {
		sUpdating = false;
	}

	/**
	 * If the activity is gone, no dialog appears and sUpdating is cleared so a later check can
	 * start.
	 */
	void showForceUpdateDialog(final String updateVersion) {
		if (null == activity || activity.isFinishing()) {
			clearUpdatingFlag();
			return;
		}
		new MessageDialog(activity, new ForceUpdateCallback(UpdateHelper.this))
				.setTitle(activity.getString(R.string.update_title))
				.setTip(
						activity.getString(R.string.update_msg_force_update,
								updateVersion))
				.setOkText(activity.getString(R.string.update_update_now))
				.show();
	}

	/**
	 * The message is the version notice, two line breaks, the log heading, one line break, then
	 * versionLog; with an empty versionLog the text ends in the heading and a newline.
	 */
	void showNormalUpdateDialog(String updateVersion, String versionLog) {
		if (null == activity || activity.isFinishing()) {
			clearUpdatingFlag();
			return;
		}
		String msg = activity.getString(R.string.update_msg_normal_update, updateVersion);
		String log = activity.getString(R.string.update_msg_normal_update_title, updateVersion);
		new ConfirmDialog(activity, new UpdateDialogListener(UpdateHelper.this)).setTitle(
				activity.getString(R.string.update_title)).setMessage(msg+ "\n\n" + log + "\n" +versionLog).setOkText(
				activity.getString(R.string.update_now)).show();
	}

	/**
	 * Same gate as checkUpdate, but on an existing helper and with whatever base URL the updater
	 * already holds.
	 */
	private void startAutoCheck() {
		if (!sDownloading && isNetworkAvailable()
				&& updateController.shouldCheck()) {
			updateController.scheduleNextCheck();
			manualCheck = false;
			startUpdateCheck();
		}
	}

	/**
	 * Same branching as checkUpdateManually, applied to this existing helper.
	 */
	private void startManualCheck() {
		if (sDownloading) {
			Intent it = new Intent(context, DownloadActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} else if (isNetworkAvailable()) {
			updateController.scheduleNextCheck();
			manualCheck = true;
			startUpdateCheck();
		} else {
			new MessageDialog(activity, new NoNetworkCallback(UpdateHelper.this))
					.setTitle(activity.getString(R.string.update_title))
					.setTip(
							activity.getString(R.string.update_msg_no_network_availabel))
					.show();
		}
	}

	/**
	 * Returns true only for an active network that reports connected; any exception, such as a
	 * null connectivity manager, yields false.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager manager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = manager.getActiveNetworkInfo();
			if (null != network && network.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			// treated as no network
		}
		return false;
	}

	/**
	 * Resets userCancelled and keeps the shown dialog in checkingDialog so dismissCheckingDialog
	 * can close it later.
	 */
	private void showCheckingDialog() {
		userCancelled = false;
		ProgressDialog2 dialog = new ProgressDialog2(activity, true);
		dialog.setTitle(activity.getString(R.string.update_title));
		dialog.advance(activity.getString(R.string.update_msg_checking_updates));
		dialog.setProgressListener(new DownloadListener(UpdateHelper.this));
		dialog.show();
		checkingDialog = dialog;
	}

	/**
	 * Does nothing when no checking dialog was shown, as happens with automatic checks.
	 */
	final void dismissCheckingDialog() {
		if (null != checkingDialog) {
			checkingDialog.dismiss();
		}
	}

	/**
	 * While any helper's check is pending, further calls return at once. A manual check shows the
	 * progress dialog before asking the updater, which replies to this object's observer methods.
	 */
	final void startUpdateCheck() {
		// only one check runs at a time
		if (!sUpdating) {
			sUpdating = true;
			if (manualCheck) {
				userCancelled = false;
				ProgressDialog2 dialog = new ProgressDialog2(activity, true);
				dialog.setTitle(activity.getString(R.string.update_title));
				dialog.advance(activity.getString(R.string.update_msg_checking_updates));
				dialog.setProgressListener(new DownloadListener(UpdateHelper.this));
				dialog.show();
				checkingDialog = dialog;
			}

			updater.checkUpdate(this);
		}
	}

	/**
	 * Deletes files in the external-storage update folder whose names start with the explorer
	 * package name. Then it installs when hasNewUpdate is false and downloads with this helper as
	 * callback when it is true.
	 */
	void installOrDownload() {
		// remove packages of this app left over from earlier downloads
		String downloadUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/.qihoo-app-update";
		File dir = new File(downloadUrl);
		if (dir.exists()) {
			File[] targetFile = dir.listFiles();
			// listFiles returns null when the folder cannot be listed, and then the loop is
			// skipped.
			if (null != targetFile) {
				for (File f : targetFile) {
					final String name = f.getName();
					if (name.startsWith("com.qihoo.explorer")) {
						f.delete();
					}
				}
			}
		}
		if (!updater.hasNewUpdate()) {
			updater.installUpdate();
		} else {
			updater.download(this);
		}
	}

	/**
	 * The checking dialog is closed even when the activity is finishing; the failure dialog offers
	 * retry and cancel and swallows the search key.
	 */
	void showCheckFailedDialog() {
		dismissCheckingDialog();
		if (null == activity || activity.isFinishing()) {
			clearUpdatingFlag();
			return;
		}
		ProgressDialog dialog = AndroidUtils.createProgressDialog(activity);
		dialog.setCancelable(true);
		dialog.setTitle(R.string.update_title_checking_failure);
		dialog.setOwnerActivity(activity);
		dialog.setButton(activity.getText(R.string.update_retry),
				new RetryClickListener(UpdateHelper.this));
		dialog.setButton2(activity.getText(R.string.update_cancel),
				new CancelClickListener(UpdateHelper.this));
		dialog.setOnKeyListener(sKeyListener);
		dialog.show();
	}

	void showNoUpdateDialog() {
		dismissCheckingDialog();
		if (null == activity || activity == null || activity.isFinishing()) {
			clearUpdatingFlag();
			return;
		}
		new MessageDialog(activity, new NoUpdateCallback(UpdateHelper.this))
				.setTitle(activity.getString(R.string.update_title))
				.setTip(activity.getString(R.string.update_msg_no_updates))
				.show();
	}

	/**
	 * Performs the same package-file cleanup as installOrDownload, as a static method.
	 */
	private static void clearUpdateCache() {
		String downloadUrl = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/.qihoo-app-update";
		File dir = new File(downloadUrl);
		if (dir.exists()) {
			File[] targetFile = dir.listFiles();
			if (null != targetFile) {
				for (File f : targetFile) {
					final String name = f.getName();
					if (name.startsWith("com.qihoo.explorer")) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Clears sUpdating; only a manual check posts MSG_CHECKING_FAILURE.
	 */
	@Override
	public final void onCheckFinished() {
		clearUpdatingFlag();
		if (manualCheck) {
			handler.sendEmptyMessage(MSG_CHECKING_FAILURE);
		}
	}

	/**
	 * Packs the name and log into an UpdateInfo2 message. The update is forced when the installed
	 * code is below newestVersionCode or a force mark already exists, and the mark is then saved.
	 * For example, installed 5 with newest 6 gives MSG_FORCE_UPDATE; 6 and 6 with no mark gives
	 * MSG_NORMAL_UPDATE.
	 */
	@Override
	public final void onUpdateFound(int version, String versionName,
			String log, int newestVersionCode) {
		dismissCheckingDialog();
		UpdateInfo2 info = new UpdateInfo2();
		info.versionName = versionName;
		info.description = log;
		Message msg = new Message();
		msg.obj = info;
		
		PackageManager pm = context.getPackageManager();
		// If the package lookup fails, the value stays 1, which forces an update whenever
		// newestVersionCode is above 1.
		int currentVer = 1;
		try {
			currentVer = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String detail = "update available, version code:" + version
				+ ", version name:" + versionName + ", minVersionCode:" + newestVersionCode+
				",currentVersionCode:" + currentVer;
		
		if(currentVer < newestVersionCode || updateController.isForce()) {
			msg.what = MSG_FORCE_UPDATE;
			handler.sendMessage(msg);
			updateController.setForce(true);
		}else {
			msg.what = MSG_NORMAL_UPDATE;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Clears sUpdating, reports only for manual checks, and drops any stored force mark so later
	 * updates can be normal again.
	 */
	@Override
	public final void onNoUpdate() {
		clearUpdatingFlag();
		if (manualCheck) {
			handler.sendEmptyMessage(MSG_NO_UPDATE);
		}
		// clear the forced-update flag
		updateController.setForce(false);
	}

	@Override
	public final void onDownloadFailed() {
	}

	/**
	 * Sets sDownloading before binding the progress listener, so checks started meanwhile are
	 * diverted.
	 */
	@Override
	public final void onDownloadStarted() {
		sDownloading = true;
		// notification while downloading, install when the apk is complete
		updater.bindDownloadService(new DownloadProgressListenerImpl());
	}
}
