/*
 * Asks a remote service which files and packages can be cleaned and which apps are preinstalled,
 * working through TrashClearDatabaseNative handles. Each public query checks isLoaded, opens a
 * handle and builds a request with buildRequestBody. It passes that request to native calls and
 * splits what they return with parseResponse. The payload is posted through sendRequest, and the
 * reply goes back to native code via serializeResponse. The handle is closed in finally. Each
 * query returns 1 on success and -1 on failure or exception.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.jni.dex.TrashClearDatabaseNative;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 云查询.
 */
public class CloudQuery {

    private static final String TAG = CloudQuery.class.getSimpleName();

    /**
     * Names the database under the files directory; it is also the asset extracted when that file
     * is missing and the name handed to f1.
     */
    private static final String CLOUD_DATABASE_FILE = "o_c_m_db1.dat";

    /**
     * Its absolute path goes into every request body. refreshLocalFiles keeps it and its
     * .timestamp companion in step with the bundled assets.
     */
    private static final String CLOUD_PROGRESS_FILE = "o_c_p_l.dat";

    /**
     * Endpoint every sendRequest call posts to.
     */
    private static final String DEX_CLOUD_URL = "http://clean-query.example/CleanQuery";

    /** 预装数据表文件名. */
    static final String CLOUD_CACHE_PRE = "o_c_pre.dat";

    /** 预装 intent. */
    static final String ACTION_PREINSTALL = "com.qihoo360.mobilesafe.broadcast.CLEAR_CLOUD_QUERY";

    /** 过时的表文件. */
    private static final String CLOUD_TMP_MINUS_FILE = "v_o_c_m_db.sqlite";

    /**
     * Static, so all instances share one device id lookup; an empty value tells getCachedDeviceId
     * to fetch again.
     */
    private static String mDeviceId = "";

    private Context mContext = null;

    /**
     * Fixed at construction; prepareDatabase extracts into it only when the file does not exist
     * yet.
     */
    private final File mDatabaseFile;


        private final File mProgressFile;

        /**
         * Resolves both files under getFilesDir and loads the native library. The query methods
         * return -1 while isLoaded is false.
         */
        public CloudQuery(Context ctx) {
            mContext = ctx;
            mDatabaseFile = new File(mContext.getFilesDir(), CLOUD_DATABASE_FILE);
            mProgressFile = new File(mContext.getFilesDir(), CLOUD_PROGRESS_FILE);
            TrashClearDatabaseNative.loadNative(ctx);
        }

        /**
         * Runs up to two exchanges on one handle. The first runs when f12 returns data. The second
         * runs only when f11 returns 0 or no local list was passed. Each exchange parses the
         * native bytes, posts the payload and passes the serialized reply to f13 or f15.
         */
        public int queryCleanList(final List<String> localFiles, final List<String> askedPackages) {
            if (!TrashClearDatabaseNative.isLoaded()) {
                return -1;
            }

            // Stays -1 on every early return and on any exception; only reaching the end sets 1.
            int ret = -1;
            int handle = 0;
            byte[] cloudData = null;
            CloudMessage cloudMessage = null;
            byte[] requestData = null;
            // Out-parameter for sendRequest: -6 until a non-null reply sets it to 0.
            int[] statusCode = new int[1];

            try {
                prepareDatabase();

                handle = TrashClearDatabaseNative.f1(mContext.getFilesDir().getAbsolutePath(), CLOUD_DATABASE_FILE);
                // A zero handle needs no closing, so the finally block skips f2.
                if (handle == 0) {
                    return ret;
                }

                List<String> requestFiles = localFiles;
                // When f11 returns 0, the local list is dropped. buildRequestBody then falls back
                // to installed package names, and the second exchange is switched on.
                if (TrashClearDatabaseNative.f11(handle) == 0) {
                    requestFiles = null;
                }
                requestData = buildRequestBody(requestFiles, askedPackages);
                cloudData = TrashClearDatabaseNative.f12(handle, requestData);
                // A null from f12 skips the first exchange and does not count as a failure.
                if (cloudData != null) {
                    cloudMessage = parseResponse(cloudData);
                    // The first exchange posts with type 0; a null reply returns -1 before f13 is
                    // reached.
                    cloudMessage.payload = sendRequest(DEX_CLOUD_URL, cloudMessage.payload, 0, 1610612735, statusCode);
                    if (cloudMessage.payload == null) {
                        return ret;
                    }
                    cloudData = serializeResponse(cloudMessage);
                    TrashClearDatabaseNative.f13(handle, cloudData);
                }

                // The second exchange uses the same request bytes and posts with type 1.
                if (requestFiles == null) {
                    cloudData = TrashClearDatabaseNative.f14(handle, requestData);
                    cloudMessage = parseResponse(cloudData);
                    cloudMessage.payload = sendRequest(DEX_CLOUD_URL, cloudMessage.payload, 1, 1610612735, statusCode);
                    if (cloudMessage.payload == null) {
                        return ret;
                    }
                    // Cache files are synchronised after a reply arrives and before it is handed
                    // to f15.
                    syncCacheStore();
                    cloudData = serializeResponse(cloudMessage);
                    TrashClearDatabaseNative.f15(handle, cloudData);
                }

                ret = 1;
            } catch (Exception e) {

            } finally {
                // Every path that opened a handle, early returns and exceptions included, closes
                // it here once.
                if (handle != 0) {
                    TrashClearDatabaseNative.f2(handle);
                }
            }


            return ret;
        }

