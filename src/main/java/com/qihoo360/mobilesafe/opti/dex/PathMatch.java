package com.qihoo360.mobilesafe.opti.dex;

/**
 * One path rule of a PathMatcher: a lowercased path (compared with equals) and the value that a
 * matching scan result takes as matchedValue.
 */
public class PathMatch {
    public String path;
    public String value;
}
