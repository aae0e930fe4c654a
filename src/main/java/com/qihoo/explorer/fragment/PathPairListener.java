/*
 * Callback receiving a chosen source path and target path together.
 */
package com.qihoo.explorer.fragment;

public interface PathPairListener {
    public void onPathPair(String source, String target);
}