        /**
         *
         * @param queryPackage 需要查询的包.
         * @return 1 成功. -1 失败.
         */
        public int queryCleanPackages(final List<String> queryPackage) {
            if (!TrashClearDatabaseNative.isLoaded()) {
                return -1;
            }

            int handle = 0;
            int ret = -1;
            byte[] cloudData = null;
            CloudMessage cloudMessage = null;
            int[] statusCode = new int[1];

            try {
                prepareDatabase();

                handle = TrashClearDatabaseNative.f1(mContext.getFilesDir().getAbsolutePath(), CLOUD_DATABASE_FILE);
                if (handle == 0) {
                    return ret;
                }
                if (TrashClearDatabaseNative.f11(handle) == 0) {
                    // 关闭后走完整查询.
                    TrashClearDatabaseNative.f2(handle);
                    // The handle is closed and zeroed first, so this finally does not close it
                    // again and queryCleanList can open its own. The answer then comes from the
                    // full query with a null local list.
                    handle = 0;
                    return queryCleanList(null, queryPackage);
                }
                // Only the second exchange runs here; the null local list makes buildRequestBody
                // send installed package names.
                cloudData = TrashClearDatabaseNative.f14(handle, buildRequestBody(null, queryPackage));
                cloudMessage = parseResponse(cloudData);
                cloudMessage.payload = sendRequest(DEX_CLOUD_URL, cloudMessage.payload, 1, 1610612735, statusCode);
                if (cloudMessage.payload == null) {
                    return ret;
                }
                syncCacheStore();
                cloudData = serializeResponse(cloudMessage);
                TrashClearDatabaseNative.f15(handle, cloudData);

                ret = 1;
            } catch (Exception e) {

            } finally {
                if (handle != 0) {
                    TrashClearDatabaseNative.f2(handle);
                }
            }

            return ret;
        }

