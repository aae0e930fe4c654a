/*
 * Gathers the app's fixed values in one place: preference keys, sizes and timeouts, on-disk folder
 * paths, display names, numeric codes and a table of Android version names. Most entries are
 * compile-time constants that the compiler copies into calling code. The paths derived from
 * ROOT_PATH, the category arrays and the version table are built when the class is first
 * initialized, and that step calls SdCardUtils once to fix the storage root. The three category
 * arrays are read side by side by index, so their order has to stay in step.
 */
package com.qihoo.explorer.config;

import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;
import java.util.HashMap;

public final class AppConstants {
    
    public static final String APP_ID = "360FileAP";
    /**
     * Charset name in the form that Java's String and stream APIs accept by name.
     */
    public static final String CHARSET = "UTF-8";
    public static final int SERVER_PORT = 9360;
    /**
     * 4 × 1024 × 1024 = 4194304 bytes; SIZE_4MB below holds the same value.
     */
    public static final long FOUR_MB = 4194304L;
    /**
     * 50 × 1024 = 51200 bytes, and BUFFER_SIZE_20K is 20 × 1024 = 20480.
     */
    public static final int SIZE_50K = 51200;
    public static final int BUFFER_SIZE_20K = 20480;
    public static final int RETRY_COUNT = 5;
    /**
     * Names here only restate their values, and some values repeat across groups: CODE_255 equals
     * FLAG_255, and CODE_0 equals FLAG_0, STATE_0 and LEVEL_0.
     */
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_110 = 110;
    public static final int CODE_180 = 180;
    public static final int CODE_255 = 255;
    public static final int CODE_0 = 0;
    /**
     * Written in milliseconds: 15 × 1000 = 15000 and 30 × 1000 = 30000.
     */
    public static final int TIMEOUT_15S = 15 * 1000;
    public static final int TIMEOUT_30S = 30 * 1000;
    /**
     * Same text as SETTING_INFOS below, so both refer to the same name wherever they are used.
     */
    public static final String SETTINGS_INFOS_NAME = "SettingInfos";
    
    /**
     * Keys under which settings are stored; changing a key's text leaves values saved under the
     * old text unreachable.
     */
    public static final String NEED_SHOW_HIDDEN_FILES_KEY = "need_to_show_hidden_files";
    public static final String IS_USE_SYMBOL_EMO_KEY = "is_use_symbol_emo";
    public static final String IS_USE_RECYCLE_BIN_KEY = "is_use_recycle_bin";
    public static final String IS_CHECKED_ROOT_OPTION_KEY = "is_checked_root_option";
    public static final String IS_CHECKED_WIFI_OPTION_KEY = "is_checked_Wifi_wifi_option";
    public static final String IS_CHECKED_FILTER_CATEGORY_KEY = "is_checked_filter_category_option";
    public static final String IS_AUTO_SCAN_OPTION_KEY = "is_auto_scan_option";
    public static final String NEED_SHOW_SYSTEM_DIR_KEY = "need_show_system_dir_option";
    public static final String NEED_SHOW_DIR_MEANING_KEY = "need_show_dir_meaning_option";
    public static final String NEED_SHOW_HIDDEN_BIG_FILE_KEY = "need_show_hidden_big_file_option";

    public static final String SHOWN_YUNPAN_GUIDE_KEY = "shown_yunpan_guide";
    
    /**
     * Computed once during class initialization from SdCardUtils, so a storage path that changes
     * later is not reflected. Every path built from it concatenates without adding a separator, so
     * it lands inside the storage root only if this value ends with one. For a root of /sdcard/,
     * DCIM_THUMBNAIL_PATH becomes /sdcard/DCIM/.thumbnails.
     */
    public static final String ROOT_PATH = SdCardUtils.getExternalStoragePath();
    public static final String DCIM_THUMBNAIL_PATH = ROOT_PATH + "DCIM/.thumbnails";

    public static final String USER_NAME_KEY = "user_username";
    public static final String USER_QID_KEY = "user_qid";
    public static final String USER_LEVEL_KEY = "user_level";
    public static final String USER_USED_SIZE_KEY = "user_used_size";
    public static final String USER_TOTAL_SIZE_KEY = "user_total_size";
    public static final String USER_IMG_URL_KEY = "user_img_url";
    public static final String USER_MAX_FILE_SIZE_KEY = "user_max_file_size";
    public static final String USER_NODE_COUNT_KEY = "user_node_count";
    public static final String JOIN_USER_EXPERIENCE_KEY = "is_join_user_experience";
    public static final String MOBILE_HELPER_TASK_DONE_KEY = "is_done_mobile_helper_privileged_task";

