/*
 * Nine int constants with consecutive values from 2130968576 to 2130968584. Each name after res is
 * its value in hex, so res7f040000 is 2130968576.
 */
package com.qihoo.explorer;

public final class ResourceIdsA {
    public static final int res7f040000 = 2130968576;
    public static final int res7f040001 = 2130968577;
    public static final int res7f040002 = 2130968578;
    public static final int res7f040003 = 2130968579;
    public static final int res7f040004 = 2130968580;
    public static final int res7f040005 = 2130968581;
    public static final int res7f040006 = 2130968582;
    public static final int res7f040007 = 2130968583;
    public static final int res7f040008 = 2130968584;
}
