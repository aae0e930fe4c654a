/*
 * Checks for a newer app release, either at startup when a check is due or on the user's request,
 * and shows the matching dialogs. Both static entry points build a checker, point the shared
 * UpdateManager at a check URL and call startUpdateCheck, which sets the static busy flag and
 * passes this object to the manager as callback. The callbacks post the outcome to UpdateHandler
 * as numbered messages, and the dialog listeners call back in here; cleanupAndCheck deletes stale
 * files and then starts or resumes the download. The static busy and downloading flags are shared
 * across instances, so overlapping checks are dropped and a running download redirects manual
 * checks.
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
import android.util.Log;

import com.qihoo.appupdate.UpdateCallback;
import com.qihoo.appupdate.UpdateCheckCallback;
import com.qihoo.appupdate.UpdateRecord;
import com.qihoo.appupdate.UpdateManager;
import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.ImageLoader;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.ToastUtil;
import com.qihoo.explorer.util.UrlUtils;
import com.qihoo.explorer.view.ConfirmDialog;
import com.qihoo.explorer.view.ProgressDialog2;
import com.qihoo.explorer.view.MessageDialog;

import java.io.File;
import java.net.URL;

public final class UpdateChecker implements UpdateCallback, UpdateCheckCallback {
    private static final String TAG = "UpdateHelper";
    /**
     * Guards the debug logging; while false, caught exceptions and update details are not logged.
     */
    private static final boolean DEBUG = false;
    /**
     * Message codes for the handler; the callbacks below send the same values as the literals 1 to
     * 4.
     */
    private static final int MSG_CHECK_FAILED = 1;
    private static final int MSG_NO_UPDATE = 2;
    private static final int MSG_NORMAL_UPDATE = 3;
    private static final int MSG_FORCE_UPDATE = 4;

    private UpdateHandler handler;
    Activity activity;
    private Context context;
    /**
     * Set only by manual checks, so on automatic checks it stays null and dismissCheckingDialog
     * does nothing.
     */
    private ProgressDialog2 checkingDialog;
    /**
     * True for user-started checks; only those show the checking dialog and report a failure or
     * the absence of an update.
     */
    private boolean manualCheck;
    /**
     * Written by CheckingDialogListener on cancel and reset to false each time a checking dialog
     * opens.
     */
    boolean cancelled;
    UpdatePrefs prefs;
    /**
     * Static, so it is shared by every checker: set when a check starts, and cleared on failure,
     * on no update, or when a result dialog cannot be shown because the activity is null or
     * finishing.
     */
    static boolean busy = false;
    /**
     * One shared key listener for the check-failed dialog, which swallows the search key.
     */
    static DialogInterface.OnKeyListener keyListener = new MenuKeyListener();
    UpdateManager updateManager;
    /**
     * Set by onDownloadStarted and cleared only by resetDownloading; while it is set, automatic
     * checks are skipped and manual checks open DownloadActivity.
     */
    private static boolean downloading = false;

    /**
     * Private, so instances come only from the static entry points, which also set updateManager
     * before any check runs.
     */
    private UpdateChecker(Activity activity2) {
        handler = new UpdateHandler(this);
        activity = activity2;
        context = activity2;
        prefs = new UpdatePrefs(activity);
    }

    /**
     * Automatic check: builds the request URL from device and app details, then checks only when
     * no download is running, a network is connected and the prefs report a check as due. A
     * failure while building the URL is logged only in debug builds, and the gating below still
     * runs.
     */
    public static void checkOnStartup(Activity activity2) {
        UpdateChecker checker = new UpdateChecker(activity2);
        checker.updateManager = UpdateManager.getInstance(activity2);
        try {
            // Only the device model is URL-encoded (as UTF-8); the other query values are appended
            // exactly as returned.
            StringBuffer append = new StringBuffer().append("http://res.update.example/fileman/auto.html").append("?im=").append(ToastUtil.getImei());
            append = append.append("&qid=").append(ImageLoader.getQid()).append("&dev=");
            append = append.append(UrlUtils.encode(ToastUtil.getDeviceModel(), "UTF-8")).append("&scr=").append(ToastUtil.getScreenSize()).append("&sver=");
            append = append.append(ToastUtil.getSdkVersion()).append("&appver=").append(ToastUtil.getAppVersion()).append("&pid=");
            append = append.append(AppUtils.getPid()).append("&r=").append(ToastUtil.getRequestId());
            checker.updateManager.setUpdateUrl(new URL(append.toString()));
        } catch (Exception e) {
            if (DEBUG) {
                Log.w(TAG, "exception caught: " + e.toString());
            }
        }
        if (!downloading && checker.isNetworkAvailable()) {
            if (checker.prefs.isCheckDue()) {
                // Marked as checked before any result arrives, whatever the outcome of this check.
                checker.prefs.markChecked();
                checker.manualCheck = false;
                checker.startUpdateCheck();
            }
        }
    }

    /**
     * Shows a single-button dialog whose button runs cleanupAndCheck through ForceUpdateListener;
     * str is the version name formatted into the message. If the activity is null or finishing,
     * busy is cleared instead, so later checks are not blocked.
     */
    void showForceUpdateDialog(String str) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                new MessageDialog(activity, new ForceUpdateListener(this)).setTitleText(activity.getString(R.string.update_title)).setMessageText(activity.getString(R.string.update_msg_force_update, new Object[]{str})).setButtonText(activity.getString(R.string.update_update_now)).show();
                return;
            }
        }
        busy = false;
    }

    /**
     * Shows a confirm dialog for an optional update: the version name is formatted into two
     * strings, and str2 is appended after them on its own line. The user's answer is handled by
     * UpdateDialogListener, and without a live activity busy is cleared.
     */
    void showNormalUpdateDialog(String str, String str2) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                String string = activity.getString(R.string.update_msg_normal_update, new Object[]{str});
                String string2 = activity.getString(R.string.update_msg_normal_update_title, new Object[]{str});
                new ConfirmDialog(activity, new UpdateDialogListener(this)).setTitleText(activity.getString(R.string.update_title)).setMessageText(string + "\n\n" + string2 + "\n" + str2).setButtonText(activity.getString(R.string.update_now)).show();
                return;
            }
        }
        busy = false;
    }

    /**
     * True only when the manager's last record exists and names this application's package; a null
     * record gives false.
     */
    private static boolean isOwnPackageUpdate(UpdateManager updateManager2) {
        UpdateRecord record = updateManager2.getLastRecord();
        return record != null && QihooApplication.getApplicationInstance().getPackageName().equals(record.packageName);
    }

    /**
     * User-started check against the fixed manual URL. With a download running it opens
     * DownloadActivity; with no network it shows a message; otherwise it starts a check that shows
     * the progress dialog.
     */
    public static void checkManually(Activity activity2) {
        UpdateChecker checker = new UpdateChecker(activity2);
        checker.updateManager = UpdateManager.getInstance(activity2);
        try {
            checker.updateManager.setUpdateUrl(new URL("http://res.update.example/fileman/manual.html"));
        } catch (Exception e) {
            if (DEBUG) {
                Log.w(TAG, "exception caught: " + e.toString());
            }
        }
        if (downloading) {
            Intent intent = new Intent(checker.context, DownloadActivity.class);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, so DownloadActivity is started in a new
            // task.
            intent.addFlags(268435456);
            checker.context.startActivity(intent);
        } else if (checker.isNetworkAvailable()) {
            checker.prefs.markChecked();
            checker.manualCheck = true;
            checker.startUpdateCheck();
        } else {
            new MessageDialog(checker.activity, new NoNetworkListener(checker)).setTitleText(checker.activity.getString(R.string.update_title)).setMessageText(checker.activity.getString(R.string.update_msg_no_network_availabel)).show();
        }
    }

    /**
     * The only place the static downloading flag is cleared; until this is called, automatic
     * checks are skipped.
     */
    public static void resetDownloading() {
        downloading = false;
    }

    private static void resetBusy() {
        busy = false;
    }

    /**
     * Same gating as checkOnStartup, applied to an existing checker without rebuilding the URL.
     */
    private void autoCheck() {
        if (!downloading && isNetworkAvailable()) {
            if (prefs.isCheckDue()) {
                prefs.markChecked();
                manualCheck = false;
                startUpdateCheck();
            }
        }
    }

    /**
     * Instance form of checkManually's three-way branch, leaving the manager's URL unchanged.
     */
    private void startDownloadOrWarn() {
        if (downloading) {
            Intent intent = new Intent(context, DownloadActivity.class);
            intent.addFlags(268435456);
            context.startActivity(intent);
        } else if (isNetworkAvailable()) {
            prefs.markChecked();
            manualCheck = true;
            startUpdateCheck();
        } else {
            new MessageDialog(activity, new NoNetworkListener(this)).setTitleText(activity.getString(R.string.update_title)).setMessageText(activity.getString(R.string.update_msg_no_network_availabel)).show();
        }
    }

    /**
     * Reads the active network from ConnectivityManager; a null network, a disconnected network or
     * any exception all count as offline.
     */
    private boolean isNetworkAvailable() {
        boolean z = false;
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService("connectivity")).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return z;
        }
    }

    /**
     * Opens the checking progress dialog and keeps a reference so that dismissCheckingDialog can
     * close it; cancelling it only sets cancelled.
     */
    private void showCheckingDialog() {
        this.cancelled = false;
        ProgressDialog2 progressDialog2 = new ProgressDialog2(this.activity, true);
        progressDialog2.setTitleText(this.activity.getString(R.string.update_title));
        progressDialog2.setMessageText(this.activity.getString(R.string.update_msg_checking_updates));
        progressDialog2.setCancelListener(new CheckingDialogListener(this));
        progressDialog2.show();
        this.checkingDialog = progressDialog2;
    }

    final void dismissCheckingDialog() {
        if (this.checkingDialog != null) {
            this.checkingDialog.dismiss();
        }
    }

    /**
     * Does nothing while busy is set, so a check requested while another checker's check is
     * running is dropped. Only manual checks show the progress dialog before the manager is asked
     * to check, with this object as callback.
     */
    final void startUpdateCheck() {
        if (!busy) {
            busy = true;
            if (this.manualCheck) {
                this.cancelled = false;
                ProgressDialog2 progressDialog2 = new ProgressDialog2(this.activity, true);
                progressDialog2.setTitleText(this.activity.getString(R.string.update_title));
                progressDialog2.setMessageText(this.activity.getString(R.string.update_msg_checking_updates));
                progressDialog2.setCancelListener(new CheckingDialogListener(this));
                progressDialog2.show();
                this.checkingDialog = progressDialog2;
            }
            this.updateManager.checkUpdate((UpdateCheckCallback) this);
        }
    }

    /**
     * Deletes files in the hidden update folder on external storage whose names start with the
     * app's package prefix. It then starts a fresh update when the manager needs a new download or
     * its last record is for another package, and otherwise resumes the update already prepared.
     */
    void cleanupAndCheck() {
        String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.qihoo-app-update";
        File file = new File(str);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            // listFiles returns null when the path cannot be listed as a directory, so that case
            // skips the deletion.
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    if (file2.getName().startsWith("com.qihoo.explorer")) {
                        file2.delete();
                    }
                }
            }
        }
        // Resume an update already prepared for this package, otherwise start a new one
        if (this.updateManager.needsNewDownload() || !isOwnPackageUpdate(this.updateManager)) {
            this.updateManager.startUpdate((UpdateCallback) this);
            return;
        }
        this.updateManager.resumeUpdate();
    }

    /**
     * Closes the checking dialog, then shows a failure dialog built from ToastUtil's progress
     * dialog, with Retry and Cancel handled by RetryClickListener and CancelClickListener. Without
     * a live activity it only clears busy.
     */
    void showCheckFailedDialog() {
        dismissCheckingDialog();
        if (this.activity != null) {
            if (!this.activity.isFinishing()) {
                ProgressDialog dialog = ToastUtil.createProgressDialog(this.activity);
                dialog.setCancelable(true);
                dialog.setTitle(R.string.update_title_checking_failure);
                dialog.setOwnerActivity(this.activity);
                dialog.setButton(this.activity.getText(R.string.update_retry), new RetryClickListener(this));
                dialog.setButton2(this.activity.getText(R.string.update_cancel), new CancelClickListener(this));
                dialog.setOnKeyListener(keyListener);
                dialog.show();
                return;
            }
        }
        busy = false;
    }

    /**
     * Closes the checking dialog and tells the user no update exists; when the activity is null or
     * finishing, busy is cleared instead.
     */
    void showNoUpdateDialog() {
        dismissCheckingDialog();
        if (this.activity != null) {
            if (this.activity != null) {
                if (!this.activity.isFinishing()) {
                    new MessageDialog(this.activity, new NoUpdatesListener(this)).setTitleText(this.activity.getString(R.string.update_title)).setMessageText(this.activity.getString(R.string.update_msg_no_updates)).show();
                    return;
                }
            }
        }
        busy = false;
    }

    /**
     * Static copy of the file cleanup in cleanupAndCheck, without starting an update afterwards.
     */
    private static void cleanDownloadDir() {
        String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.qihoo-app-update";
        File file = new File(str);
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    if (file2.getName().startsWith("com.qihoo.explorer")) {
                        file2.delete();
                    }
                }
            }
        }
    }

    /**
     * Clears busy at once; only a manual check posts code 1 so that the user sees the failure.
     */
    @Override
    public final void onCheckFailed() {
        busy = false;
        if (this.manualCheck) {
            this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Compares the installed versionCode with the minimum forceVersion. At or above it, with no
     * force update pending, it posts code 3 (normal update); otherwise it posts code 4 and marks a
     * force update as pending, so later checks stay forced until onNoUpdate clears the flag. For
     * example, installed 20 with forceVersion 25 gives 4, and installed 30 with no pending flag
     * gives 3. busy is not cleared here.
     */
    @Override
    public final void onUpdateAvailable(int i, String str, String str2, int forceVersion) {
        // Stays 1 if the package lookup fails, so any forceVersion above 1 then takes the forced
        // path.
        int currentVersionCode = 1;
        dismissCheckingDialog();
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.versionName = str;
        updateInfo.downloadUrl = str2;
        Message message = new Message();
        message.obj = updateInfo;
        PackageManager packageManager = this.context.getPackageManager();
        try {
            currentVersionCode = packageManager.getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            Log.d(TAG, "update available, version code:" + i + ", version name:" + str + ", minVersionCode:" + forceVersion
                    + ",currentVersionCode:" + currentVersionCode);
        }
        if (currentVersionCode >= forceVersion && !this.prefs.isForceUpdatePending()) {
            message.what = 3;
            this.handler.sendMessage(message);
            return;
        }
        message.what = 4;
        this.handler.sendMessage(message);
        this.prefs.setForceUpdatePending(true);
    }

    /**
     * Clears busy, posts code 2 only for manual checks, and drops any pending force-update flag
     * because no update is offered.
     */
    @Override
    public final void onNoUpdate() {
        busy = false;
        if (this.manualCheck) {
            this.handler.sendEmptyMessage(2);
        }
        this.prefs.setForceUpdatePending(false);
    }

    /**
     * Marks a download as running for every checker, which makes later checks open
     * DownloadActivity instead.
     */
    @Override
    public final void onDownloadStarted() {
        downloading = true;
    }

    /**
     * Leaves downloading set; only resetDownloading clears it.
     */
    @Override
    public final void onDownloadEnded() {
    }
}