    public static final String CLEAN_LAST_DATE_KEY = "clean_last_date";
    public static final String CLEAN_BIG_FILE_MIN_SIZE_KEY = "clean_big_file_min_size";
    public static final String RECYCLE_BIN_MAX_SIZE_KEY = "recycle_bin_max_size";
    public static final String DRAGONFLY_NAME_KEY = "dragonfly_name";
    
    public static final String HAS_SHORTCUT_KEY = "has_shortcut";
    public static final String HAS_PACKAGE_SHORTCUT_KEY = "has_package_shortcut";
    public static final String SHORTCUT_KEY = "key_shortcut";
    
    public static final String LAST_SORT_TYPE_KEY = "last_sort_type";
    public static final String SHOW_DOWNLOAD_STATUS_KEY = "need_show_download_status";
    public static final String SHOW_UPLOAD_STATUS_KEY = "need_show_upload_status";
    public static final String DEFAULT_SD_FINGERPRINT_KEY = "default_sd_fingerprint";
    public static final String LIST_SHOW_TYPE_KEY = "list_show_type";
    
    public static final String NOTEPAD_CHARSET_KEY = "notepad_charset_setting";
    
    public static final String LAST_EXIT_TAB_KEY = "last_exit_tab";
    public static final String LAST_EXIT_PATH_KEY = "last_exit_path";
    public static final String INITED_GUIDE_CONFIG_KEY = "inited_guide_config";
    
    public static final String UNIQ_DEV_ID_KEY = "uniq_dev_id";
    public static final String UNIQ_DEV_ID_TIME_KEY = "uniq_dev_id_time";
    
    /**
     * A literal "/" rather than File.separator; on Android both are the same character.
     */
    public static final String SLASH = "/";
    
    /**
     * MY_PHONE_DIR and MY_PHONE_NAME hold identical text ending in "/"; the category names that
     * follow both begin and end with "/".
     */
    public static final String MY_PHONE_DIR = "我的手机" + "/";
    public static final String PICTURES_DIR = "/图片/";
    public static final String VIDEO_DIR = "/视频/";
    public static final String MUSIC_DIR = "/音乐/";
    public static final String DOCUMENT_DIR = "/文档/";
    public static final String APK_DIR = "/安装包/";
    public static final String ARCHIVE_DIR = "/压缩包/";
    
    public static final String MY_PHONE_NAME = "我的手机" + "/";
    public static final String SYSTEM_DIR_NAME = "系统目录";
    /**
     * MY_PHONE_NAME already ends in "/", so this and the storage paths below read as phone name,
     * entry name and a final separator, with no leading slash.
     */
    public static final String SYSTEM_DIR_PATH = MY_PHONE_NAME + SYSTEM_DIR_NAME + File.separator;
    public static final String STORAGE_CARD_NAME = "存储卡";
    public static final String INTERNAL_STORAGE_NAME = "内部存储";
    public static final String EXT_STORAGE_NAME = "扩展存储卡";
    public static final String USB_STORAGE_NAME = "USB存储设备";
    public static final String RECYCLE_BIN_NAME = "回收站";
    public static final String STORAGE_CARD_PATH = MY_PHONE_NAME + STORAGE_CARD_NAME + File.separator;
    public static final String EXT_STORAGE_PATH = MY_PHONE_NAME + EXT_STORAGE_NAME + File.separator;
    /**
     * Same pattern as MY_PHONE_NAME: a name followed by "/".
     */
    public static final String YUNPAN_DIR_NAME = "我的云盘"+"/";
    
    /**
     * Dot-prefixed app folder under the storage root. The .cache, .avatar, .yunpan, .crash,
     * .devinfo and .afs folders nest inside it, each ending in File.separator so that file names
     * can be appended directly.
     */
    public static final String APP_DIR_PATH = ROOT_PATH + ".360explorer" + File.separator;
    public static final String CACHE_PATH = APP_DIR_PATH + ".cache" + File.separator;
    public static final String AVATAR_PATH = APP_DIR_PATH + ".avatar" + File.separator;
    public static final String YUNPAN_PATH = APP_DIR_PATH + ".yunpan" + File.separator;
    public static final String CRASH_PATH = APP_DIR_PATH + ".crash" + File.separator;
    /**
     * Produces the same text as CRASH_PATH + "send" + separator, spelled out from APP_DIR_PATH.
     */
    public static final String CRASH_SEND_PATH = APP_DIR_PATH + ".crash" + File.separator + "send" + File.separator;
    
