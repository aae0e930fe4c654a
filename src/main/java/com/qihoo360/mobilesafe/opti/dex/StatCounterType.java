package com.qihoo360.mobilesafe.opti.dex;

/**
 * The usage counters ClearStatReporter keeps; code is the counter's key.
 */
public enum StatCounterType {
    TRASH_SCAN_COUNT(1),
    TRASH_CLEAR_COUNT(2),
    PROCESS_CLEAR_COUNT(3);

    public final int code;

    StatCounterType(int code) {
        this.code = code;
    }
}
