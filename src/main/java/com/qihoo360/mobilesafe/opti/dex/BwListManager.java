/*
 * Keeps per-package allow and block data from three sources. A config store is decrypted from one
 * private file. A user-selection map is stored as encrypted "name=number" lines with a timestamp
 * file beside it. A user white list is kept in memory only. The single instance loads the two
 * files lazily and marks each as loaded. scanPackageFlags and collectBwRecords wait up to 600 ×
 * 100 ms = 60 s for loading to finish before loading on their own. They then rate each installed
 * application by its config value, looking up "package" first, then "process", then "greylist".
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.opti.i.whitelist.SysBWRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BwListManager {

    private static final String TAG = BwListManager.class.getSimpleName();
    /**
     * Created on the first getInstance call. The context passed first is kept, and later contexts
     * are ignored.
     */
    private static BwListManager instance = null;

    private final Context context;

    private final PackageManager pm;

    /**
     * Set by every saveSpuFile call, even a failed one, and reset only by clearDirty.
     */
    private boolean dirty = false;

    private boolean spfLoaded;

    private boolean spuLoaded;

    private final ConfigStore configStore = new ConfigStore();

    /**
     * Replaced as a whole when loadSpuFile succeeds, so any reference taken before that load goes
     * stale.
     */
    public ConcurrentHashMap<String, Integer> packageFlags = new ConcurrentHashMap<String, Integer>();

    /**
     * Created on the first add. It is never saved, allows duplicates, and a remove drops only the
     * first match.
     */
    private List<String> userWhiteList = null;

    private BwListManager(Context context) {
        this.context = context;
        this.pm = this.context.getPackageManager();
    }

    public static synchronized BwListManager getInstance(Context context) {
        if (instance == null) {
            instance = new BwListManager(context);
        }
        return instance;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    /**
     * If the file is missing or decoding fails, spfLoaded stays false, so the next call tries
     * again. Passing force reloads even after a success.
     */
    public synchronized void loadSpfConfig(Context context, boolean force) {
        if (this.spfLoaded && !force) {
            return;
        }

        InputStream inputStream = FileUtils.openStream(context, "o_c_spf.dat");
        if (inputStream == null) {
            return;
        }

        try {
            inputStream = CryptoIo.decrypt(inputStream, CryptoIo.getKey(context));
            this.configStore.load(inputStream);
            this.spfLoaded = true;
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * When the current file is absent, an older file is copied into it in encrypted form if one
     * exists. With no file at all, loading counts as done and the existing map is kept.
     */
    public void loadSpuFile(Context context) {
        File file = context.getFileStreamPath("o_c_spu_ex.dat");

        if (!file.exists()) {
            File customFile = context.getFileStreamPath("sysclear.process.user");
            if (customFile.exists()) {
                CryptoIo.copyEncrypted(customFile, file, CryptoIo.getKey(this.context));
            }
        }

        // 文件不存在
        if (!file.exists()) {
            this.spuLoaded = true;
            return;
        }

        boolean isLoad = false;
        int tryCount = 0;
        ConcurrentHashMap<String, Integer> flags = null;
        // Makes up to three attempts, sleeping 100 ms after each failure. If all three fail, the
        // old map stays, but spuLoaded is still set to true.
        while (!isLoad && tryCount < 3) {
            InputStream inputStream = null;
            try {
                // 读取文件，并解密
                inputStream = context.openFileInput("o_c_spu_ex.dat");
                inputStream = CryptoIo.decrypt(inputStream, CryptoIo.getKey(this.context));
                InputStreamReader reader = new InputStreamReader(inputStream);
                flags = new ConcurrentHashMap<String, Integer>(); // 新建一个Map

                BufferedReader bufferedReader = new BufferedReader(reader);
                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader
                        .readLine()) {
                    String[] items = line.split("=");
                    if (items == null)
                        continue;

                    int len = items.length;
                    // Only lines with exactly two parts and a numeric value are kept. For example,
                    // "a.b=1" stores 1, while "a.b=x" and "a=b=c" are dropped.
                    if (len == 2) {
                        try {
                            flags.put(items[0], Integer.parseInt(items[1]));
                        } catch (Exception e) {
                        }
                    }
                }

                if (reader != null) {
                    isLoad = true;
                    // Cleared here so the finally block does not close the stream again after the
                    // reader has closed it.
                    inputStream = null;
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }

            } catch (Exception e) {
                tryCount++;
                SystemClock.sleep(100L);
                if (inputStream == null) {
                    continue;
                }

                try {
                    inputStream.close();
                } catch (Exception closeException) {
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        if (isLoad) {
            this.packageFlags = flags;
        }

        this.spuLoaded = true;
    }

    /**
     * Writes plain text to a temp file, copies it encrypted over the main file, and records the
     * main file's modification time in the timestamp file. If writing fails, the temp file is
     * deleted and the main file is left as it was.
     */
    public void saveSpuFile(Context context) {
        FileOutputStream outputStream;
        OutputStreamWriter writer = null;
        BufferedWriter bufferedWriter = null;
        boolean written = false;
        this.dirty = true;

        try {
            outputStream = context.openFileOutput("o_c_spu_ex.dat.temp", 0);
            writer = new OutputStreamWriter(outputStream);
            bufferedWriter = new BufferedWriter(writer);
            for (String packageName : this.packageFlags.keySet()) {
                Integer flag = this.packageFlags.get(packageName);
                bufferedWriter.write(String.format("%s=%d\n", new Object[] { packageName, flag.intValue() }));
            }
            bufferedWriter.flush();
            written = true;

        } catch (Exception e) {
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
            }
        }

        File tempFile = context.getFileStreamPath("o_c_spu_ex.dat.temp");
        if (!written) {
            tempFile.delete();
            return;
        }
        File originalFile = context.getFileStreamPath("o_c_spu_ex.dat");
        CryptoIo.copyEncrypted(tempFile, originalFile, CryptoIo.getKey(this.context));

        try {
            File timeFile = new File(this.context.getFilesDir(), "o_c_spu_ex.dat.timestamp");
            FileUtils.writeString(timeFile, String.valueOf(originalFile.lastModified()));
        } catch (Exception e) {
        }

        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    public void putFlag(ProcessSelection pair) {
        if (pair == null) {
            return;
        }

        // Loaded first: a later lazy load would replace the map, and a save would drop the
        // saved entries.
        if (!this.spuLoaded) {
            loadSpuFile(this.context);
        }
        String packageName = pair.packageName;
        this.packageFlags.put(packageName, pair.userSelection);
    }

    public void removeFlag(String packageName) {
        if (!this.spuLoaded) {
            loadSpuFile(this.context);
        }
        this.packageFlags.remove(packageName);
    }

    /**
     * Unlike putFlag and removeFlag, this does not trigger a load. Before loading it returns null
     * for every package.
     */
    public Integer getFlag(String packageName) {
        return this.spuLoaded ? this.packageFlags.get(packageName) : null;
    }

    /**
     * Returns 0 for null arguments, a missing entry, or a value that is not numeric, so 0 also
     * means "no setting".
     */
    public int getConfigValue(String configName, String packageName) {
        if (this.configStore == null || configName == null || packageName == null) {
            return 0;
        }

        int value = 0;
        try {
            value = Integer.parseInt(this.configStore.getValue(configName, packageName));
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Loads the user map if needed and keeps only flags 0 and 1. For example, {a=0, b=1, c=4}
     * gives {a=0, b=1}.
     */
    public Map<String, Integer> getBlockedPackages() {
        if (!this.spuLoaded) {
            loadSpuFile(this.context);
        }

        Map<String, Integer> result = new HashMap<String, Integer>();
        for (String packageName : this.packageFlags.keySet()) {
            int flag = this.packageFlags.get(packageName).intValue();
            if (flag == 0) {
                result.put(packageName, 0);
            } else {
                if (flag == 1) {
                    result.put(packageName, 1);
                }
            }
        }

        return result;
    }

    public Map<String, Integer> scanPackageFlags(boolean isIncludeUserSelection) {
        int tryCount = 0;
        // Polls every 100 ms for up to 60 s while either file is still unloaded. After that it
        // loads whichever is still missing on this thread.
        while ((!this.spfLoaded || !this.spuLoaded) && tryCount < 600) {
            tryCount++;
            SystemClock.sleep(100L);
        }

        if (!this.spfLoaded)
            loadSpfConfig(this.context, false);

        if (!this.spuLoaded)
            loadSpuFile(this.context);

        Map<String, Integer> result = new HashMap<String, Integer>();
        if (isIncludeUserSelection) {
            result.putAll(this.packageFlags);
        }

        List<ApplicationInfo> list = null;
        try {
            list = ClearGlobals.getInstalledApplications(this.pm, 0);
        } catch (Exception e) {
        }

        if (list == null) {
            return result;
        }

        for (ApplicationInfo appInfo : list) {
            int configValue = 0;
            String packageName = appInfo.packageName;
            // When user selections are included, packages that already have a user flag skip the
            // config lookup, so the user's choice stays in the result.
            if (TextUtils.isEmpty(packageName) || (isIncludeUserSelection && this.packageFlags.containsKey(packageName))) {
                continue;
            }

            configValue = getConfigValue("package", packageName);
            if (configValue == 0) {
                configValue = getConfigValue("process", packageName);
            }
            if (configValue == 0) {
                configValue = getConfigValue("greylist", packageName);
            }

            // Config values 1 to 3 map to 0, and 4 stays 4. Other values add a package only if its
            // name starts with the fixed prefix, mapping it to 0. For example, "package"=0 with
            // "process"=2 gives 0.
            switch (configValue) {
                case 1:
                case 2:
                case 3:
                    result.put(packageName, 0);
                    break;

                case 4:
                    result.put(packageName, 4);
                    break;

                default:
                    if (packageName.startsWith("com.qihoo360.mobilesafe")) {
                        result.put(packageName, 0);
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Waits only for the config file, not the user map. It always returns true. With a null list
     * the packages are still walked, but nothing is added.
     */
    public boolean collectBwRecords(List<SysBWRecord> records) {
        int tryCount = 0;
        while (!this.spfLoaded && tryCount < 600) {
            tryCount++;
            SystemClock.sleep(100L);
        }
        if (!this.spfLoaded) {
            loadSpfConfig(this.context, false);
        }

        List<ApplicationInfo> list = null;
        try {
            list = ClearGlobals.getInstalledApplications(this.pm, 0);
        } catch (Exception e) {
        }

        if (list != null) {
            for (ApplicationInfo appInfo : list) {
                int configValue = 0;
                String packageName = appInfo.packageName;
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                configValue = getConfigValue("package", packageName);
                if (configValue == 0) {
                    configValue = getConfigValue("process", packageName);
                }

                if (configValue == 0) {
                    configValue = getConfigValue("greylist", packageName);
                }

                boolean isSuper = getConfigValue("super", packageName) != 0;
                // The record type depends on the config value and the "super" setting. Value 0
                // adds a record only when super, with type 1. Value 1 gives type 2 when super,
                // else 0. Values 2 and 3 give type 1 when super, else 0. Any other value, 4
                // included, adds a record only for the fixed prefix. Every record has flag 0.
                switch (configValue) {
                    case 0:
                        if (records != null && isSuper) {
                            SysBWRecord record = new SysBWRecord();
                            record.packageName = packageName;
                            record.flag = 0;
                            record.type = 1;
                            records.add(record);
                        }
                        break;

                    case 1:
                        if (records != null) {
                            SysBWRecord record = new SysBWRecord();
                            record.packageName = packageName;
                            record.flag = 0;
                            record.type = (isSuper ? 2 : 0);
                            records.add(record);
                        }
                        break;

                    case 2:
                    case 3:
                        if (records != null) {
                            SysBWRecord record = new SysBWRecord();
                            record.packageName = packageName;
                            record.flag = 0;
                            record.type = (isSuper ? 1 : 0);
                            records.add(record);
                        }
                        break;

                    default:
                        if (packageName.startsWith("com.qihoo360.mobilesafe") && records != null) {
                            SysBWRecord record = new SysBWRecord();
                            record.packageName = packageName;
                            record.flag = 0;
                            record.type = (isSuper ? 1 : 0);
                            records.add(record);
                        }
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Ignores empty names. Adding the same name twice stores it twice.
     */
    public void addUserWhite(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (this.userWhiteList == null) {
            this.userWhiteList = new ArrayList<String>();
        }

        this.userWhiteList.add(packageName);
    }

    public void removeUserWhite(String packageName) {
        if (TextUtils.isEmpty(packageName) || this.userWhiteList == null) {
            return;
        }

        this.userWhiteList.remove(packageName);
    }

    public final boolean isUserWhite(String packageName) {
        if (this.userWhiteList == null) {
            return false;
        }

        return this.userWhiteList.contains(packageName);
    }

}
