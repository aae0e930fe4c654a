/*
 * Shows a list of installable tool apps and lets the user download, install or open them. Each
 * resume starts a background load thread, and parseAppList turns the JSON array it reads into
 * AppInfo records, each with optional per-CPU download variants. showViewState switches the screen
 * between one of four states: progress, list, empty and network error. When an app is chosen,
 * startDownloadOrInstall picks a URL (by CPU variant for one package), installs an
 * already-downloaded APK whose MD5 matches, or otherwise creates the directory and hands an
 * UpgradeConfirmCallback to the network-dependent confirmation path.
 */
package com.qihoo.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.appupdate.FileHasher;
import com.qihoo.explorer.adapter.FunctionListAdapter;
import com.qihoo.explorer.cpu.CpuInfo;
import com.qihoo.explorer.cpu.CpuSpec;
import com.qihoo.explorer.data.AppInfo;
import com.qihoo.explorer.data.DownloadUrl;
import com.qihoo.explorer.util.AndroidUtils;
import com.qihoo.explorer.util.AppUtils;
import com.qihoo.explorer.util.FileUtils;
import com.qihoo.explorer.util.NetworkUtils;
import com.qihoo.yunpan.sdk.android.config.SdkConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExToolsActivity extends Activity implements View.OnClickListener {
    
    private static final int REQUEST_LIMIT = 100;
    /**
     * 100 * 1024 = 102400 bytes, and the next line's 50 * 1024 * 1024 = 52428800 bytes.
     */
    private static final int SIZE_THRESHOLD_SMALL = 100 * 1024;    // 100K   
    private static final int SIZE_THRESHOLD_LARGE = 50 *1024 *1024;  // 50M
    private static final String ERROR_APK_SIZE = "err:upgrade_err_apk_size";
    private static final String ERROR_UNKNOWN = "err:upgrade_err_unknow";

    protected TextView emptyView;
    protected LinearLayout netLayout;

    private LinearLayout progressLayout;
    private ListView listView;

    private TextView titleText;
    private ImageButton leftButton;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private AnimationDrawable loadingAnimation ;
    /* package */FunctionListAdapter adapter;
    String appListUrl = "http://fileman.example/apps_list.html";
    /**
     * The folder name is appended directly to storageRoot with no separator in between, and the
     * result ends with File.separator.
     */
    final String downloadDir = SdkConfig.storageRoot + ".360explorer" + File.separator;
    /**
     * Both the handler and the item listener hold this activity, so they can call back into its
     * package-private methods.
     */
    public Handler handler = new ExToolsHandler(this);
    View.OnClickListener itemClickListener = new ExToolsItemClickListener(this);

    private static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ExToolsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex_function_tool);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new FunctionListAdapter(this, itemClickListener, listView);
        listView.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.function_tool_empty);

        ImageView img = (ImageView) findViewById(R.id.progressBarLoading);
        loadingAnimation = (AnimationDrawable) img.getBackground();

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        netLayout = (LinearLayout) findViewById(R.id.netLayout);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.tools_name);
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);

        findViewById(R.id.btnRetry).setOnClickListener(new ExToolsRefreshListener(this));

        // Start in the progress state; onResume, which runs after onCreate, triggers the first
        // load.
        showViewState(ExToolsState.Progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means every return to the screen reloads the list
        // and starts a new thread.
        fetchAppList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    /**
     * Starts a fresh thread on each call, with no check for a load already running.
     */
    final void fetchAppList() {
        Thread thread = new AppListLoadThread(this);
        thread.start();
    }

    /**
     * Produces one AppInfo per array element, in order; a missing key leaves that field at its
     * AppInfo default, and an element that is not an object throws JSONException and aborts the
     * whole parse.
     */
    protected static ArrayList<AppInfo> parseAppList(JSONArray jsonArray)
            throws JSONException {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        final int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AppInfo appInfo = new AppInfo();
            if (jsonObject.has("icon")) {
                appInfo.iconUrl = jsonObject.getString("icon");
            }
            if (jsonObject.has("appname")) {
                appInfo.name = jsonObject.getString("appname");
            }
            if (jsonObject.has("packagename")) {
                appInfo.packageName = jsonObject.getString("packagename");
            }
            if (jsonObject.has("md5")) {
                appInfo.md5 = jsonObject.getString("md5");
            }
            if (jsonObject.has("url")) {
                appInfo.downloadUrl = jsonObject.getString("url");
            }
            if (jsonObject.has("description")) {
                appInfo.description = jsonObject.getString("description");
            }
            // Without a "urls" key, variants is left at the AppInfo default.
            if (jsonObject.has("urls")) {
                appInfo.variants = parseDownloadUrls(jsonObject
                        .getJSONArray("urls"));
            }
            apps.add(appInfo);
        }
        return apps;
    }

    /**
     * Same pattern as parseAppList: one DownloadUrl per element, absent "cpu", "url" or "md5" keys
     * are skipped.
     */
    private static ArrayList<DownloadUrl> parseDownloadUrls(
            JSONArray jsonArray) throws JSONException {
        ArrayList<DownloadUrl> urls = new ArrayList<DownloadUrl>();
        final int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            DownloadUrl downloadUrl = new DownloadUrl();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.has("cpu")) {
                downloadUrl.cpu = jsonObject.getString("cpu");
            }
            if (jsonObject.has("url")) {
                downloadUrl.url = jsonObject.getString("url");
            }
            if (jsonObject.has("md5")) {
                downloadUrl.md5 = jsonObject.getString("md5");
            }
            urls.add(downloadUrl);
        }
        return urls;
    }

    /**
     * Null or empty names count as not installed; the GET_UNINSTALLED_PACKAGES flag also matches
     * packages uninstalled with their data kept.
     */
    boolean isPackageInstalled(String pkg) {
        if (pkg == null || "".equals(pkg)) {
            return false;
        }
        boolean installed = true;
        try {
            getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Hides all four views first, so exactly one is visible afterwards; a state matching no branch
     * leaves everything hidden. The loading animation runs only in the Progress state.
     */
    void showViewState(ExToolsState state) {
        AppUtils.setVisibilityIfChanged(emptyView, View.GONE);
        AppUtils.setVisibilityIfChanged(netLayout, View.GONE);
        AppUtils.setVisibilityIfChanged(progressLayout, View.GONE);
        AppUtils.setVisibilityIfChanged(listView, View.GONE);

        if (state == ExToolsState.List) {
            AppUtils.setVisibilityIfChanged(listView, View.VISIBLE);
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        } else if (state == ExToolsState.Progress) {
            progressLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && !loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
        } else if (state == ExToolsState.Empty) {
            emptyView.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        } else if (state == ExToolsState.NetError) {
            AppUtils.setVisibilityIfChanged(netLayout, View.VISIBLE);
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }

    /**
     * Resolves url, md5 and file name, then either installs a cached APK or starts the download
     * flow.
     */
    void startDownloadOrInstall(AppInfo appInfo) {
        String url = "";
        String md5 = "";
        String fileName = "";

        File directory = new File(downloadDir);

        // Only this package uses CPU variants. For example, a family-7 ARM CPU with features
        // "neon" gives "v7neon", so the variant whose cpu is "v7neon" is chosen. If none matches,
        // url stays "" and the method returns below.
        if (appInfo.packageName.equals("com.qihoo.yunpanplayer")) {
            // pick the download that matches this device's CPU variant
            for (DownloadUrl urlInfo : appInfo.variants) {
                String cpuAbi = getCpuAbiVariant();
                if (urlInfo.cpu.equals(cpuAbi)) {
                    url = urlInfo.url;
                    fileName = FileUtils.getFileName(url);
                    md5 = urlInfo.md5;
                    break;
                }
            }
        } else {
            url = appInfo.downloadUrl;
            fileName = FileUtils.getFileName(url);
            md5 = appInfo.md5;
        }
        // Nothing is shown when no usable URL or file name was found; the method just returns.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }

        File apkFile = new File(directory, fileName);
        // Reuses the download only when its MD5 matches; otherwise it falls through to downloading
        // again.
        if (hasValidApkFile(directory, fileName, md5)) {
            installApk(apkFile);

        } else {
            // mkdirs is tried only when the directory is missing; a failure shows the storage
            // error instead of downloading.
            if (!directory.exists() && !directory.mkdirs()) {
                AndroidUtils.showToast(this, R.string.upgrade_err_sd);
            } else {
                ConfirmAction downloadTask = new UpgradeConfirmCallback(this, appInfo, url,
                        appInfo.packageName, apkFile);

                // Network type 1 starts the download at once, type 0 first shows the
                // mobile-network warning dialog, and anything else shows the network-disabled
                // toast.
                if (NetworkUtils.isNetworkType(1)) {
                    downloadTask.confirm();
                } else if (NetworkUtils.isNetworkType(0)) {
                    showMobileNetWarning(this, downloadTask);
                } else {
                    AndroidUtils.showToast(this,
                            R.string.network_disabled);
                }
            }
        }
    }

    /**
     * Same three-way network dispatch as startDownloadOrInstall, with the file name passed as the
     * callback's fourth argument.
     */
    private void startDownload(AppInfo appInfo, String url, String md5,
            File apkFile, String fileName) {
        ConfirmAction downloadTask = new UpgradeConfirmCallback(this, appInfo, url,
                fileName, apkFile);

        if (NetworkUtils.isNetworkType(1)) {
            downloadTask.confirm();
        } else if (NetworkUtils.isNetworkType(0)) {
            showMobileNetWarning(this, downloadTask);
        } else {
            AndroidUtils.showToast(this, R.string.network_disabled);
        }

    }

    /**
     * Both buttons wrap the same ConfirmAction, so the listeners decide whether it runs or is
     * cancelled.
     */
    private static void showMobileNetWarning(Context context,
            final ConfirmAction downloadTask) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.warn_mobile_net);
        builder.setTitle(R.string.alert);
        builder.setPositiveButton(R.string.sure, new PositiveClickListener(
                downloadTask));
        builder.setNegativeButton(R.string.cancel, new NegativeClickListener(
                downloadTask));
        builder.create().show();
    }

    /**
     * Returns true only when some entry's name contains apkFileName, md5 is non-empty, and the MD5
     * of directory/apkFileName equals md5 exactly (a case-sensitive string match). An empty md5
     * always yields false. A FileNotFoundException is logged and the scan continues.
     */
    static Boolean hasValidApkFile(File directory, final String apkFileName, String md5) {
        if (!directory.exists()) {
            return false;
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().contains(apkFileName)) {
                    if (!TextUtils.isEmpty(md5)) {
                        try {
                            String fileMd5 = FileHasher.computeMd5(new File(directory, apkFileName));
                            if (md5.equals(fileMd5)) {
                                return true;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * NEW_TASK is added before starting the package-archive view intent, which hands the file to
     * the system installer.
     */
    void installApk(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        this.startActivity(intent);
    }

    /**
     * Any exception from the lookup is swallowed. A null launch intent, for a package with no
     * launcher entry, means nothing happens.
     */
    void launchApp(AppInfo appInfo) {
        PackageManager pm = getPackageManager();
        Intent launchIntent = new Intent();
        try {
            launchIntent = pm.getLaunchIntentForPackage(appInfo.packageName);
        } catch (Exception e) {
        }
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled; it closes the screen.
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Maps CPU family, architecture and features to a variant tag, returning "" when the family is
     * negative, the architecture is empty, or no rule matches. Examples: family 6 "ARM" with no
     * features gives "v6"; family 7 "arm" with "NEON" gives "v7neon", since both strings are
     * compared lower-cased; family 7 "arm" with "vfp" gives ""; "x86" with any non-negative family
     * gives "x86".
     */
    public static String getCpuAbiVariant() {
        String cpuAbi = "";
        CpuSpec cpuInfo = new CpuSpec();
        cpuInfo.family = CpuInfo.getFamily();
        cpuInfo.features = CpuInfo.getFeatures();
        cpuInfo.architecture = CpuInfo.getArchitecture();

        if (cpuInfo.family < 0 || TextUtils.isEmpty(cpuInfo.architecture)) {
            return cpuAbi;
        } else if (cpuInfo.family == 6
                && cpuInfo.architecture.toLowerCase(java.util.Locale.ENGLISH).equals(
                        "arm") && TextUtils.isEmpty(cpuInfo.features)) {
            cpuAbi = "v6";
        } else if (cpuInfo.family == 7
                && cpuInfo.architecture.toLowerCase(java.util.Locale.ENGLISH).equals(
                        "arm") && TextUtils.isEmpty(cpuInfo.features)) {
            cpuAbi = "v7";
        } else if (cpuInfo.family == 7
                && cpuInfo.architecture.toLowerCase(java.util.Locale.ENGLISH).equals(
                        "arm")
                && !TextUtils.isEmpty(cpuInfo.features)
                && cpuInfo.features.toLowerCase(java.util.Locale.ENGLISH)
                        .equals("neon")) {
            cpuAbi = "v7neon";
        } else if (cpuInfo.architecture.toLowerCase(java.util.Locale.ENGLISH).equals(
                "x86")) {
            cpuAbi = "x86";
        }
        return cpuAbi;
    }

}
