/*
 * Two int constants, 2131558400 and 2131558401, each named by its value in hex.
 */
package com.qihoo.explorer;

public final class ResourceIdsB {
    public static final int res7f0d0001 = 2131558401;
    public static final int res7f0d0000 = 2131558400;
}