    /**
     * Relative, with no storage root in front, so callers must join it to a root themselves;
     * RECYCLE_BIN_PATH below is relative in the same way.
     */
    public static final String DEV_PATH = ".360explorer" + File.separator + ".dev" + File.separator;
    /**
     * The package's own folder under Android/data on external storage; TMP_PATH sits inside it.
     */
    public static final String ANDROID_DATA_PATH = ROOT_PATH + "Android/data/com.qihoo.explorer/";
    public static final String TMP_PATH = ANDROID_DATA_PATH + "tmp/";
    public static final String DEVINFO_PATH = APP_DIR_PATH + ".devinfo" + File.separator;
    /**
     * Points at a file, not a folder, so it has no trailing separator; FAVICON_PATH below is the
     * same.
     */
    public static final String UNIQ_DAT_PATH = DEVINFO_PATH + "uniq.dat";
    
    public static final String AFS_PATH = APP_DIR_PATH + ".afs" + File.separator;
    public static final String FAVICON_PATH = AFS_PATH + "favicon.png"; 

    /**
     * Folder without the leading dot that is the parent of PICTURE_PATH, FILE_TRANSFER_PATH,
     * COMPRESS_PATH, DECOMPRESS_PATH, TEXT_READER_PATH and ALBUM_PATH; DCIM_PATH instead sits
     * directly under the storage root.
     */
    public static final String APP_FOLDER_PATH = ROOT_PATH + "360explorer" + File.separator;
    public static final String PICTURE_PATH = APP_FOLDER_PATH + "picture" + File.separator;
    public static final String FILE_TRANSFER_PATH = APP_FOLDER_PATH + "文件速递" + File.separator;
    public static final String COMPRESS_PATH = APP_FOLDER_PATH + "压缩文件" + File.separator;
    public static final String DECOMPRESS_PATH = APP_FOLDER_PATH + "解压缩文件" + File.separator;
    public static final String TEXT_READER_PATH = APP_FOLDER_PATH + "文本阅读器" + File.separator;
    /**
     * Built with File.separator and a trailing separator, whereas DCIM_THUMBNAIL_PATH above
     * hard-codes "/" and has no trailing separator.
     */
    public static final String DCIM_PATH = ROOT_PATH + "DCIM" + File.separator;
    public static final String ALBUM_PATH = APP_FOLDER_PATH + "相册" + File.separator;

    public static final String RECYCLE_BIN_PATH = ".360ExplorerRecycleBin" + File.separator;
    
    /**
     * Absolute path fixed to the package's private data folder, independent of ROOT_PATH.
     */
    public static final String DATABASE_DIR = "/data/data/com.qihoo.explorer/databases/";

    /**
     * Parallel arrays read by the same index: entry i of the name ids, the icon ids and
     * CATEGORY_TYPES describe one category, so index 4 gives category_apk, c_icon_apk and APK.
     * Adding, removing or reordering an entry in one array without the others mismatches names,
     * icons and types. The order also matches the first six CategoryType constants.
     */
    public static final Integer[] CATEGORY_NAME_RES_IDS = new Integer[] { 
            R.string.category_image, R.string.category_video, R.string.category_audio, R.string.category_document, R.string.category_apk, R.string.category_archive };
    public static final Integer[] CATEGORY_ICON_RES_IDS = new Integer[] { 
            R.drawable.c_icon_image, R.drawable.c_icon_video, R.drawable.c_icon_audio, R.drawable.c_icon_document, R.drawable.c_icon_apk, R.drawable.c_icon_archive };
    public static final FileCategory2[] CATEGORY_TYPES = new FileCategory2[] { 
            FileCategory2.IMAGE, FileCategory2.VIDEO, FileCategory2.AUDIO, FileCategory2.DOCUMENT, FileCategory2.APK, FileCategory2.ARCHIVE };
    
    /**
     * Not final, so unlike the constants around them these are read at run time and can be
     * reassigned.
     */
    public static String ERRNO_KEY = "errno";
    public static String COOKIE_KEY = "Cookie";
    
    /**
     * NAME_KEY, PASSWORD_KEY and QID_KEY have the same text as the ACCOUNT_ keys below, so both
     * sets address the same stored entries.
     */
    public static final String NAME_KEY = "NAME";
    public static final String PASSWORD_KEY = "PASSWORD";
    public static final String QID_KEY = "QID";
    public static final String CRASH_LOG_PATH_KEY = "CRASH_LOG_PATH";
    
