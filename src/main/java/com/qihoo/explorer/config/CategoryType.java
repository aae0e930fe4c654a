/*
 * Enumerates ten category kinds; the first six follow AppConstants.CATEGORY_TYPES order.
 */
package com.qihoo.explorer.config;

public enum CategoryType {
    IMAGE,
    VIDEO,
    AUDIO,
    DOCUMENT,
    APK,
    ARCHIVE,
    CLEAN,
    REMOTE,
    DRAGONFLY,
    RECYCLE_BIN;

}
