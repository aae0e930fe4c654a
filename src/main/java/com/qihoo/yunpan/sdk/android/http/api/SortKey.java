/*
 * Sort keys for directory listings; each is sent by its constant name.
 */
package com.qihoo.yunpan.sdk.android.http.api;

public enum SortKey {
    name,
    mtime,
    fsize
}