    public static final String SETTING_INFOS = "SettingInfos";
    public static final String ACCOUNT_NAME_KEY = "NAME";
    public static final String ACCOUNT_PASSWORD_KEY = "PASSWORD";
    public static final String ACCOUNT_QID_KEY = "QID";
    public static final String URI_KEY = "uri";
    public static final String SOURCE_360U = "360U";
    public static final String IMAGE_SIZE_100_100 = "100_100";
    public static final String ONE_STR = "1";
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * String forms of RESULT_5010 and RESULT_5011, for comparisons where the code is held as text.
     */
    public static final String RESULT_5010_STR = "5010";
    public static final String RESULT_5011_STR = "5011";
    
    /**
     * Several groups share values. STATE_10, 20, 21, 22 and 70 equal the PHASE_ constants of the
     * same number, and EVENT_3022 equals ERROR_3022. EVENT_1001, REQUEST_1001, ACTION_1001 and
     * ID_1001 are all 1001. A single switch cannot list two equal constants as case labels,
     * because Java rejects duplicate labels.
     */
    public static final int RESULT_5003 = 5003;
    public static final int RESULT_5005 = 5005;
    public static final int RESULT_5007 = 5007;
    public static final int RESULT_5008 = 5008;
    public static final int RESULT_5009 = 5009;
    public static final int RESULT_5010 = 5010;
    public static final int RESULT_5011 = 5011;
    public static final int RESULT_5020 = 5020;
    public static final int RESULT_5021 = 5021;
    public static final int RESULT_5023 = 5023;
    public static final int RESULT_5025 = 5025;
    
    public static final int STATE_10 = 10;
    public static final int STATE_20 = 20;
    public static final int STATE_21 = 21;
    public static final int STATE_22 = 22;
    public static final int STATE_70 = 70;
    public static final int STATE_9999 = 9999;
    public static final int STATE_0 = 0;
    /**
     * The only negative state value.
     */
    public static final int STATE_MINUS_1 = -1;
    
    public static final int ERROR_3001 = 3001;
    public static final int ERROR_3003 = 3003;
    public static final int ERROR_3004 = 3004;
    public static final int ERROR_3005 = 3005;
    public static final int ERROR_3007 = 3007;
    public static final int ERROR_3008 = 3008;
    public static final int ERROR_3009 = 3009;
    public static final int ERROR_3011 = 3011;
    public static final int ERROR_3021 = 3021;
    public static final int ERROR_3022 = 3022;
    public static final int ERROR_3023 = 3023;
    public static final int ERROR_3025 = 3025;
    
    public static final int EVENT_3022 = 3022;
    public static final int EVENT_2006 = 2006;
    public static final int EVENT_2007 = 2007;
    public static final int EVENT_2008 = 2008;
    public static final int EVENT_1001 = 1001;
    public static final int EVENT_3027 = 3027;
    
    public static final int REQUEST_6300 = 6300;
    public static final int REQUEST_1001 = 1001;
    public static final int REQUEST_1002 = 1002;
    public static final int REQUEST_1003 = 1003;
    
    public static final int FLAG_255 = 255;
    
    public static final int PHASE_10 = 10;
    public static final int PHASE_20 = 20;
    public static final int PHASE_21 = 21;
    public static final int PHASE_22 = 22;
    public static final int PHASE_30 = 30;
    public static final int PHASE_31 = 31;
    public static final int PHASE_32 = 32;
    public static final int PHASE_40 = 40;
    public static final int PHASE_41 = 41;
    public static final int PHASE_42 = 42;
    public static final int PHASE_43 = 43;
    public static final int PHASE_50 = 50;
    public static final int PHASE_51 = 51;
    public static final int PHASE_60 = 60;
    public static final int PHASE_70 = 70;
    
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_100 = 100;
    public static final int LEVEL_200 = 200;
    public static final int LEVEL_300 = 300;
    public static final int LEVEL_400 = 400;
    public static final int LEVEL_500 = 500;
    
    public static final int ACTION_1001 = 1001;
    public static final int ACTION_1010 = 1010;
    public static final int ACTION_1020 = 1020;
    
