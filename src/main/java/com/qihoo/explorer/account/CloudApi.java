/*
 * Wraps the cloud-drive SDK request classes in static calls that return an int result code or a
 * model object. Most calls build a fresh SDK request object, send it and pass the response through
 * toResultCode and parseErrno, so a numeric errno string becomes the code, -99999 marks a missing
 * or non-numeric response and -99998 marks input rejected before any request. Folder listing reads
 * a cached child hash from CloudListDatabase before fetchNodeList runs. checkPathPrefixes builds
 * nested folders by calling deleteFile once per level, and each of those calls creates one
 * directory.
 */
package com.qihoo.explorer.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.database.CloudListDatabase;
import com.qihoo.explorer.util.StringUtil;
import com.qihoo.explorer.model.CloudNodeList;
import com.qihoo.explorer.model.CloudRewardInfo;
import com.qihoo.explorer.model.UserInfo;
import com.qihoo.explorer.model.YunFileItem;
import com.qihoo.yunpan.sdk.android.config.ThumbnailSize;
import com.qihoo.yunpan.sdk.android.http.api.DirCreator;
import com.qihoo.yunpan.sdk.android.http.api.FileCopier;
import com.qihoo.yunpan.sdk.android.http.api.FileDeleter;
import com.qihoo.yunpan.sdk.android.http.api.FileMover;
import com.qihoo.yunpan.sdk.android.http.api.FileRenamer;
import com.qihoo.yunpan.sdk.android.http.api.LinkCreator;
import com.qihoo.yunpan.sdk.android.http.api.NodeListFetcher;
import com.qihoo.yunpan.sdk.android.http.api.PreviewUrlFetcher;
import com.qihoo.yunpan.sdk.android.http.api.ShareLinkCanceller;
import com.qihoo.yunpan.sdk.android.http.api.TaskApi;
import com.qihoo.yunpan.sdk.android.http.api.UserInfoFetcher;
import com.qihoo.yunpan.sdk.android.http.model.CommonTaskInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;
import com.qihoo.yunpan.sdk.android.http.model.PreviewUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 与云盘交互的API
 * 
 */
public final class CloudApi {

    /**
     * Preferences file from which getCurrentUser reads the stored NAME and QID strings.
     */
    private static final String SP_NAME = "SettingInfos";

    /**
     * 根据云盘SDK的GeneralInfo返回对应结果的errno
     */
    public static int toResultCode(GeneralInfo gi) {
        // A null response maps to -99999; otherwise the errno string decides the code.
        if (gi != null) {
            return parseErrno(gi.errno);
        }
        return -99999;
    }
    
