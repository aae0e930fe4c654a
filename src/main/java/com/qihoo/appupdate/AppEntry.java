/*
 * Plain holder for an application's code, name, info and detail.
 */
package com.qihoo.appupdate;

public final class AppEntry {
    public int code;
    public String detail;
    public String info;
    public String name;
}