    /**
     * Byte counts in powers of 1024: 10 × 1048576 = 10485760 and 360 × 1048576 = 377487360. 2000 ×
     * 1048576 = 2097152000, which still fits below Integer.MAX_VALUE (2147483647), though the
     * field is a long.
     */
    public static final long SIZE_4MB = 4194304L;
    public static final long SIZE_10MB = 10485760L;
    public static final long SIZE_50MB = 52428800L;
    public static final long SIZE_100MB = 104857600L;
    public static final long SIZE_360MB = 377487360L;
    public static final long SIZE_500MB = 524288000L;
    public static final long SIZE_2000MB = 2097152000L;
    
    /**
     * Default of false for on/off options, so a switch reads as off until it is set.
     */
    public static final boolean DEFAULT_SWITCH = false;
    
    public static final int COUNT_500 = 500;
    public static final int COUNT_100 = 100;
    
    /**
     * Six-digit values, larger than every other int in this class, so they overlap none of them.
     */
    public static final int MESSAGE_100001 = 100001;
    public static final int MESSAGE_100002 = 100002;
    public static final int MESSAGE_100003 = 100003;
    public static final int MESSAGE_100004 = 100004;
    public static final int MESSAGE_100005 = 100005;
    
    /**
     * Negative, so these cannot collide with any of the positive ERROR_ values in this class.
     */
    public static final int ERROR_MINUS_99798 = -99798;
    public static final int ERROR_MINUS_99799 = -99799;
    public static final int ERROR_MINUS_99898 = -99898;
    public static final int ERROR_MINUS_99899 = -99899;
    public static final int ERROR_MINUS_99998 = -99998;
    public static final int ERROR_MINUS_99999 = -99999;
    
    /**
     * FLAG_1 and SLOT_1 share the value 1, just as FLAG_0 shares 0 with CODE_0.
     */
    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    
    /**
     * Grouped by leading digits. ERROR_23104_ALIAS below repeats ERROR_23104's value, so the two
     * compare equal wherever either is used.
     */
    public static final int ERROR_20091 = 20091;
    public static final int ERROR_20092 = 20092;
    public static final int ERROR_20101 = 20101;
    public static final int ERROR_20102 = 20102;
    public static final int ERROR_20103 = 20103;
    public static final int ERROR_20104 = 20104;
    public static final int ERROR_20201 = 20201;
    public static final int ERROR_20202 = 20202;
    public static final int ERROR_20203 = 20203;
    public static final int ERROR_20204 = 20204;
    public static final int ERROR_20205 = 20205;
    public static final int ERROR_20301 = 20301;
    public static final int ERROR_20302 = 20302;
    public static final int ERROR_20303 = 20303;
    public static final int ERROR_20304 = 20304;
    public static final int ERROR_20305 = 20305;
    public static final int ERROR_20401 = 20401;
    public static final int ERROR_20402 = 20402;
    public static final int ERROR_20403 = 20403;
    public static final int ERROR_20404 = 20404;
    public static final int ERROR_20405 = 20405;
    public static final int ERROR_20406 = 20406;
    public static final int ERROR_20421 = 20421;
    public static final int ERROR_20422 = 20422;
    public static final int ERROR_20423 = 20423;
    public static final int ERROR_20424 = 20424;
    public static final int ERROR_20425 = 20425;
    public static final int ERROR_20451 = 20451;
    public static final int ERROR_20452 = 20452;
    public static final int ERROR_20453 = 20453;
    public static final int ERROR_20454 = 20454;
    public static final int ERROR_20501 = 20501;
    public static final int ERROR_20601 = 20601;
    public static final int ERROR_20602 = 20602;
    public static final int ERROR_20603 = 20603;
    public static final int ERROR_20604 = 20604;
    public static final int ERROR_20607 = 20607;
    public static final int ERROR_20608 = 20608;
    public static final int ERROR_20621 = 20621;
    public static final int ERROR_20701 = 20701;
    public static final int ERROR_20702 = 20702;
    public static final int ERROR_20703 = 20703;
    public static final int ERROR_20704 = 20704;
    public static final int ERROR_20707 = 20707;
    public static final int ERROR_20708 = 20708;
    public static final int ERROR_20721 = 20721;
    public static final int ERROR_20801 = 20801;
    public static final int ERROR_20802 = 20802;
    public static final int ERROR_20803 = 20803;
    public static final int ERROR_20804 = 20804;
    public static final int ERROR_20811 = 20811;
    public static final int ERROR_20812 = 20812;
    public static final int ERROR_20813 = 20813;
    public static final int ERROR_20814 = 20814;
    public static final int ERROR_20821 = 20821;
    public static final int ERROR_20822 = 20822;
    public static final int ERROR_20901 = 20901;
    public static final int ERROR_20902 = 20902;
    public static final int ERROR_21081 = 21081;
    public static final int ERROR_21091 = 21091;
    public static final int ERROR_22102 = 22102;
    public static final int ERROR_22103 = 22103;
    public static final int ERROR_22104 = 22104;
    public static final int ERROR_22105 = 22105;
    public static final int ERROR_22107 = 22107;
    public static final int ERROR_22202 = 22202;
    public static final int ERROR_22204 = 22204;
    public static final int ERROR_22205 = 22205;
    public static final int ERROR_22211 = 22211;
    public static final int ERROR_22212 = 22212;
    public static final int ERROR_22213 = 22213;
    public static final int ERROR_22303 = 22303;
    public static final int ERROR_22304 = 22304;
    public static final int ERROR_22305 = 22305;
    public static final int ERROR_22306 = 22306;
    public static final int ERROR_22307 = 22307;
    public static final int ERROR_22311 = 22311;
    public static final int ERROR_22312 = 22312;
    public static final int ERROR_22313 = 22313;
    public static final int ERROR_22501 = 22501;
    public static final int ERROR_22502 = 22502;
    public static final int ERROR_22503 = 22503;
    public static final int ERROR_22601 = 22601;
    public static final int ERROR_22603 = 22603;
    public static final int ERROR_22604 = 22604;
    public static final int ERROR_22607 = 22607;
    public static final int ERROR_22608 = 22608;
    public static final int ERROR_22631 = 22631;
    public static final int ERROR_22701 = 22701;
    public static final int ERROR_22703 = 22703;
    public static final int ERROR_22704 = 22704;
    public static final int ERROR_22707 = 22707;
    public static final int ERROR_22708 = 22708;
    public static final int ERROR_22731 = 22731;
    public static final int ERROR_22807 = 22807;
    public static final int ERROR_22808 = 22808;
    public static final int ERROR_22831 = 22831;
    public static final int ERROR_23101 = 23101;
    public static final int ERROR_23102 = 23102;
    public static final int ERROR_23103 = 23103;
    public static final int ERROR_23104 = 23104;
    public static final int ERROR_23201 = 23201;
    public static final int ERROR_23202 = 23202;
    public static final int ERROR_23203 = 23203;
    public static final int ERROR_23104_ALIAS = 23104;
    public static final int ERROR_24101 = 24101;
    public static final int ERROR_24102 = 24102;
    public static final int ERROR_24103 = 24103;
    public static final int ERROR_24104 = 24104;
    public static final int ERROR_24201 = 24201;
    public static final int ERROR_24202 = 24202;
    public static final int ERROR_24203 = 24203;
    public static final int ERROR_24204 = 24204;
    
