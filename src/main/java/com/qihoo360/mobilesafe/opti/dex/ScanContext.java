/*
 * Finds storage roots the app can use and deletes files under roots it can't write directly.
 * getPaths caches loadPaths, which keeps every root that passes a write probe or checkPath.
 * checkPath asks a ClearService whether it can reach the root. On failure it may remount the
 * volume read-write through a shell executor, and it records mode, mountPrefix and
 * mountReplacement. deleteFile routes by mode: mode 1 deletes through the service with the same
 * path, mode 3 through the service after swapping the prefix, and mode 2 through mediaDeleter.
 * isUnderMount tells callers whether a base path falls under the recorded prefix. The mode fields
 * hold whatever the last successful check wrote.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * For sdcard access
 */
public class ScanContext {
    private static final String TAG = ScanContext.class.getSimpleName();
    protected Context context = null;
    public ArrayList<String> paths = null;
    private int mode = 0;
    private String mountPrefix = "";
    private String mountReplacement = "";
    private ClearService service = null;
    private boolean connected = false;
    MediaFileDeleter mediaDeleter = null;

    public ScanContext(Context ctx) {
        context = ctx;
    }

    public ArrayList<String> getPaths() {
        // A null result leaves paths null, so the next call loads again.
        if (paths == null) {
            paths = loadPaths();
        }

        return paths;
    }

    private synchronized ArrayList<String> loadPaths() {
        ArrayList<String> pathList = CryptoIo.getStoragePaths(context);
        if (pathList == null || pathList.size() == 0)
            return pathList;
        // Backward loop so that removing entry i keeps the unvisited indices valid.
        for (int i = pathList.size() - 1; i >= 0; i--) {
            String path = pathList.get(i);
            boolean isWriteable = probeDir(path);
            if (!isWriteable) {
                // Only roots that fail the write probe reach checkPath, and each of those connects
                // to the service.
                if (!checkPath(path)) {
                    pathList.remove(i);
                }
            }
        }
        return pathList;
    }

    private boolean probeDir(String probePrefix) {
        long ts = System.currentTimeMillis();
        // The probe file is named after the current time in milliseconds. If such a file exists,
        // success means deleting it worked; otherwise success means it could be created, and it is
        // then deleted.
        File testFile = new File(probePrefix + File.separator + ts);
        boolean probeTry = false;
        if (testFile.exists()) {
            try {
                probeTry = testFile.delete();
            } catch (Exception e) {
            }
        } else {
            try {
                probeTry = testFile.createNewFile();
            } catch (IOException e) {
            }
            if (probeTry) {
                testFile.delete();
            }
        }
        return probeTry;
    }

    /*
     * Delete a file under control mode.
     */
    public boolean deleteFile(File file) {
        boolean result = false;
        if (mode == 1) {
            try {
                // connected is set even when connect leaves service null, so no later call tries
                // again.
                if (!connected) {
                    connect();
                    connected = true;
                }
                if (service != null) {
                    result = service.deletePath(file.getAbsolutePath());
                }
            } catch (Exception e) {
            }
        } else if (mode == 3) {
            try {
                if (!connected) {
                    connect();
                    connected = true;
                }
                if (service != null) {
                    if (!TextUtils.isEmpty(mountReplacement)) {
                        // replaceFirst reads mountPrefix as a regular expression. For example,
                        // /storage/X/a becomes /mnt/media_rw/X/a when the prefix is /storage/X.
                        String path = file.getAbsolutePath().replaceFirst(mountPrefix,
                                mountReplacement);
                        result = service.deletePath(path);
                    }
                }
            } catch (Exception e) {
            }
        } else if (mode == 2) {
            if (mediaDeleter != null) {
                try {
                    result = mediaDeleter.deleteFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /*
     * ClearService Access API
     */
    public void connect() {
        if (service == null) {
            ClearServiceLocator locator = new ClearServiceLocator();
            service = locator.getClearService(context);
        }
        // The service is registered on every call, even when the existing one is reused.
        ClearServiceLocator.addToService(service, TAG);
    }

    public void disconnect() {
        ClearServiceLocator.removeFromService(service, TAG);
        service = null;
    }

    /*
     * Special mount path check for ScanContext callers
     */
    private boolean checkPath(String path) {
        boolean result = false;
        connect();
        if (service != null) {
            try {
                result = service.canAccess(path);
                if (result) {
                    mode = 1;
                    mountPrefix = path;
                } else {
                    // The label is the last path segment, e.g. /storage/X gives X. A path without
                    // a slash gives one element and is not remounted.
                    String[] pathArr = path.split("/");
                    if (pathArr.length > 1) {
                        String label = pathArr[pathArr.length - 1];
                        if (remountRw(label)) {
                            // If the remounted root is writable, result is true and mode stays as
                            // it was, so deletions keep going through File.delete.
                            result = probeDir(path);
                            if (!result) {
                                result = service.canAccess(path);
                                if (result) {
                                    mode = 1;
                                    mountPrefix = path;
                                } else {
                                    String replacePath = "/mnt/media_rw/" + label;
                                    result = service.canAccess(replacePath);
                                    // Mode 3 and the replacement are recorded even when the
                                    // service can't reach the replacement path; result is then
                                    // false and loadPaths drops the root.
                                    mode = 3;
                                    mountPrefix = path;
                                    mountReplacement = replacePath;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The service is released after each check; deleteFile reconnects later when needed.
            disconnect();
        }
        return result;
    }

    private boolean remountRw(String label) {
        // Stays true unless the executor service is not running or no mount line is found. The
        // outcome of execvpCommand is not checked, so true only means the command was issued.
        boolean result = true;
        RtShellExecutor executor = new RtShellExecutor();
        Context appContext = context.getApplicationContext();
        if (executor.isRtServiceRunning()) {
            ArrayList<String> args = new ArrayList<String>();
            args.add("-c");
            String[] fs = findMountPoints("/mnt/media_rw/" + label);
            if (fs == null) {
                result = false;
            } else {
                // fs[0] is the device and fs[1] the mount point, as found by findMountPoints.
                String command = "mount -o remount,rw " + fs[0] + " " + fs[1];
                args.add(command);
                executor.execvpCommand(appContext, "sh", args, 10 * 1000);
            }
        } else {
            result = false;
        }
        return result;
    }

    public static final String[] findMountPoints(String label) {
        // Only the first line of /proc/mounts that contains label is examined. Its space-separated
        // fields give the device (starts with /dev) and the mount point (contains label). If
        // either is missing, the result is null, as it is when no line matches.
        String[] fs = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains(label)) {
                    fs = new String[2];
                    String[] lineFs = line.split(" +");
                    for (String s : lineFs) {
                        if (s.startsWith("/dev")) {
                            fs[0] = s;
                        } else if (s.contains(label)) {
                            fs[1] = s;
                        }
                    }
                    if (fs[0] == null || fs[1] == null) {
                        fs = null;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "read mountpoint err", e);
        } finally {
            try {
                // If opening failed, reader is null; the exception from close is caught here.
                reader.close();
            } catch (Exception e) {
            }
        }
        return fs;
    }

    public boolean isUnderMount(String basePath) {
        // Mode 0 always gives false; otherwise this is a plain string prefix test.
        return mode != 0 && basePath.startsWith(mountPrefix);
    }
}
