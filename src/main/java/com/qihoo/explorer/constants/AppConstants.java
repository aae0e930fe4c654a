/*
 * Holds the app's shared constants: storage paths, display labels, preference keys, request,
 * status and other integer codes, sizes and timeouts. Paths are built by string concatenation from
 * the external storage root and from string resources, and every value is fixed when the class is
 * first initialized. Static initializers run top to bottom, so each derived field must stay below
 * the fields it joins, and the compiler rejects a forward reference by simple name. The one static
 * block fills a map from API level to version name.
 */
package com.qihoo.explorer.constants;

import android.content.Context;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;
import com.qihoo.explorer.util.FileCategory2;
import com.qihoo.explorer.util.SdCardUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class AppConstants {
	public static final String appTag = "360FileAP";
	/**
	 * Read during class initialization, and every label below calls getString on it. If this is
	 * null when AppConstants is first touched, initialization fails with a NullPointerException,
	 * and every later access to the class throws NoClassDefFoundError.
	 */
	public static final Context appContext = QihooApplication.getAppContext();
	/**
	 * Many paths below append a name to this value with no separator in between, so they are
	 * correct only if this string ends with one.
	 */
	public static final String rootDirPath = SdCardUtils.getExternalStoragePath();
	/**
	 * With a root of "/sdcard/" this gives "/sdcard/DCIM/.thumbnails"; a root without the trailing
	 * slash would give "/sdcardDCIM/.thumbnails".
	 */
	public static final String thumbnailDirPath = rootDirPath + "DCIM/.thumbnails";

	/**
	 * Labels are resolved once, in the locale active at class initialization, and are not
	 * refreshed if the locale changes later.
	 */
	public static final String myPhoneLabel = appContext.getString(R.string.myphone);
	public static final String pictureLabel = appContext.getString(R.string.pictrue);
	public static final String videoLabel = appContext.getString(R.string.vidio);
	public static final String musicLabel = appContext.getString(R.string.music);
	public static final String documentLabel = appContext.getString(R.string.document);
	public static final String installPackLabel = appContext.getString(R.string.installpack);
	public static final String compressPackLabel = appContext.getString(R.string.compresspack);
	public static final String apkFileLabel = appContext.getString(R.string.apk_file);

	/**
	 * Same resource as myPhoneLabel, read again into its own field. It is the head of
	 * phoneRootPath, sdcardPath and outerStorePath, none of which insert a separator after it.
	 */
	public static final String myPhonePathLabel = appContext.getString(R.string.myphone);
	/**
	 * The phone pseudo-root that lists the storages: the parent of sdcardPath and outerStorePath.
	 * The label already ends with a separator.
	 */
	public static final String myPhoneLabel2 = myPhonePathLabel;
	/**
	 * sysDirLabel feeds phoneRootPath. quickFileLabel, compressFileLabel, uncompressFileLabel,
	 * txtReaderLabel and albumLabel also become folder names under appDirPath, so each of those
	 * resource texts must be a valid file name.
	 */
	public static final String sysDirLabel = appContext.getString(R.string.sysdir);
	public static final String quickFileLabel = appContext.getString(R.string.quickfile);
	public static final String compressFileLabel = appContext.getString(R.string.compressfile);
	public static final String uncompressFileLabel = appContext.getString(R.string.uncompressfile);
	public static final String txtReaderLabel = appContext.getString(R.string.txtreader);
	public static final String albumLabel = appContext.getString(R.string.album);
	/**
	 * Built from display labels rather than rootDirPath. myPhonePathLabel ends with a separator,
	 * and one more follows the last label: "我的手机/系统目录/".
	 */
	public static final String phoneRootPath = myPhonePathLabel + sysDirLabel + File.separator;
	public static final String sdcardLabel = appContext.getString(R.string.sdcard);
	public static final String innerStoreLabel = appContext.getString(R.string.innerstore);
	public static final String outerStoreLabel = appContext.getString(R.string.outerstore);
	public static final String usbStoreLabel = appContext.getString(R.string.usbstore);
	public static final String recycleLabel = appContext.getString(R.string.recycle);
	/**
	 * Display paths, not file system paths: the pseudo-root label, the storage label, then a
	 * separator. For example, a root label "P/" and a storage label "S" give "P/S/".
	 */
	public static final String sdcardPath = myPhonePathLabel + sdcardLabel + File.separator;
	public static final String outerStorePath = myPhonePathLabel + outerStoreLabel + File.separator;
	/**
	 * The real path of the card, the default folder of the target-folder dialogs.
	 */
	public static final String sdcardRoot = rootDirPath;
	public static final String myCloudLabel = appContext.getString(R.string.mycloud);
	/**
	 * Hidden app data folder on the card. The cache, avatar, yunpan, crash, devinfo and afs
	 * folders below all nest in it and end with a separator, so a file name can be appended
	 * directly, as uniqDevInfoPath and faviconPath do.
	 */
	public static final String appDataDirPath = rootDirPath + ".360explorer" + File.separator;
	public static final String cacheDirPath = appDataDirPath + ".cache" + File.separator;
	public static final String avatarDirPath = appDataDirPath + ".avatar" + File.separator;
	public static final String yunpanDirPath = appDataDirPath + ".yunpan" + File.separator;
	public static final String crashDirPath = appDataDirPath + ".crash" + File.separator;
	/**
	 * Equals crashDirPath followed by "send" and a separator. It is spelled out rather than
	 * derived from crashDirPath, so a change to the crash folder name must be made in both places.
	 */
	public static final String crashSendDirPath = appDataDirPath + ".crash" + File.separator + "send" + File.separator;
	/**
	 * Relative path with no rootDirPath prefix, unlike its neighbours, so it names a location only
	 * once it is joined to a base directory.
	 */
	public static final String devDirPath = ".360explorer" + File.separator + ".dev" + File.separator;
	/**
	 * Uses a literal "/" where the other paths use File.separator. Both are "/" on Android, so the
	 * result has the same form.
	 */
	public static final String androidDataDirPath = rootDirPath + "Android/data/com.qihoo.explorer/";
	public static final String tmpDirPath = androidDataDirPath + "tmp/";
	public static final String devInfoDirPath = appDataDirPath + ".devinfo" + File.separator;
	/**
	 * A file path rather than a folder, so it has no trailing separator; faviconPath is built the
	 * same way.
	 */
	public static final String uniqDevInfoPath = devInfoDirPath + "uniq.dat";
	public static final String afsDirPath = appDataDirPath + ".afs" + File.separator;
	public static final String faviconPath = afsDirPath + "favicon.png";
	/**
	 * Visible app folder, separate from the hidden appDataDirPath. The quick file, compress,
	 * uncompress, text and album folders below take their names from string resources, so their
	 * names on disk depend on the locale at class initialization.
	 */
	public static final String appDirPath = rootDirPath + "360explorer" + File.separator;
	public static final String pictureDirPath = appDirPath + "picture" + File.separator;
	public static final String quickFileDirPath = appDirPath + quickFileLabel + File.separator;
	public static final String compressDirPath = appDirPath + compressFileLabel + File.separator;
	public static final String zipDirPath = appDirPath + uncompressFileLabel + File.separator;
	public static final String textDirPath = appDirPath + txtReaderLabel + File.separator;
	/**
	 * The same DCIM folder that thumbnailDirPath lies in, but with a trailing separator.
	 */
	public static final String dcimDirPath = rootDirPath + "DCIM" + File.separator;
	public static final String albumDirPath = appDirPath + albumLabel + File.separator;
	public static final int localServerPort = 9360;
	/**
	 * A bare folder name ending in a separator, not a full path; nothing here joins it to a root.
	 */
	public static final String recycleBinDirName = ".360ExplorerRecycleBin" + File.separator;

	public static final String charsetUtf8 = "UTF-8";
	/**
	 * Literal "/", unlike the File.separator used in the paths above; the two are equal on
	 * Android.
	 */
	public static final String pathSeparator = "/";

	// Category
	public static final Integer[] categoryTitleIds = { R.string.category_image, R.string.category_video,
			R.string.category_audio, R.string.category_document, R.string.category_apk, R.string.category_archive,
			R.string.category_download, R.string.category_appfile_sub, };

	/**
	 * Eight entries, in the same category order as categoryTitleIds (image, video, audio,
	 * document, apk, archive, download, app file), so index i of one array matches index i of the
	 * other. Change both arrays together.
	 */
	public static final FileCategory2[] categoryTypes = { FileCategory2.IMAGE, FileCategory2.VIDEO,
			FileCategory2.AUDIO, FileCategory2.DOCUMENT, FileCategory2.APK, FileCategory2.ARCHIVE, FileCategory2.DOWNLOAD,
			FileCategory2.APPFILE, };
	/** config */
	public static final String crashLogPathKey = "CRASH_LOG_PATH";

	/**
	 * Not final, unlike the keys around it, so it is read at run time and an assignment anywhere
	 * changes it for every later reader. Final fields initialized with string literals are instead
	 * copied into each class that uses them.
	 */
	public static String errnoKey = "errno";
	public static String cookieKey = "Cookie";
	public static final String nameKey = "NAME";
	public static final String passwordKey = "PASSWORD";
	public static final String qidKey = "QID";

	// User Info
	public static final String userUsernameKey = "user_username";
	public static final String userQidKey = "user_qid";
	public static final String userLevelKey = "user_level";
	public static final String userUsedSizeKey = "user_used_size";
	public static final String userTotalSizeKey = "user_total_size";
	public static final String userImgUrlKey = "user_img_url";
	public static final String userMaxFileSizeKey = "user_max_file_size";
	public static final String userNodeCountKey = "user_node_count";
	public static final String joinUserExperienceKey = "is_join_user_experience";
	public static final String shownYunpanGuideKey = "shown_yunpan_guide";
	public static final String doneMobileHelperTaskKey = "is_done_mobile_helper_privileged_task";
	public static final String cleanLastDateKey = "clean_last_date";
	public static final String cleanBigFileMinSizeKey = "clean_big_file_min_size";
	public static final String recycleBinMaxSizeKey = "recycle_bin_max_size";
	public static final String dragonflyNameKey = "dragonfly_name";
	public static final String hasShortcutKey = "has_shortcut";
	public static final String hasPackageShortcutKey = "has_package_shortcut";
	public static final String shortcutKey = "key_shortcut";
	public static final String lastSortTypeKey = "last_sort_type";
	public static final String needShowDownloadStatusKey = "need_show_download_status";
	public static final String needShowUploadStatusKey = "need_show_upload_status";
	public static final String defaultSdFingerprintKey = "default_sd_fingerprint";
	public static final String listShowTypeKey = "list_show_type";
	public static final String notepadCharsetSettingKey = "notepad_charset_setting";
	public static final String lastExitTabKey = "last_exit_tab";
	public static final String lastExitPathKey = "last_exit_path";
	public static final String initedGuideConfigKey = "inited_guide_config_5_0";
	public static final String uniqDevIdKey = "uniq_dev_id";
	public static final String uniqDevIdTimeKey = "uniq_dev_id_time";
	public static final String tipsReadKey = "tips_read";

	public static final int requestCodeSelectFile = 101;
	public static final int requestCodeCopyFile = 102;
	public static final int requestCodeMoveFile = 103;
	public static final int requestCodeRename = 110;
	public static final int tipDelayMs = 180;
	public static final int maxByteValue = 255;
	public static final int zeroValue = 0;
	/**
	 * 15 * 1000 = 15000 ms, which is 15 seconds; longTimeoutMs is 30000 ms.
	 */
	public static final int shortTimeoutMs = 15 * 1000;
	public static final int longTimeoutMs = 30 * 1000;
	public static final String settingInfosName = "SettingInfos";
	public static final String needToShowHiddenFilesKey = "need_to_show_hidden_files";
	public static final String isUseSymbolEmoKey = "is_use_symbol_emo";
	public static final String isUseRecycleBinKey = "is_use_recycle_bin";
	public static final String isCheckedRootOptionKey = "is_checked_root_option";
	public static final String isCheckedWifiOptionKey = "is_checked_Wifi_wifi_option";
	public static final String isCheckedFilterCategoryOptionKey = "is_checked_filter_category_option";
	public static final String isAutoScanOptionKey = "is_auto_scan_option";
	public static final String showSystemDirOptionKey = "need_show_system_dir_option";
	public static final String showDirMeaningOptionKey = "need_show_dir_meaning_option";
	public static final String showHiddenBigFileOptionKey = "need_show_hidden_big_file_option";
	/**
	 * 20 * 1024 = 20480 bytes.
	 */
	public static final int copyBufferSize = 20 * 1024;
	public static final int maxRetryCount = 5;
	/**
	 * 4 * 1024 * 1024 is computed as an int (4194304) and then widened to long, well within int
	 * range; size4Mb holds the same number.
	 */
	public static final long bigFileThreshold = 4 * 1024 * 1024;
	/**
	 * 50 * 1024 = 51200 bytes.
	 */
	public static final int smallFileBufferSize = 50 * 1024;

	/**
	 * Plain integer constants. Several share a value: action1001, code1001, mode1001 and tipsCode
	 * are all 1001, and status10 and type10 are both 10. A switch therefore cannot use two such
	 * fields as separate case labels, because duplicate case values do not compile.
	 */
	public static final int code6300 = 6300;
	public static final int action1001 = 1001;
	public static final int action1002 = 1002;
	public static final int action1003 = 1003;
	public static final int unsignedByteMax = 255;

	public static final String sizeSpec100x100 = "100_100";
	public static final String oneValue = "1";
	public static final String serviceKey = "SERVICE_KEY_PLACEHOLDER";
	/**
	 * String forms of code5010 and code5011 below; if one of a pair changes, the other must change
	 * with it.
	 */
	public static final String codeString5010 = "5010";
	public static final String codeString5011 = "5011";
	/**
	 * Same strings as settingInfosName, nameKey, passwordKey and qidKey. The two groups are
	 * separate fields, so editing one group does not change the other.
	 */
	public static final String accountSettingInfosName = "SettingInfos";
	public static final String accountNameKey = "NAME";
	public static final String accountPasswordKey = "PASSWORD";
	public static final String accountQidKey = "QID";
	public static final String uriKey = "uri";
	public static final String tag360u = "360U";

	public static final int code5003 = 5003;
	public static final int code5005 = 5005;
	public static final int code5009 = 5009;
	public static final int code5020 = 5020;
	public static final int code5021 = 5021;
	public static final int code5025 = 5025;
	public static final int code5010 = 5010;
	public static final int code5007 = 5007;
	public static final int code5008 = 5008;
	public static final int code5011 = 5011;
	public static final int code5023 = 5023;

	public static final int status10 = 10;
	public static final int status20 = 20;
	public static final int status21 = 21;
	public static final int status22 = 22;
	public static final int status70 = 70;
	public static final int status9999 = 9999;
	public static final int status0 = 0;
	public static final int statusMinus1 = -1;

	public static final int code3001 = 3001;
	public static final int code3003 = 3003;
	public static final int code3004 = 3004;
	public static final int code3005 = 3005;
	public static final int code3007 = 3007;
	public static final int code3008 = 3008;
	public static final int code3025 = 3025;
	public static final int code3009 = 3009;
	public static final int code3011 = 3011;
	public static final int code3021 = 3021;
	public static final int code3022 = 3022;
	public static final int code3023 = 3023;
	public static final int code3022Alt = 3022;
	public static final int code2006 = 2006;
	public static final int code2008 = 2008;
	public static final int code1001 = 1001;

	public static final int code100001 = 100001;
	public static final int code100002 = 100002;
	public static final int code100003 = 100003;
	public static final int code100004 = 100004;
	public static final int code100005 = 100005;

	public static final int codeMinus99798 = -99798;
	public static final int codeMinus99799 = -99799;
	public static final int codeMinus99898 = -99898;
	public static final int codeMinus99899 = -99899;
	public static final int codeMinus99998 = -99998;
	public static final int codeMinus99999 = -99999;

	public static final int type10 = 10;
	public static final int type20 = 20;
	public static final int type21 = 21;
	public static final int type22 = 22;
	public static final int type30 = 30;
	public static final int type31 = 31;
	public static final int type32 = 32;
	public static final int type40 = 40;
	public static final int type41 = 41;
	public static final int type42 = 42;
	public static final int type43 = 43;
	public static final int type50 = 50;
	public static final int type51 = 51;
	public static final int type70 = 70;
	public static final int type60 = 60;
	public static final int code2007 = 2007;
	public static final int code3027 = 3027;

	public static final int level0 = 0;
	public static final int level100 = 100;
	public static final int level200 = 200;
	public static final int level300 = 300;
	public static final int level400 = 400;
	public static final int level500 = 500;

	public static final int mode1001 = 1001;
	public static final int mode1010 = 1010;
	public static final int mode1020 = 1020;

	/**
	 * Byte counts written out in full. Each sizeNMb value is N * 1048576; for example 50 * 1048576
	 * = 52428800 and 360 * 1048576 = 377487360.
	 */
	public static final long size50Mb = 52428800L;
	public static final long size360Mb = 377487360L;
	public static final long size10Mb = 10485760L;
	public static final long size500Mb = 524288000L;
	/**
	 * 2000 * 1048576 = 2097152000. This still fits in an int (maximum 2147483647), but it is kept
	 * as a long like the other sizes.
	 */
	public static final long size2000Mb = 2097152000L;
	public static final long size100Mb = 104857600L;
	public static final boolean flagFalse = false;
	public static final int limit500 = 500;
	public static final int limit100 = 100;
	/**
	 * Absolute fixed path, not derived from rootDirPath, so it does not follow the external
	 * storage location.
	 */
	public static final String databaseDirPath = "/data/data/com.qihoo.explorer/databases/";
	/**
	 * 4 * 1048576, equal to bigFileThreshold.
	 */
	public static final long size4Mb = 4194304L;

	public static final int state0 = 0;
	public static final int state1 = 1;
	public static final int kind1 = 1;
	public static final int kind2 = 2;
	public static final int kind3 = 3;
	public static final int kind4 = 4;
	public static final int kind5 = 5;
	public static final int kind6 = 6;
	public static final int kind7 = 7;
	public static final int kind8 = 8;

	public static final int code20091 = 20091;
	public static final int code20092 = 20092;
	public static final int code20101 = 20101;
	public static final int code20102 = 20102;
	public static final int code20103 = 20103;
	public static final int code20104 = 20104;
	public static final int code20201 = 20201;
	public static final int code20202 = 20202;
	public static final int code20203 = 20203;
	public static final int code20204 = 20204;
	public static final int code20205 = 20205;
	public static final int code20206 = 20206;
	public static final int code20301 = 20301;
	public static final int code20302 = 20302;
	public static final int code20303 = 20303;
	public static final int code20304 = 20304;
	public static final int code20305 = 20305;
	public static final int code20401 = 20401;
	public static final int code20402 = 20402;
	public static final int code20403 = 20403;
	public static final int code20404 = 20404;
	public static final int code20405 = 20405;
	public static final int code20406 = 20406;
	public static final int code20407 = 20407;
	public static final int code20421 = 20421;
	public static final int code20422 = 20422;
	public static final int code20423 = 20423;
	public static final int code20424 = 20424;
	public static final int code20425 = 20425;
	public static final int code20451 = 20451;
	public static final int code20452 = 20452;
	public static final int code20453 = 20453;
	public static final int code20454 = 20454;
	public static final int code20501 = 20501;
	public static final int code20601 = 20601;
	public static final int code20602 = 20602;
	public static final int code20603 = 20603;
	public static final int code20604 = 20604;
	public static final int code20607 = 20607;
	public static final int code20608 = 20608;
	public static final int code20621 = 20621;
	public static final int code20701 = 20701;
	public static final int code20702 = 20702;
	public static final int code20703 = 20703;
	public static final int code20704 = 20704;
	public static final int code20707 = 20707;
	public static final int code20708 = 20708;
	public static final int code20721 = 20721;
	public static final int code20801 = 20801;
	public static final int code20802 = 20802;
	public static final int code20803 = 20803;
	public static final int code20804 = 20804;
	public static final int code20811 = 20811;
	public static final int code20812 = 20812;
	public static final int code20813 = 20813;
	public static final int code20814 = 20814;
	public static final int code20821 = 20821;
	public static final int code20822 = 20822;
	public static final int code20901 = 20901;
	public static final int code20902 = 20902;
	public static final int code21081 = 21081;
	public static final int code21091 = 21091;
	public static final int code22102 = 22102;
	public static final int code22103 = 22103;
	public static final int code22104 = 22104;
	public static final int code22105 = 22105;
	public static final int code22107 = 22107;
	public static final int code22202 = 22202;
	public static final int code22204 = 22204;
	public static final int code22205 = 22205;
	public static final int code22211 = 22211;
	public static final int code22212 = 22212;
	public static final int code22213 = 22213;
	public static final int code22303 = 22303;
	public static final int code22304 = 22304;
	public static final int code22305 = 22305;
	public static final int code22306 = 22306;
	public static final int code22307 = 22307;
	public static final int code22311 = 22311;
	public static final int code22312 = 22312;
	public static final int code22313 = 22313;
	public static final int code22501 = 22501;
	public static final int code22502 = 22502;
	public static final int code22503 = 22503;
	public static final int code22601 = 22601;
	public static final int code22603 = 22603;
	public static final int code22604 = 22604;
	public static final int code22607 = 22607;
	public static final int code22608 = 22608;
	public static final int code22631 = 22631;
	public static final int code22701 = 22701;
	public static final int code22703 = 22703;
	public static final int code22704 = 22704;
	public static final int code22707 = 22707;
	public static final int code22708 = 22708;
	public static final int code22731 = 22731;
	public static final int code22807 = 22807;
	public static final int code22808 = 22808;
	public static final int code22831 = 22831;
	public static final int code23101 = 23101;
	public static final int code23102 = 23102;
	public static final int code23103 = 23103;
	public static final int code23104 = 23104;
	public static final int code23201 = 23201;
	public static final int code23202 = 23202;
	public static final int code23203 = 23203;
	public static final int code23104Alt = 23104;
	public static final int code24101 = 24101;
	public static final int code24102 = 24102;
	public static final int code24103 = 24103;
	public static final int code24104 = 24104;
	public static final int code24201 = 24201;
	public static final int code24202 = 24202;
	public static final int code24203 = 24203;
	public static final int code24204 = 24204;
	public static final int tipsCode = 1001;

	/**
	 *	系统版本
	 */
	public static final HashMap<Integer, String> androidVersionNames = new HashMap<Integer, String>();
	static {
		// Keys are Android API levels 7 through 19, each mapped to its release name. For any other
		// level, get returns null, so a caller has to handle a missing entry.
		androidVersionNames.put(7, "2.1");
		androidVersionNames.put(8, "2.2");
		androidVersionNames.put(9, "2.3-2.3.2");
		androidVersionNames.put(10, "2.3.3-2.3.7");
		androidVersionNames.put(11, "3.0");
		androidVersionNames.put(12, "3.1");
		androidVersionNames.put(13, "3.2");
		androidVersionNames.put(14, "4.0");
		androidVersionNames.put(15, "4.0.3-4.0.4");
		androidVersionNames.put(16, "4.1.x");
		androidVersionNames.put(17, "4.2.x");
		androidVersionNames.put(18, "4.3");
		androidVersionNames.put(19, "4.4");
	}
	/**
	 * A fixed-size list from Arrays.asList: set works, but add or remove throws
	 * UnsupportedOperationException. The field is not final, so the whole list can be replaced. It
	 * uses CategoryType, a different enum from the FileCategory2 values in categoryTypes, and
	 * lists nine categories in its own order, starting with AUDIO.
	 */
	public static List<CategoryType> defaultCategories = 
			Arrays.asList(
					CategoryType.AUDIO,
					CategoryType.VIDEO,
					CategoryType.IMAGE,
					CategoryType.DOCUMENT,
					CategoryType.ARCHIVE,
					CategoryType.DOWNLOAD,
					CategoryType.RECYCLE_BIN,
					CategoryType.HISTORY,
					CategoryType.APPFILE);
	
	/**
	 * Not final, so it can be switched at run time and each read sees the current value.
	 */
	public static boolean debugEnabled = false;

}