        /**
         * 向服务器询问哪些应用是预装的.
         * @return 1 成功. -1 失败.
         */
        public int queryPreinstall() {
            if (!TrashClearDatabaseNative.isLoaded()) {
                return -1;
            }

            int ret = -1;
            byte[] localData = null;
            CloudMessage cloudMessage = null;
            List<String> apkList = null;
            int[] statusCode = new int[1];
            int handle = 0;

            try {
                // Opens the preinstall cache file rather than the cleanup database;
                // prepareDatabase is not run for this query.
                handle = TrashClearDatabaseNative.f21(mContext.getFilesDir().getAbsolutePath(), CLOUD_CACHE_PRE);
                if (handle == 0) {
                    return ret;
                }

                localData = TrashClearDatabaseNative.f22(handle);
                // Non-empty data from f22 is broadcast as it is and returns 1 without any network
                // call.
                if (localData != null && localData.length > 0) {
                    // 使用本地缓存数据.
                    broadcastPreinstallData(localData);
                    ret = 1;
                } else {
                    apkList = getSystemPackageNames();
                    // With no system packages there is nothing to ask, so a broadcast with a null
                    // extra goes out and the result is -1.
                    if (apkList == null || apkList.size() == 0) {
                        // 没有数据.
                        broadcastPreinstallData(null);
                        return ret;
                    }
                    localData = TrashClearDatabaseNative.f23(handle, buildRequestBody(apkList, null));
                    // A null from f23 returns 1 with no request and no broadcast.
                    if (localData == null) {
                        return 1;
                    }
                    cloudMessage = parseResponse(localData);
                    cloudMessage.payload = sendRequest(DEX_CLOUD_URL, cloudMessage.payload, 0, 1610612735, statusCode);
                    if (cloudMessage.payload == null) {
                        // 网络异常.
                        broadcastPreinstallData(null);
                        return ret;
                    }
                    // Whatever f24 returns for the serialized reply is broadcast, null included.
                    localData = TrashClearDatabaseNative.f24(handle, serializeResponse(cloudMessage));
                    // 广播查询结果.
                    broadcastPreinstallData(localData);

                    ret = 1;
                }
            } catch (Exception e) {

            } finally {
                if (handle != 0) {
                    TrashClearDatabaseNative.f2(handle);
                }
            }

            return ret;
        }

        /**
         * Extracts the bundled database when the file is missing, keeps the progress file current
         * and deletes the obsolete table file. Extraction errors are swallowed, so the caller goes
         * on to open whatever file exists.
         */
        private void prepareDatabase() {
            // The millisecond suffix gives each attempt its own temporary path beside the database
            // file.
            final File dataPath = new File(mDatabaseFile.getAbsolutePath() + ".cloud" + System.currentTimeMillis());
            if (!mDatabaseFile.exists()) {
                try {
                    FileUtils.extractAsset(mContext, CLOUD_DATABASE_FILE, dataPath);
                    // The temporary file is deleted in finally, whether extraction and f9
                    // succeeded or threw.
                    TrashClearDatabaseNative.f9(dataPath.getAbsolutePath());
                } catch (Exception e) {
                } finally {
                    if (dataPath.exists()) {
                        dataPath.delete();
                    }
                }
            }

            // Runs on every query, so a newer bundled progress file replaces the local one.
            refreshLocalFiles();

            // 将过时的表删除
            final File oldVirtual = new File(mContext.getFilesDir(), CLOUD_TMP_MINUS_FILE);
            if (oldVirtual.exists()) {
                oldVirtual.delete();
            }
        }

        /**
         * Posts the body with a 15000 ms timeout and returns the reply, or null when the post
         * returns null or throws.
         */
        private byte[] sendRequest(String url, byte[] data, int type, int flag, int[] status) {
            byte[] cloudResponse = null;
            try {
                status[0] = -6;
                cloudResponse = HttpHelper.post(mContext, url, data, 15000);
                if (cloudResponse != null) {
                    status[0] = 0;
                }
            } catch (Exception e) {

            }

            return cloudResponse;
        }

        /**
         * Returns two strings, external then internal, and never null. Both default to empty when
         * no external path is set or a read is empty. This matters because writeUTF throws on
         * null, which would cut the request body short.
         */
        private String[] getCacheDirs() {
            String[] cacheApp = new String[2];
            cacheApp[0] = "";
            cacheApp[1] = "";

            final String ext = ClearConfig.getInstance().getExternalPath();
            final String inter = ClearConfig.getInstance().getInternalPath();
            if (!TextUtils.isEmpty(ext)) {
                CacheStore storeCache = new CacheStore(new File(ext), new File(inter));

                cacheApp[0] = storeCache.readExternal();
                if (TextUtils.isEmpty(cacheApp[0])) {
                    cacheApp[0] = "";
                }

                cacheApp[1] = storeCache.readInternal();
                if (TextUtils.isEmpty(cacheApp[1])) {
                    cacheApp[1] = "";
                }
            }

            return cacheApp;
        }

