/*
 * Pairs two strings; the public fields and the getters read the same values, and the fields can be
 * reassigned.
 */
package com.qihoo.explorer.model;

/**
 * 一个键值对，键和值都是字符串
 */
public class KVPair {

    public String key;

    public String value;

    public KVPair (String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey () {
        return key;
    }

    public String getValue () {
        return value;
    }

}
