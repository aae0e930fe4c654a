/*
 * Avatar sizes that UserInfoFetcher turns into a size request parameter.
 */
package com.qihoo.yunpan.sdk.android.http.api;

/**
 * 头像尺寸
 *
 */
public enum ImageSize {
    small, normal, lager
}
