/*
 * Discovers mounted storage volumes by running the mount command and parsing each output line,
 * then maps any path back to the volume that holds it. listVolumes selects storage lines and
 * extracts each mount point and file system type. It orders the volumes by block-device minor
 * number, labels them, and drops duplicates marked by a fingerprint file that ensureFingerprint
 * keeps under ROOT_PATH. Symbolic links found by running ls -l on /, /mnt/ and /storage/ are
 * cached in two static maps for translating between link and real paths. findVolumeRoot,
 * findVolume, getVolumeLabel and getAvailableBytes share the volume list cached in
 * BrowseCategoryFragment.storageVolumes; findVolumeRoot fills it on first use.
 */
package com.qihoo.explorer.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.config.AppConstants;
import com.qihoo.explorer.config.CommonPreferences;
import com.qihoo.explorer.fragment.BrowseCategoryFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public final class SdCardUtils {

    /**
     * Binary gigabyte; the int product 1073741824 still fits in int before it is widened to long.
     */
    private static final long GIB_BYTES = 1024*1024*1024;

    /**
     * Divisor of 10^9 that isPhysicalSize applies to a byte count to get whole decimal gigabytes.
     */
    private static final long NANOS_PER_SEC = 1000000000L;


    /**
     * Equals GIB_BYTES / 10^9, the factor by which a binary size exceeds the same number of
     * decimal gigabytes.
     */
    private static final double GIB_RATIO = 1.073741824D;

    /**
     * Link-to-real and real-to-link mount maps, filled together by scanLinks; every key and value
     * ends with the path separator. Both are static, shared by all callers, and filled only while
     * mountLinkToReal is empty.
     */
    public static HashMap<String,String> mountLinkToReal = new HashMap<String,String>();
    public static HashMap<String,String> mountRealToLink = new HashMap<String,String>();

    public final String TAG = "SDCardUtils";

    /**
     * Returns the first token of a split mount line that looks like an external card mount point,
     * or null. A token naming sd (but not extrasd_bind), emmc or ext_card is accepted only when
     * its parent, as FileUtils.getParentDirectory gives it, is the parent of ROOT_PATH, ROOT_PATH
     * itself, /storage/ or /storage/removable/.
     */
    private static String findExternalMount(String staart[]){
        String ext_sd = null;
        for(String s: staart){
            String stl = s.toLowerCase();
            if( (stl.contains("sd") && !stl.contains("extrasd_bind")) || stl.contains("emmc") || stl.contains("ext_card") ){
                // only accept mount points directly under a known storage root
                String secondParent = FileUtils.getParentDirectory(s);
                if(secondParent.equals(FileUtils.getParentDirectory(AppConstants.ROOT_PATH)) ||
                        secondParent.equals(AppConstants.ROOT_PATH) ||
                        secondParent.equals("/storage/") ||
                        secondParent.equals("/storage/removable/") ){
                    return s;
                }
            }
            // These three exact paths are accepted without the parent check above.
            if( s.equals("/mnt/ext_sdcard") || s.equals("/udisk") || s.equals("/HWUserData") ){
                return s;
            }
        }
        return ext_sd;
    }

    /**
     * Adds the used and total bytes of each volume; an empty list gives 0 used and 0 total.
     */
    public static StorageStats sumStorage(ArrayList<StorageVolume> sdcards){
        StorageStats total = new StorageStats(0,0);
        for(StorageVolume s: sdcards){
            total.usedBytes += s.usedBytes;
            total.totalBytes += s.totalBytes;
        }
        return total;
    }

    /**
     * Treats x as a power of two when every binary digit after the leading one is zero, e.g. 32 is
     * 100000 and passes, while 48 is 110000 and fails. The loop starts at index 1, so 0 and 1 also
     * pass.
     */
    private static boolean isPowerOfTwo(int x) {
        byte bits[] = Integer.toBinaryString(x).getBytes();
        boolean onlyOnes = true;

        for (int i = 1; i < bits.length; i++) {
            if (bits[i] != '0') {
                onlyOnes = false;
                break;
            }
        }

        return onlyOnes;
    }

    /**
     * Rounds the size in decimal gigabytes up to an even number and checks whether it is a power of 2
     * whose binary size matches total_size within the expected ratio.
     */
    private static boolean isPhysicalSize(long total_size) {
        // Worked example: 32,000,000,000 bytes gives 32, which is even and a power of two, and a
        // ratio of 32 × 1073741824 / 32e9 ≈ 1.0737, so it matches. 31,000,000,000 bytes gives 31,
        // rounded up to 32, with a ratio ≈ 1.1084, outside the band.
        long nSize = total_size / NANOS_PER_SEC;
        // Odd gigabyte counts are raised by one, so 15 becomes 16 before the power-of-two test.
        long toFindPowerOfTwo = nSize % 2 == 0 ? 0 + nSize : 1 + nSize;
        boolean isPowerOfTwo = isPowerOfTwo((int) toFindPowerOfTwo);

        if (isPowerOfTwo && 0 < total_size) {// compute ratio of (physical size / logical size)
            double real_diff = ( toFindPowerOfTwo * GIB_BYTES ) / (double) total_size;
            // GIB_RATIO - 0.01 .. GIB_RATIO + 0.01
            if (real_diff >= 1.063741824 && real_diff <= 1.083741824) {// if match
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the size does not look like a physical card size and f equals the canonical
     * primary external storage directory plus a trailing slash; if canonicalising fails, the
     * result is false.
     */
    private static boolean isPhysicalSdPath(String f, long total_size){
        try {
            if(!isPhysicalSize(total_size) && (Environment.getExternalStorageDirectory().getAbsoluteFile().getCanonicalPath() + "/").equals(f))
                return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Primary external storage directory, ending in the separator.
     */
    public static String getExternalStoragePath(){
        StringBuilder sb =  new StringBuilder();
        sb.append( Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * True only for the read-write mounted state; read-only mounted storage reports a different
     * state string.
     */
    public static boolean isMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将路径real path转成mount link的格式.
     * 如果路径没有软链，则不需要转换
     * @param realPath real path格式的路径
     * @return 转换后的路径
     */
    public static String toLinkPath(String realPath) {
        // Link paths come from mountRealToLink, so the maps must be loaded first.
        initMountMaps();

        // The longest matching real prefix wins: with keys /storage/ and
        // /storage/emulated/legacy/, the path /storage/emulated/legacy/a.txt matches the second.
        // With no match, the path is returned unchanged.
        String p = "";// find the longest one (most relative)
        for (String link : mountRealToLink.keySet()) {
            if (realPath.startsWith(link) && link.length() > p.length()) {
                p = link;
            }
        }

        if (!TextUtils.isEmpty(p)) {
            realPath = realPath.replaceFirst(p, mountRealToLink.get(p));
        }

        return realPath;
    }

    /**
     * 将路径mount link转成real path的格式.
     * 如果路径没有软链，则不需要转换
     * @param linkPath mount link格式的路径
     * @return 转换后的路径
     */
    public static String toRealPath(String linkPath) {
        initMountMaps();

        // Mirror of toLinkPath: the longest link prefix is swapped for its real path, e.g.
        // /sdcard/a.txt becomes /storage/emulated/legacy/a.txt.
        String p = "";// find the longest one (most relative)
        for (String link : mountLinkToReal.keySet()) {
            if (linkPath.startsWith(link) && link.length() > p.length()) {
                p = link;
            }
        }

        if (!TextUtils.isEmpty(p)) {
            linkPath = linkPath.replaceFirst(p, mountLinkToReal.get(p));
        }

        return linkPath;
    }

    /**
     * Scans only while mountLinkToReal is empty, so once any link is found the three ls -l runs
     * are not repeated; if none is found, each later call scans again.
     */
    private static void initMountMaps() {
        if (mountLinkToReal.isEmpty()) {
            scanLinks("/");
            scanLinks("/mnt/");
            scanLinks("/storage/");
        }
    }

    /**
     * Runs ls -l on folder and records each symbolic-link entry in both maps.
     */
    private static void scanLinks(String folder) {
        BufferedReader reader = null;
        java.lang.Process process = null;

        try {
            process = Runtime.getRuntime().exec("ls -l " + folder);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = null;
            while ((line = reader.readLine()) != null) {
                // symbolic links start with "l" in "ls -l" output
                if ("l".equals(line.substring(0, 1))) {
                    // For a line ending in sdcard -> /storage/emulated/legacy under folder /, the
                    // third-last token is the link name and the last is the target, giving link
                    // /sdcard/ and real /storage/emulated/legacy/.
                    String staart[] = line.split("\\s+");
                    if (staart != null) {
                        String link = folder + staart[staart.length - 3] + File.separator;
                        String real = staart[staart.length - 1] + File.separator;

                        // Link keys include the folder, so they differ between scans; in
                        // mountRealToLink, a target linked from several places keeps the last link
                        // scanned.
                        mountLinkToReal.put(link, real);
                        mountRealToLink.put(real, link);
                    }
                }
            }
        } catch (IOException e) {
            // A failed exec or read leaves the maps as filled so far.
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(reader);
            if (process != null) {
                // The process is destroyed whether or not reading finished.
                process.destroy();
            }
        }
    }

    /**
     * returns the absolute path to the volume that contains the path f
     * Returns null on failure or if f is empty
     */
    public static String findVolumeRoot(String f) {
        if (TextUtils.isEmpty(f)) {
            return null;
        }
        
        // 从缓存中查找volume
        if (BrowseCategoryFragment.storageVolumes == null){
            // The list is stored in a static field of the fragment and reused by every later
            // lookup; nothing here refreshes it.
            BrowseCategoryFragment.storageVolumes = listVolumes();
        }

        // The longest matching root wins, so a volume mounted inside another resolves to the inner
        // one.
        String p = "";// find the longest one (most relative)
        for(StorageVolume s: BrowseCategoryFragment.storageVolumes){
            String root = s.path;
            if(f.startsWith(root) && root.length() > p.length()){
                p = root;
            }
        }

        if(TextUtils.isEmpty(p)) {
            // 缓存中并没有记录，转成真实路径重新查找
            p = resolveRealPath(f);
            if (TextUtils.isEmpty(p)){
                return null;
            }

            // resolveRealPath gives only the real prefix of the longest matching link, not f
            // translated. The lookup succeeds only when that prefix is itself a volume root, e.g.
            // /sdcard/x with /sdcard/ -> /storage/sdcard0/ yields /storage/sdcard0/ only if a
            // volume has that path.
            boolean isTrue = false;
            for(StorageVolume s: BrowseCategoryFragment.storageVolumes){
                String root = s.path;
                if(p.equals(root)){
                    isTrue = true;
                    break;
                }
            }

            if (!isTrue){
                return null;
            }
        }
        return p;
    }

    /** 返回软链路径对应的真实路径前缀 */
    private static String resolveRealPath(String linkPath) {
        initMountMaps();

        String p = "";// find the longest one (most relative)
        for (String link : mountLinkToReal.keySet()) {
            if (linkPath.startsWith(link) && link.length() > p.length()) {
                p = link;
            }
        }

        if (TextUtils.isEmpty(p)) {
            return null;
        }

        return mountLinkToReal.get(p);
    }


    /**
     * 查找U盘挂载点
     * */
    private static String findUsbMount(String[] staart) {
        String[] usbMounts = {
                "udisk", "usbotg",
                "disk1", "disk2", "disk3", "disk4",
                "usbdrivea", "usbdriveb", "usbdrivec", "usbdrived",
        };

        int usbCount = usbMounts.length;
        for (String path : staart) {
            String tempPath = path.toLowerCase();
            for (int i = 0; i < usbCount; i++) {
                if (tempPath.contains(usbMounts[i])) {
                    return path;
                }
            }
        }

        return null;
    }

    /**
     * True when a volume's path is exactly ROOT_PATH.
     */
    private static boolean hasFuseVolume(ArrayList<StorageVolume> volumes) {
        for (StorageVolume v : volumes) {
            if (AppConstants.ROOT_PATH.equals(v.path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The caller passes the lowercased line; any listed substring anywhere in it selects the line
     * for parsing, even an sd inside a device or option name.
     */
    private static boolean isStorageLine(String line) {
        String storages[] = new String[] {
                "sd", "emmc", "hwuserdata", "udisk", "ext_card",
                "usbotg",
                "disk1", "disk2", "disk3", "disk4",
                "usbdrivea", "usbdriveb", "usbdrivec", "usbdrived",
        };

        for (String st : storages) {
            if (line.contains(st)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the type whose enum name equals a whole token of the mount line, checking tokens in
     * order, or null when none matches.
     */
    private static FsType findFsType(String staart[]){
        FsType fsTypes[] = FsType.values();
        int minLen = 0;
        int maxLen = 0;

        // Tokens longer than the longest enum name (sdcardfs, 8 characters) are skipped before the
        // name comparison.
        for (FsType fsType : fsTypes) {
            int len = fsType.toString().length();
            if (len > maxLen) {
                maxLen = len;
            } else if (len < minLen) {
                minLen = len;
            }
        }

        for(String f: staart){
            if (f.length() < minLen || f.length() > maxLen) {
                continue;
            }

            for (FsType fs : FsType.values()) {
                if (fs.toString().equals(f)) {
                    return fs;
                }
            }
        }
        return null;
    }

    /**  Sort volume list: a volume with a smaller minor number than the current first one,
     *  or one that is taken for the primary storage path, is moved to the front.
     */
    private static ArrayList<StorageVolume> sortVolumes(ArrayList<StorageVolume> sdlist){
        // Worked example: minors 33, 1, -100 arrive in that order. 33 starts the list, 1 is
        // smaller and goes in front, then -100 goes in front, giving -100, 1, 33. lastMinor tracks
        // the minor most recently placed in front; larger minors are appended unless
        // isPhysicalSdPath selects them.
        ArrayList<StorageVolume> result = new ArrayList<StorageVolume>();
        int lastMinor = 0;
        for(StorageVolume p: sdlist){
            if (lastMinor == 0){
                result.add(p);
                lastMinor = p.minor;
            } else if(p.minor < lastMinor || isPhysicalSdPath(p.path, p.totalBytes)){
                result.add(0, p);
                lastMinor = p.minor;
            }else{
                result.add(p);
            }
        }
        return result;
    }

   /**
    * Makes sure a marker file named by the default_sd_fingerprint preference exists under
    * ROOT_PATH + DEV_PATH. When the preference is empty or its file is gone, it creates a new one
    * named after the current time in milliseconds.
    */
   public static void ensureFingerprint(){
        File f;
        String fingerPath = CommonPreferences.getInstance().getString("default_sd_fingerprint", "");

        f = new File(AppConstants.ROOT_PATH + AppConstants.DEV_PATH + fingerPath);
        if(TextUtils.isEmpty(fingerPath) || !f.exists()){

            fingerPath = String.valueOf(System.currentTimeMillis());
            try {
                f = new File(AppConstants.ROOT_PATH + AppConstants.DEV_PATH + fingerPath);
                File parent = f.getParentFile();
                // A plain file occupying the parent's name is deleted so that mkdirs can create
                // the directory.
                if(parent.exists() && !parent.isDirectory()){
                    parent.delete();
                }
                if(!parent.exists()){
                    parent.mkdirs();
                }
                f.createNewFile();
                // Stored only after createNewFile returns without an exception; on IOException the
                // preference keeps its old value.
                CommonPreferences.getInstance().putString("default_sd_fingerprint", fingerPath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * Drops each volume other than ROOT_PATH whose DEV_PATH holds the same marker file, since the
    * marker shows it is ROOT_PATH's storage seen through another mount point.
    */
   private static void removeFingerprinted(ArrayList<StorageVolume> sdlist){
        File p;
        String arrpoPath = CommonPreferences.getInstance().getString("default_sd_fingerprint", "");
       for(int i=0;i<sdlist.size();i++){
           StorageVolume sv = sdlist.get(i);
           if(sv.path.equals(AppConstants.ROOT_PATH)){
               continue;
           }
           p = new File(sv.path + AppConstants.DEV_PATH + arrpoPath);
           if(p.exists()){
               sdlist.remove(i);
               // Stepping the index back after a removal keeps the element that shifted into slot
               // i from being skipped.
               i--;
           }
       }
    }
   
    /**
     * list all mounted external storages, internal emulated included
     * Empty list means no external storage
     */
    public static ArrayList<StorageVolume> listVolumes() {
        // Runs before the scan so the marker exists for removeFingerprinted at the end.
        ensureFingerprint();

        ArrayList<StorageVolume> sdlist = new ArrayList<StorageVolume>();
        java.lang.Process process = null;
        String regex_separator = "\\s+";
        StorageVolume usbVolume = null;

        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String readLine = "";
            while ((readLine = reader.readLine()) != null) {
                // The lowercased copy only selects lines; tokens come from the original text so
                // mount paths keep their case.
                String line = readLine.toLowerCase();
                if(isStorageLine(line)){
                    String[] staart = readLine.split(regex_separator);
                    if (staart == null) {
                         continue;
                    }

                    // Card mounts take precedence; a line is tried as USB only when no card mount
                    // point is found in it.
                    String pathSd = findExternalMount(staart);
                    if (TextUtils.isEmpty(pathSd)) {
                        String pathUsb = findUsbMount(staart);
                        if (!TextUtils.isEmpty(pathUsb)) {
                            FsType fsType = findFsType(staart);

                            if (fsType != null) {
                                // Only the last USB line with a known file system is kept. Its
                                // minor is 1025 and it is not sorted with the card volumes.
                                usbVolume = new StorageVolume(pathUsb + File.separator, fsType, 1025);
                            }
                        }
                    }else{

                        FsType fsType = findFsType(staart);
                        if(fsType != null) {
                            // Non-FAT volumes keep -100, which in sortVolumes places them ahead of
                            // parsed minors such as 33.
                            int minor = -100;
                            if(FsType.vfat == fsType || FsType.exfat == fsType || FsType.texfat == fsType) {
                                // parse the minor number from /dev/block/vold/major:minor
                                minor = parseMinor(staart);
                            }
                            StorageVolume vo = new StorageVolume(pathSd + File.separator, fsType, minor);
                            sdlist.add(vo);
                        }
                    }

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an exec or read failure, the volumes found so far are returned without the fuse
            // volume, sorting, labels, USB volume or duplicate removal.
            return sdlist;
        } finally {
            FileUtils.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }

        // add fuse if needed
        if (AndroidUtils.getSdkVersion() >= 17) {
            if (!hasFuseVolume(sdlist)) {
                StorageVolume fuseVolume = new StorageVolume(AppConstants.ROOT_PATH, FsType.fuse, -100);
                if (fuseVolume.totalBytes > 0) {
                    sdlist.add(fuseVolume);
                }
            }
        }

        // Sorting comes before labeling, so each label follows the minor order.
        sdlist = sortVolumes(sdlist);
        for(int i = 0; i < sdlist.size(); i++){
            // 1.第一个卷的名称为：内部存储（只有一个卷时为：存储卡）
            // 2.其它卷的名称为：扩展存储卡
            // 3.USB卷的名称为：USB存储设备
            if(i == 0){
                // With three volumes, indexes 0, 1 and 2 get the first-volume label, the extension
                // label, and the extension label followed by 2.
                sdlist.get(0).label = sdlist.size()==1 ? "\u5b58\u50a8\u5361" : "\u5185\u90e8\u5b58\u50a8";
            }else if(i ==1){
                sdlist.get(1).label ="\u6269\u5c55\u5b58\u50a8\u5361";
            }else{
                sdlist.get(i).label ="\u6269\u5c55\u5b58\u50a8\u5361" + i;
            }
        }
        // add usb, set to last
        if (usbVolume != null) {
            usbVolume.label = "USB\u5b58\u50a8\u8bbe\u5907";
            sdlist.add(usbVolume);
        }


        // Runs after labeling, so the remaining volumes keep the labels assigned above.
        removeFingerprinted(sdlist);

        return sdlist;
    }

    /**
     * Returns -1 when there is no device token, no colon, or non-numeric text after the colon.
     */
    private static int parseMinor(String[] staart){
        String devName = parseDeviceName(staart);
        int minor = -1;
        if (TextUtils.isEmpty(devName)) {
            minor = -1;
        } else {
            String[] minorInfo = devName.split(":");
            if (minorInfo != null && minorInfo.length >= 2) {
                // Text after the first colon is read as the minor, e.g. "179:33" gives 33;
                // non-numeric text leaves the minor at -1.
                try {
                    minor = Integer.valueOf(minorInfo[1]);
                } catch (NumberFormatException e) {
                    minor = -1;
                }
            }
        }
        return minor;
    }

    /**
     * Takes the first token of the mount line, the device, and removes the first /dev/block/vold/
     * from it; gives null for a missing or empty token.
     */
    private static String parseDeviceName(String[] staart){
        String devName = null;
        if (staart != null && staart.length > 0 ){
            String path = staart[0];
            if(!TextUtils.isEmpty(path)){
                devName = path.replaceFirst("/dev/block/vold/","");
            }
        }
        return devName;
    }

    /**
     * findVolumeRoot fills the cached volume list on first use, so the loop below can read it; a
     * null root matches no path and gives null.
     */
    public static StorageVolume findVolume(String path){
        if(TextUtils.isEmpty(path)){
            return null;
        }
        String rootPath = findVolumeRoot(path);
        for(StorageVolume s: BrowseCategoryFragment.storageVolumes){
            if(s.path.equals(rootPath)){
                return s;
            }
        }
        return null;
    }

    /**
     * Gives the label of the volume holding f, or an empty string when f is empty or no cached
     * volume has that root; if paths repeat, the last match wins.
     */
    public static String getVolumeLabel(String f){
        if (TextUtils.isEmpty(f)) {
            return "";
        }

        String rootPath = findVolumeRoot(f);
        if(!TextUtils.isEmpty(rootPath)){
            StorageVolume volume = null;
            for(StorageVolume s: BrowseCategoryFragment.storageVolumes){
                if(rootPath.equals(s.path)){
                    volume = s;
                }
            }
            if (volume != null) {
                return volume.label;
            }
        }
        return "";
    }

    /**
     * 获取磁盘剩余空间
     */
    public static long getAvailableBytes(String f) {
        // Returns 0 for an empty path or one outside every known volume.
        if (TextUtils.isEmpty(f)) {
            return 0;
        }

        long avaibleBytes = 0;
        String rootPath = findVolumeRoot(f);
        if(!TextUtils.isEmpty(rootPath)){
            StatFs sfs = new StatFs(rootPath);
            // Both values are widened before multiplying, e.g. 4096-byte blocks × 1,000,000
            // available blocks is 4,096,000,000, beyond the int range.
            avaibleBytes = (long) sfs.getBlockSize() * (long) sfs.getAvailableBlocks();
        }

        return avaibleBytes;
    }

    /**
     * Shows a toast when a fingerprint name is stored and storage is mounted but the marker file
     * is missing under ROOT_PATH, so the storage now at ROOT_PATH is not the one that was marked.
     */
    public static void notifySdChanged(){
        String id = CommonPreferences.getInstance().getString("default_sd_fingerprint", "");
        if(!TextUtils.isEmpty(id) && isMounted() && !(new File(AppConstants.ROOT_PATH + AppConstants.DEV_PATH + id).exists())){
            AndroidUtils.showToast(QihooApplication.getAppContext(), R.string.default_sdcard_changed);
        }
    }

    /**
     * Returns the used and total bytes of the file system at path, or null if path does not exist.
     */
    static StorageStats statPath(String path) {
        if (!new File(path).exists()) {
            return null;
        }

        StatFs sfs = new StatFs(path);
        long bytes_per_block = sfs.getBlockSize();
        long total_blocks = sfs.getBlockCount();
        long available_blocks = sfs.getAvailableBlocks();
        // Example: 4096-byte blocks, 1000 total and 250 available give used 750 × 4096 = 3,072,000
        // bytes and total 4,096,000 bytes.
        long used_blocks = total_blocks - available_blocks;
        return new StorageStats(used_blocks * bytes_per_block,
                total_blocks * bytes_per_block);
    }

    /**
     * Same computation as statPath, kept private.
     */
    private static StorageStats statPathUnused(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        StatFs sfs = new StatFs(path);
        long bytes_per_block = sfs.getBlockSize();
        long total_blocks = sfs.getBlockCount();
        long available_blocks = sfs.getAvailableBlocks();
        long used_blocks = total_blocks - available_blocks;
        return new StorageStats(used_blocks * bytes_per_block,
                total_blocks * bytes_per_block);
    }
}
