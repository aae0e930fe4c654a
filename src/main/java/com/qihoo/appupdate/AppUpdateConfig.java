/*
 * Holds the update module's settings as static fields: buffer sizes, retry and timeout values,
 * file suffixes and directory names, the update check URL, and a set of request parameter keys
 * filled once when the class loads. Timeouts use mixed units: TIMEOUT_SECONDS is in seconds, while
 * CONNECT_TIMEOUT_MS and READ_TIMEOUT_MS are in milliseconds. TWO_DAYS_MS is computed in long
 * arithmetic because ONE_MINUTE_MS is a long, giving 2 × 24 × 60000 × 60 = 172,800,000. The debug
 * and retryCount fields are not final, so a change to either at run time is seen by every user of
 * the class.
 */
package com.qihoo.appupdate;

import java.util.HashSet;
import java.util.Set;

/**
 * 应用更新配置
 */
public final class AppUpdateConfig {
    /** 默认缓冲区大小 */
    public static final int BUFFER_SIZE = 4096;
    /** 读取缓冲区大小 */
    public static final int READ_BUFFER_SIZE = 4096;
    /** 重试延迟（毫秒） */
    public static final long RETRY_DELAY_MS = 1500;
    /** 最大重试次数 */
    public static final int MAX_RETRIES = 5;
    /** 网络超时（秒） */
    public static final int TIMEOUT_SECONDS = 30;
    /** 一天的秒数 */
    public static final int ONE_DAY_SECONDS = 24 * 3600;
    /** 最大失败次数 */
    public static final int MAX_FAILURES = 5;
    /** 最大历史记录数 */
    public static final int MAX_HISTORY = 30;
    /** 模型名称 */
    public static final String MODEL_NAME = "Appupdate model";
    /** 下载文件夹名称 */
    public static final String DOWNLOAD_FILE_NAME = "downloadfile";
    /** HTML文件后缀 */
    public static final String HTML_SUFFIX = ".html";
    /** TXT文件后缀 */
    public static final String TXT_SUFFIX = ".txt";
    /** BIN文件后缀 */
    public static final String BIN_SUFFIX = ".bin";
    /** 临时文件分隔符 */
    public static final String SEPARATOR = "-";
    /** 缓存目录路径 */
    public static final String CACHE_DIR_PATH = "/.example-app-update";
    /** 回收站目录 */
    public static final String LOST_AND_FOUND_DIR = "lost+found";
    /** 恢复目录名称 */
    public static final String RECOVERY_DIR = "recovery";
    /** 更新检查地址 */
    public static final String UPDATE_CHECK_URL = "http://update.example/update_check.html";
    /** 一分钟（毫秒） */
    public static final long ONE_MINUTE_MS = 60 * 1000;
    /** 检查最小间隔（毫秒） */
    public static final long CHECK_INTERVAL_MS = 60 * 1000;
    /** 两天（毫秒） */
    public static final long TWO_DAYS_MS = 2 * 24 * ONE_MINUTE_MS * 60;
    /** 连接超时（毫秒） */
    public static final int CONNECT_TIMEOUT_MS = 60 * 1000;
    /** 读取超时（毫秒） */
    public static final int READ_TIMEOUT_MS = 60 * 1000;
    /** 无错误代码 */
    public static final int NO_ERROR_CODE = 0;
    /** 是否调试模式 */
    public static boolean debug = false;
    /** 重试次数 */
    public static int retryCount = 15;
    /** 已知参数名称集合 */
    public static final Set<String> KNOWN_PARAM_KEYS = new HashSet<String>();

    static {
        // KNOWN_PARAM_KEYS is a HashSet, so adding a key twice has no effect and iteration order
        // does not follow the order of these calls. The set is public and mutable, so keys can
        // still be added or removed after this block runs.
        KNOWN_PARAM_KEYS.add("pkg");
        KNOWN_PARAM_KEYS.add("ver");
        KNOWN_PARAM_KEYS.add("asv");
        KNOWN_PARAM_KEYS.add("mod");
        KNOWN_PARAM_KEYS.add("dev");
        KNOWN_PARAM_KEYS.add("fig");
        KNOWN_PARAM_KEYS.add("size");
        KNOWN_PARAM_KEYS.add("md5");
        KNOWN_PARAM_KEYS.add("vc");
        KNOWN_PARAM_KEYS.add("vn");
        KNOWN_PARAM_KEYS.add("dspt");
        KNOWN_PARAM_KEYS.add("prt");
        KNOWN_PARAM_KEYS.add("time");
        KNOWN_PARAM_KEYS.add("sig");
        KNOWN_PARAM_KEYS.add("loc");
    }
}