    public static final int ID_1001 = 1001;
    
    /**
     * Public and mutable: the static block below fills it during class initialization, and callers
     * can still add or remove entries. Keys run from Android API level 7 to 19. get(15) returns
     * "4.0.3-4.0.4", and any level outside that range returns null.
     */
    public static final HashMap<Integer, String> ANDROID_VERSION_NAMES = new HashMap<Integer, String>();
    
    /**
     * Not final, so it is read at run time rather than folded into callers, and changing it
     * affects every later read.
     */
    public static boolean IS_DEBUG = false;
    
    static {
        // Must stay below the map's declaration. Static initializers run in text order, and the
        // map exists only once its own initializer has run.
        ANDROID_VERSION_NAMES.put(7, "2.1");
        ANDROID_VERSION_NAMES.put(8, "2.2");
        ANDROID_VERSION_NAMES.put(9, "2.3-2.3.2");
        ANDROID_VERSION_NAMES.put(10, "2.3.3-2.3.7");
        ANDROID_VERSION_NAMES.put(11, "3.0");
        ANDROID_VERSION_NAMES.put(12, "3.1");
        ANDROID_VERSION_NAMES.put(13, "3.2");
        ANDROID_VERSION_NAMES.put(14, "4.0");
        ANDROID_VERSION_NAMES.put(15, "4.0.3-4.0.4");
        ANDROID_VERSION_NAMES.put(16, "4.1.x");
        ANDROID_VERSION_NAMES.put(17, "4.2.x");
        ANDROID_VERSION_NAMES.put(18, "4.3");
        ANDROID_VERSION_NAMES.put(19, "4.4");
    }    

}