        /**
         * 同步缓存文件.
         */
        private void syncCacheStore() {
            final String ext = ClearConfig.getInstance().getExternalPath();
            final String inter = ClearConfig.getInstance().getInternalPath();
            // Same guard as getCacheDirs: with no external path configured, nothing is
            // synchronised.
            if (!TextUtils.isEmpty(ext)) {
                CacheStore storeCache = new CacheStore(new File(ext), new File(inter));
                storeCache.syncExternal();
                storeCache.syncInternal();
            }
        }

        private int getConfigVersion() {
            return VersionUtils.getConfigVersion(mContext);
        }

        /**
         * 确保进度文件存在, 版本过旧时重新释放.
         */
        private boolean refreshLocalFiles() {
            final String progressTimestamp = CLOUD_PROGRESS_FILE + ".timestamp";
            File progressVersionFile;

            try {
                if (!mProgressFile.exists()) {
                    FileUtils.extractAsset(mContext, CLOUD_PROGRESS_FILE, mProgressFile);
                }

                progressVersionFile = new File(mContext.getFilesDir(), progressTimestamp);
                if (!progressVersionFile.exists()) {
                    FileUtils.extractAsset(mContext, progressTimestamp, progressVersionFile);
                }
            } catch (Exception e) {
                return false;
            }

            // A local version of 3 against an asset version of 5 deletes both files and extracts
            // them again; an equal or newer local version is kept.
            if (FileUtils.getLocalVersion(mContext, CLOUD_PROGRESS_FILE) < FileUtils.getAssetVersion(mContext, CLOUD_PROGRESS_FILE)) {
                try {
                    mProgressFile.delete();
                    progressVersionFile.delete();
                    FileUtils.extractAsset(mContext, CLOUD_PROGRESS_FILE, mProgressFile);
                    FileUtils.extractAsset(mContext, progressTimestamp, progressVersionFile);
                } catch (Exception e) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Format
         * 1. apk list.
         * 2. sdcard files.
         * 3. asked apps.
         * 4. progress file.
         * 5. 100.
         * 6. OS info.
         * Device id.
         * Manufacturer
         * Model
         * SDK version.
         * Release.
         * Locale
         * 7. channel id.
         * hash.
         * 8. config version.
         * 9. 0.
         * 10. json options.
         * 11. cache data, device identity, cache data.
         */
        private byte[] buildRequestBody(final List<String> localFiles, final List<String> askedPackages) {
            final ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            final DataOutputStream dout = new DataOutputStream(byteout);

            try {
                List<String> tmpLocalFiles = localFiles;
                // A null list is replaced with installed package names; if that is also null, a
                // count of 0 is written.
                if (tmpLocalFiles == null) {
                    tmpLocalFiles = ApkInfoUtils.getPackageNames(mContext);
                }
                if (tmpLocalFiles != null) {
                    // Every list is framed as an int count followed by one modified-UTF string per
                    // item. Fields are told apart only by their order.
                    dout.writeInt(tmpLocalFiles.size());
                    for (final String localFile : tmpLocalFiles) {
                        dout.writeUTF(localFile);
                    }
                } else {
                    dout.writeInt(0);
                }

                final ArrayList<String> sdcardItems = CryptoIo.getStoragePaths(mContext);
                dout.writeInt(sdcardItems.size());
                for (final String item : sdcardItems) {
                    dout.writeUTF(item);
                }

                // A null asked list writes count 0, the same bytes as an empty list.
                if (askedPackages == null) {
                    dout.writeInt(0);
                } else {
                    dout.writeInt(askedPackages.size());
                    for (final String askedPackage : askedPackages) {
                        dout.writeUTF(askedPackage);
                    }
                }

                dout.writeUTF(mProgressFile.getAbsolutePath());
                dout.writeInt(100);
                final String deviceId = getDeviceId2(mContext);
                // A null device id becomes "unknown", since writeUTF throws on null.
                dout.writeUTF(deviceId == null ? "unknown" : deviceId);
                dout.writeUTF(Build.MANUFACTURER);
                dout.writeUTF(Build.MODEL);
                dout.writeUTF(Build.VERSION.SDK);
                dout.writeUTF(Build.VERSION.RELEASE);
                dout.writeUTF(Locale.getDefault().toString());

                String hash = VersionUtils.getHashedId(mContext);
                String channelId = String.valueOf(VersionUtils.getCid(mContext));
                dout.writeUTF(channelId);
                dout.writeUTF(hash);

                dout.writeInt(getConfigVersion());

                dout.writeInt(0);

                dout.writeUTF("{\"clean_get_commonpath\":1}");

                final String[] cacheApp = getCacheDirs();
                dout.writeUTF(cacheApp[0]);
                dout.writeUTF(getCachedDeviceId(mContext));
                dout.writeUTF(cacheApp[1]);

                dout.flush();
            } catch (Exception e) {

            }

            // Any exception, such as a string over 65535 encoded bytes, stops writing; only the
            // bytes written before it are returned.
            return byteout.toByteArray();
        }

        /**
         * Memoised in a static field under the class lock. An empty result is not kept, so the
         * next call asks again.
         */
        private static synchronized String getCachedDeviceId(Context ctx) {
            if (!TextUtils.isEmpty(mDeviceId)) {
                return mDeviceId;
            }

            mDeviceId = VersionUtils.getDeviceId(ctx);
            return mDeviceId;
        }

        /**
         * Any exception, such as a failed cast or a denied permission, yields null.
         */
        private static String getDeviceId2(Context ctx) {
            try {
                return ((TelephonyManager)FileUtils.getSystemService(ctx, Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Format
         * 1. flag.
         * 2. local block.
         * 3. request block.
         */
        private CloudMessage parseResponse(byte[] cloudData) {
            final CloudMessage cloudMessage = new CloudMessage();

            try {
                final ByteArrayInputStream byteIn = new ByteArrayInputStream(cloudData);
                final DataInputStream dIn = new DataInputStream(byteIn);

                cloudMessage.flag = dIn.readBoolean();
                int size = dIn.readInt();
                // The payload block is read only after a positive local-block size. If the first
                // size is zero or less, neither array is filled.
                if (size > 0) {
                    cloudMessage.localData = new byte[size];
                    dIn.read(cloudMessage.localData);

                    size = dIn.readInt();
                    if (size > 0) {
                        cloudMessage.payload = new byte[size];
                        dIn.read(cloudMessage.payload);
                    }
                }
            } catch (Exception e) {

            }

            return cloudMessage;
        }

        /**
         * Writes the framing parseResponse reads: the flag, then the length-prefixed local block,
         * then the length-prefixed payload. A null array throws inside the try, and only the bytes
         * before it are returned.
         */
        private byte[] serializeResponse(CloudMessage msg) {
            final ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            final DataOutputStream dout = new DataOutputStream(byteout);

            try {
                dout.writeBoolean(msg.flag);
                dout.writeInt(msg.localData.length);
                dout.write(msg.localData, 0, msg.localData.length);

                dout.writeInt(msg.payload.length);
                dout.write(msg.payload, 0, msg.payload.length);
            } catch (Exception e) {

            }

            return byteout.toByteArray();
        }
        /**
         * Collects packages flagged as system apps or updated system apps. Any exception gives an
         * empty list, so the result is never null.
         */
        private List<String> getSystemPackageNames() {
            List<String> retList;
            try {
                retList = new ArrayList<String>();
                final List<ApplicationInfo> apps = ClearGlobals.getInstalledApplications(mContext.getPackageManager(), 0);

                for (final ApplicationInfo app : apps) {
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        retList.add(app.packageName);
                    }
                }
            } catch (Exception e) {
                retList = new ArrayList<String>();
            }

            return retList;
        }

        /**
         * The bytes, possibly null, travel in the preinstall.data extra.
         */
        private void broadcastPreinstallData(final byte[] cloudData) {
            final Intent intent = new Intent(ACTION_PREINSTALL);
            intent.putExtra("preinstall.data", cloudData);
            mContext.sendBroadcast(intent);
        }
    }