    public static UserInfo getCurrentUser() {
        Context context = QihooApplication.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String name = sp.getString("NAME", "");
        String id = sp.getString("QID", "");
        // Both stored values must be non-empty before any request is made; otherwise the method
        // returns null without touching the network.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
            UserInfoFetcher userInfoFetcher = new UserInfoFetcher();
            // 访问网络，获取用户信息详情
            final UserDetail ud = userInfoFetcher.getUserDetail();
            // The result is null when the response or its data is null or the parsed errno is not
            // 0, so null covers both logged-out and failed cases.
            if (ud != null && ud.data != null) {
                int retCode = parseErrno(ud.errno);
                if (retCode == 0) {
                    UserDetail.Data data = ud.data;
                    // Name and id come from local preferences, and every other field comes from
                    // the fresh network response.
                    return new UserInfo(name, id, data.image_url, data.total_size, data.used_size,
                            data.level, data.count_node, data.max_file_size);
                }
            }
        }
        return null;
    }

    /**
     * 当前登录用户的信息（同getCurrentUser）
     */
    public static UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public static int deleteNodes(String remoteName) {
        int ret;
        if (TextUtils.isEmpty(remoteName)) {
            ret = -99998;
        } else {
            // Queues the single name with addName, and delete() then sends the request.
            FileDeleter od = new FileDeleter();
            od.addName(remoteName);
            final GeneralInfo res = od.delete();
            ret = toResultCode(res);
        }
        return ret;
    }
    
    public static int deleteFromRecycle(String nodeHash) {
        int ret;
        
        if (!TextUtils.isEmpty(nodeHash)) {
            // The hash goes to ShareLinkCanceller.cancelShareLink, and its response is mapped
            // through toResultCode like the other calls.
            ShareLinkCanceller sf = new ShareLinkCanceller();
            final GeneralInfo res = sf.cancelShareLink(nodeHash);
            ret = toResultCode(res);
        } else {
            ret = -99998;
        }
        
        return ret;
    }
    
    /**
     * 重命名，返回错误码
     * 
     */
    public static int renameNode(String remoteName, String newName) {
        int ret;
        if (!TextUtils.isEmpty(remoteName) && !TextUtils.isEmpty(newName)) {
            FileRenamer fr = new FileRenamer();
            final GeneralInfo res = fr.rename(remoteName, newName);
            ret = toResultCode(res);
        } else {
            ret = -99998;
        }
        return ret;
    }

    /**
     * 新建
     * 
     */
    public static int deleteFile(String remoteName) {
        if (TextUtils.isEmpty(remoteName)) {
            return -99998;
        }

        // Issues one DirCreator request for remoteName, and checkPathPrefixes relies on this to
        // create each folder level in turn.
        final DirCreator dc = new DirCreator();
        final GeneralInfo res = dc.createDir(remoteName);
        return toResultCode(res);
    }

    

    /**
     * 确保云端文件夹存在
     * 
     */
    public static int checkPathPrefixes(String targetPath, String targetPrefix) {
        if (TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(targetPrefix)) {
            return -99998;
        }

        if (!targetPath.startsWith(targetPrefix)) {
            return -99998;
        }

        // Example with separator "/": prefix "/docs/" and path "/docs/a/b/" leave "a/b/", which
        // splits into "a" and "b", giving folders "/docs/a/" then "/docs/a/b/", so parents are
        // always created before children. Empty split pieces are skipped.
        String parsePath = StringUtil.replaceFirst(targetPath, targetPrefix, "");
        List<String> folders = new ArrayList<String>();
        String testDir= targetPrefix;
        String[] unExistDirs = parsePath.split(File.separator);
        for(String dir : unExistDirs) {
            if(!TextUtils.isEmpty(dir)) {
                testDir += dir + File.separator;
                folders.add(testDir);
            }
        }

        // Returns 0 when no folder pieces remain. Otherwise it returns the code of the last
        // request made, which can be 3005 if the deepest folder already existed, or the first code
        // other than 0 and 3005.
        int ret = 0;
        for(Iterator<String> it = folders.iterator(); it.hasNext(); ) {
            ret = deleteFile(it.next());
            if(ret != 0) {
                // 3005: 文件夹已存在，继续
                if(ret != 3005) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 确保上传目标文件所在的云端文件夹存在（同checkPathPrefixes）
     */
    public static int createRemoteDir(String remoteFileName, String targetPrefix) {
        // The full remote file name is split the same way as a folder path.
        return checkPathPrefixes(remoteFileName, targetPrefix);
    }

    /**
     * 复制文件夹：在目标目录下建出同名文件夹（其中的文件由copyFile逐个复制）
     */
    public static int copyDir(String newDirName, String targetDir) {
        return checkPathPrefixes(newDirName, targetDir);
    }

    public static int moveNode(String rn, String target) {
        int ret;
        if (!TextUtils.isEmpty(rn) && !TextUtils.isEmpty(target)) {
            // Fails with -99998 unless both the source and target names are non-empty.
            FileMover mv = new FileMover();
            // Source is queued with addName() before move(target) sends the request.
            mv.addName(rn);
            final GeneralInfo res = mv.move(target);
            ret = toResultCode(res);
        } else {
            ret = -99998;
        }
        return ret;
    }

    public static HashMap<String, String> getPreviewUrls(ArrayList<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return null;
        }

        final PreviewUrlFetcher puf = new PreviewUrlFetcher();
        // Requests small thumbnails, and the map is returned only when the code is 0, which also
        // implies a non-null response.
        final PreviewUrlInfo pui = puf.getPreviewUrls(urls, ThumbnailSize.X205_205);
        int retCode = toResultCode(pui);
        if (retCode == 0) {
            return pui.urls;
        }
        return null;
    }

    private static HashMap<String, String> getLargePreviewUrls(ArrayList<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return null;
        }

        final PreviewUrlFetcher puf = new PreviewUrlFetcher();
        // Same flow as getPreviewUrls, but it requests the larger thumbnail size.
        final PreviewUrlInfo pui = puf.getPreviewUrls(urls, ThumbnailSize.X640_960);
        int retCode = toResultCode(pui);
        if (retCode == 0) {
            return pui.urls;
        }
        return null;
    }

    public static CloudNodeList listChildren(String folder) {
        CloudListDatabase database = CloudListDatabase.getInstance();
        // Uses the child hash stored for this folder as the update-check key when the database has
        // one, and passes an empty key otherwise.
        YunFileItem fileItem = database.findByRemoteName(folder);
        String childNodeHash = "";
        if (fileItem != null && fileItem.childNodeHash != null) {
            childNodeHash = fileItem.childNodeHash;
        }
        return fetchNodeList(folder, childNodeHash);
    }

    public static CloudNodeList listNodes(String remoteName) {
        // Always passes an empty update-check key and skips the database lookup.
        return fetchNodeList(remoteName, "");
    }

    public static CloudNodeList listCloudNodes(String remoteName) {
        return listNodes(remoteName);
    }

    private static CloudRewardInfo getRewardInfo(String key) {
        if (!TextUtils.isEmpty(key)) {
            TaskApi api = new TaskApi();
            CommonTaskInfo feedBack = api.getCommonTask(key);
            if (feedBack != null) {
                // The info object carries the parsed errno even when it is not 0, so callers must
                // check it. Null comes back only for an empty key or a null response.
                return new CloudRewardInfo(parseErrno(feedBack.errno),
                        feedBack.reward_size, feedBack.reward_exp);
            }
        }
        return null;
    }

    private static String createDownloadLink(List<String> paths) {
        LinkCreator lc = new LinkCreator();
        LinkCreateFileData lcfd = lc.createLink(paths);
        if (toResultCode(lcfd) == 0) {
            // The URL is read only after a 0 code, which rules out a null response.
            return lcfd.data.url;
        }
        return null;
    }

    private static CloudNodeList fetchNodeList(String remoteName, String childNodeHash) {
        final NodeListFetcher nlf = new NodeListFetcher();
        // The three setup calls run before getNodeList(remoteName), which issues the request.
        nlf.disableThumb();
        nlf.disablePreview();
        nlf.setCheckUpdateKey(childNodeHash);
        final FileNodeList fnl = nlf.getNodeList(remoteName);
        if (fnl == null) {
            return null;
        }
        // A non-null response always yields a CloudNodeList, even with a failing errno, so callers
        // check its code.
        return new CloudNodeList(parseErrno(fnl.errno), fnl.data);
    }

    private static int parseErrno(String errno) {
        if (!TextUtils.isEmpty(errno)) {
            // Accepts an optional minus sign followed by digits only. Values outside the int range
            // still match, and Integer.valueOf then throws NumberFormatException, which is not
            // caught here.
            Pattern pattern = Pattern.compile("^-?\\d+$");
            Matcher matcher = pattern.matcher(errno);
            if (matcher.matches()) {
                return Integer.valueOf(errno).intValue();
            }
        }
        return -99999;
    }

    /**
     * 批量删除，每50个提交一次
     */
    private static int deleteInBatches(List<String> remoteNames) {
        if (remoteNames == null || remoteNames.isEmpty()) {
            return -99998;
        }

        FileDeleter fdr = new FileDeleter();
        GeneralInfo info = null;
        int size = remoteNames.size();
        for (int i = 0; i < size; i++) {
            fdr.addName(remoteNames.get(i));

            // Example with 120 names: requests go out after the 50th and 100th names, each with a
            // fresh FileDeleter afterwards, and the last 20 names are sent after the loop.
            if ((i + 1) % 50 == 0) {
                info = fdr.delete();
                // A null response or non-numeric errno maps to -99999 and stops the batches.
                if (toResultCode(info) != 0) {
                    return toResultCode(info);
                }
                fdr = new FileDeleter();
            }
        }

        // Sends whatever is left in the current FileDeleter. With an exact multiple of 50, this is
        // a deleter with no names added.
        info = fdr.delete();
        return toResultCode(info);
    }

    private static int batchToTarget(List<String> list, String remoteTarget) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(remoteTarget))
            return -99998;

        // All names are queued on one FileMover and sent in a single move request, with no
        // batching.
        FileMover finder = new FileMover();
        for (String rName : list) {
            finder.addName(rName);
        }
        GeneralInfo info = finder.move(remoteTarget);
        return toResultCode(info);
    }

    /**
     * 复制文件到完整的目标文件名
     */
    public static int copyFile(String srcName, String newName) {
        // No emptiness check is made here, so the names go straight to FileCopier and the response
        // code is returned.
        FileCopier fr = new FileCopier();
        GeneralInfo i = fr.copy(srcName, newName);
        return toResultCode(i);
    }
}
